/*
 * Connects the login activity's layout to its fields. bind looks up eight views by id in the given
 * source and casts each into the matching field of the target. It also gives three of them (the
 * login button, the scan-bind text and the exit text) a click listener that forwards to the
 * target's onClick. unbind later clears the same eight fields, so bind must run before the fields
 * are used and unbind only after.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;

public class LoginVPNActivity$$ViewBinder<T extends LoginVPNActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each id names the field and method, and the finder puts it
   * in the error it raises when a required view is absent or has the wrong type, so binding throws
   * at the first such view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.company_logo_vpn_login, "field 'imgCompanyLogo'");
    target.imgCompanyLogo = finder.castView(view, R.id.company_logo_vpn_login, "field 'imgCompanyLogo'");
    view = finder.findRequiredView(source, R.id.tv_company_long_name_vpn_login, "field 'tvCompanyLongName'");
    target.tvCompanyLongName = finder.castView(view, R.id.tv_company_long_name_vpn_login, "field 'tvCompanyLongName'");
    view = finder.findRequiredView(source, R.id.tv_vpn_is_open_vpn_login, "field 'tvVpnIsOpen'");
    target.tvVpnIsOpen = finder.castView(view, R.id.tv_vpn_is_open_vpn_login, "field 'tvVpnIsOpen'");
    view = finder.findRequiredView(source, R.id.tv_get_vpn_info_vpn_login, "field 'tvGetVpnInfo'");
    target.tvGetVpnInfo = finder.castView(view, R.id.tv_get_vpn_info_vpn_login, "field 'tvGetVpnInfo'");
    view = finder.findRequiredView(source, R.id.btn_vpn_login, "field 'btnVpnLogin' and method 'onClick'");
    target.btnVpnLogin = finder.castView(view, R.id.btn_vpn_login, "field 'btnVpnLogin'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_scan_bind_vpn_secret, "field 'tvScanBind' and method 'onClick'");
    target.tvScanBind = finder.castView(view, R.id.tv_scan_bind_vpn_secret, "field 'tvScanBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_bottom_company_vpn_login, "field 'tvBottomCompany'");
    target.tvBottomCompany = finder.castView(view, R.id.tv_bottom_company_vpn_login, "field 'tvBottomCompany'");
    view = finder.findRequiredView(source, R.id.exit_vpn, "field 'exit_vpn' and method 'onClick'");
    target.exit_vpn = finder.castView(view, R.id.exit_vpn, "field 'exit_vpn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.imgCompanyLogo = null;
    target.tvCompanyLongName = null;
    target.tvVpnIsOpen = null;
    target.tvGetVpnInfo = null;
    target.btnVpnLogin = null;
    target.tvScanBind = null;
    target.tvBottomCompany = null;
    target.exit_vpn = null;
  }
}
