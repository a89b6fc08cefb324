/*
 * Binds the eight views of a drawer header holder from a view tree and releases them again. bind
 * looks up each id as a required view through the ButterKnife finder, casts it to the field's type
 * and assigns it. unbind sets the same eight fields back to null. The text passed with each lookup
 * names the target field, so a missing view is reported against that field.
 */
package com.meltera.enterprisetwo.activity.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class BaseDrawerActivity$DrawerHeaderViewHolder$$ViewBinder<T extends com.meltera.enterprisetwo.activity.base.BaseDrawerActivity.DrawerHeaderViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.me_ll_root, "field 'llRoot'");
    target.llRoot = finder.castView(view, R.id.me_ll_root, "field 'llRoot'");
    view = finder.findRequiredView(source, R.id.setting_ll_login, "field 'llLogin'");
    target.llLogin = finder.castView(view, R.id.setting_ll_login, "field 'llLogin'");
    view = finder.findRequiredView(source, R.id.setting_ll_has_login, "field 'llHasLogin'");
    target.llHasLogin = finder.castView(view, R.id.setting_ll_has_login, "field 'llHasLogin'");
    view = finder.findRequiredView(source, R.id.setting_ll_not_login, "field 'llNotLogin'");
    target.llNotLogin = finder.castView(view, R.id.setting_ll_not_login, "field 'llNotLogin'");
    view = finder.findRequiredView(source, R.id.setting_iv_profile, "field 'ivProfile'");
    target.ivProfile = finder.castView(view, R.id.setting_iv_profile, "field 'ivProfile'");
    view = finder.findRequiredView(source, R.id.me_btn_login, "field 'btnLogin'");
    target.btnLogin = finder.castView(view, R.id.me_btn_login, "field 'btnLogin'");
    view = finder.findRequiredView(source, R.id.me_btn_share, "field 'btnShare'");
    target.btnShare = finder.castView(view, R.id.me_btn_share, "field 'btnShare'");
    view = finder.findRequiredView(source, R.id.me_tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.me_tv_phone, "field 'tvPhone'");
  }

  /**
   * Clears every reference set in bind, so the holder stops keeping the header views; the fields
   * must be bound again before they are used.
   */
  @Override public void unbind(T target) {
    target.llRoot = null;
    target.llLogin = null;
    target.llHasLogin = null;
    target.llNotLogin = null;
    target.ivProfile = null;
    target.btnLogin = null;
    target.btnShare = null;
    target.tvPhone = null;
  }
}
