/*
 * Wires the settings layout's views into a SettingFragment's fields and sends clicks on six of
 * them to the fragment's one onClick method. bind looks up each id in the source view, casts it to
 * the field's type, and attaches a click listener where a handler is wanted. unbind sets the same
 * fields back to null. bind must run before the fragment reads any bound field.
 */
package com.meltera.enterprisetwo.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.widget.CircleImageView;

/**
 * Generic over T, so the binder also serves subclasses of SettingFragment; it writes the
 * package-private fields directly.
 */
public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    @SuppressWarnings("unchecked")
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One variable is reused for every lookup, so each listener goes on the view that was just
        // looked up and stored.
        View view;
        // The description text names the field and any method, and appears in the error raised
        // when the id is missing from the layout.
        view = (View) finder.findRequiredView(source, R.id.iv_invite_register_header_company, "field 'ivInviteRegisterHeaderCompany'");
        target.ivInviteRegisterHeaderCompany = (CircleImageView) finder.castView(view, R.id.iv_invite_register_header_company, "field 'ivInviteRegisterHeaderCompany'");
        view = (View) finder.findRequiredView(source, R.id.tv_set_company_name, "field 'tvSetCompanyName'");
        target.tvSetCompanyName = (TextView) finder.castView(view, R.id.tv_set_company_name, "field 'tvSetCompanyName'");
        view = (View) finder.findRequiredView(source, R.id.tv_set_username, "field 'tvSetUsername'");
        target.tvSetUsername = (TextView) finder.castView(view, R.id.tv_set_username, "field 'tvSetUsername'");
        view = (View) finder.findRequiredView(source, R.id.tv_setting_security_center, "field 'tvSettingSecurityCenter' and method 'onClick'");
        target.tvSettingSecurityCenter = (TextView) finder.castView(view, R.id.tv_setting_security_center, "field 'tvSettingSecurityCenter'");
        // The debouncing listener forwards a click to doClick only when it is not a rapid repeat,
        // so a double tap cannot start a screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_setting_invite, "field 'tvSettingInvite' and method 'onClick'");
        target.tvSettingInvite = (TextView) finder.castView(view, R.id.tv_setting_invite, "field 'tvSettingInvite'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_setting_VPN, "field 'tvSettingvpn' and method 'onClick'");
        target.tvSettingvpn = (TextView) finder.castView(view, R.id.tv_setting_VPN, "field 'tvSettingvpn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_setting_aboutsetting, "field 'tvSettingAboutsetting' and method 'onClick'");
        target.tvSettingAboutsetting = (TextView) finder.castView(view, R.id.tv_setting_aboutsetting, "field 'tvSettingAboutsetting'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.setting_tv_logout, "field 'settingTvLogout' and method 'onClick'");
        target.settingTvLogout = (TextView) finder.castView(view, R.id.setting_tv_logout, "field 'settingTvLogout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The admin badge only gets a field and no listener, because the fragment only shows or
        // hides it.
        view = (View) finder.findRequiredView(source, R.id.img_admin, "field 'imgAdmin'");
        target.imgAdmin = (ImageView) finder.castView(view, R.id.img_admin, "field 'imgAdmin'");
        // This row has a click handler but no field, so unbind has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.tv_my_account, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears the nine fields that bind set, so the fragment holds no references to views after
        // its view is torn down.
        target.ivInviteRegisterHeaderCompany = null;
        target.tvSetCompanyName = null;
        target.tvSetUsername = null;
        target.tvSettingSecurityCenter = null;
        target.tvSettingInvite = null;
        target.tvSettingvpn = null;
        target.tvSettingAboutsetting = null;
        target.settingTvLogout = null;
        target.imgAdmin = null;
    }
}
