/*
 * Binds the password-login screen's views. It looks up each required view by id in the given
 * source, casts it into the matching field of the target activity, and routes the login button's
 * clicks to loginGarsaDexVpn. bind must run before the activity touches any of these fields, and
 * unbind later sets them back to null.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;

/**
 * Attaches GarsaDexPwdLoginActivity's bound fields and its login click method to views found in
 * source.
 */
public class GarsaDexPwdLoginActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.vpn.GarsaDexPwdLoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * If a view is missing from source, its lookup raises an error that names the quoted field. A
   * layout that lacks any of these ids therefore fails here instead of later with a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'myTopBar'");
    target.myTopBar = finder.castView(view, R.id.my_top_bar, "field 'myTopBar'");
    view = finder.findRequiredView(source, R.id.company_logo_vpn_login, "field 'companyLogoVpnLogin'");
    target.companyLogoVpnLogin = finder.castView(view, R.id.company_logo_vpn_login, "field 'companyLogoVpnLogin'");
    view = finder.findRequiredView(source, R.id.garsadex_pwd_text, "field 'garsadexPwdText'");
    target.garsadexPwdText = finder.castView(view, R.id.garsadex_pwd_text, "field 'garsadexPwdText'");
    view = finder.findRequiredView(source, R.id.garsadex_pwd_account, "field 'garsadexPwdAccount'");
    target.garsadexPwdAccount = finder.castView(view, R.id.garsadex_pwd_account, "field 'garsadexPwdAccount'");
    view = finder.findRequiredView(source, R.id.garsadex_pwd_password, "field 'garsadexPwdPassword'");
    target.garsadexPwdPassword = finder.castView(view, R.id.garsadex_pwd_password, "field 'garsadexPwdPassword'");
    // This view is both a bound field and the click target for loginGarsaDexVpn.
    view = finder.findRequiredView(source, R.id.garsadex_pwd_login, "field 'garsadexPwdLogin' and method 'loginGarsaDexVpn'");
    target.garsadexPwdLogin = finder.castView(view, R.id.garsadex_pwd_login, "field 'garsadexPwdLogin'");
    // The debouncing listener drops a click that arrives before the previous one is handled, so a
    // double tap calls loginGarsaDexVpn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginGarsaDexVpn();
      }
    });
    // The loading stub is bound like any other view; its layout is inflated only when the activity
    // later makes it visible.
    view = finder.findRequiredView(source, R.id.vs_loading, "field 'vsLoading'");
    target.vsLoading = finder.castView(view, R.id.vs_loading, "field 'vsLoading'");
  }

  /**
   * Only the field references are cleared; the click listener attached in bind stays on the login
   * button view.
   */
  @Override
  public void unbind(T target) {
    target.myTopBar = null;
    target.companyLogoVpnLogin = null;
    target.garsadexPwdText = null;
    target.garsadexPwdAccount = null;
    target.garsadexPwdPassword = null;
    target.garsadexPwdLogin = null;
    target.vsLoading = null;
  }
}
