/*
 * Binds the views of SMSLoginActivity's layout to its fields and wires its click handling. bind
 * looks each view up by id in source, casts it to the field's declared type and stores it on the
 * target activity. Four of the views also get a debouncing click listener that forwards to the
 * activity's single onClick method. unbind clears all ten view fields, so bind has to run before
 * the activity touches any of them.
 */
package com.meltera.enterprisetwo.activity.login;

import android.view.View;

import com.meltera.enterprisetwo.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class SMSLoginActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.login.SMSLoginActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description if the layout lacks the id, so a
   * missing view shows up as an error at bind time rather than as a later null field.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup; each cast result goes into its own field, so the order
    // of the lookups does not matter.
    View view;
    view = finder.findRequiredView(source, R.id.sms_login_iv_logo, "field 'smsLoginIvLogo'");
    target.smsLoginIvLogo = finder.castView(view, R.id.sms_login_iv_logo, "field 'smsLoginIvLogo'");
    view = finder.findRequiredView(source, R.id.sms_tv_company_name, "field 'smsTvCompanyName'");
    target.smsTvCompanyName = finder.castView(view, R.id.sms_tv_company_name, "field 'smsTvCompanyName'");
    view = finder.findRequiredView(source, R.id.sms_login_account, "field 'smsLoginAccount'");
    target.smsLoginAccount = finder.castView(view, R.id.sms_login_account, "field 'smsLoginAccount'");
    view = finder.findRequiredView(source, R.id.sms_login_et_code_verify, "field 'smsLoginEtCodeVerify'");
    target.smsLoginEtCodeVerify = finder.castView(view, R.id.sms_login_et_code_verify, "field 'smsLoginEtCodeVerify'");
    view = finder.findRequiredView(source, R.id.sms_login_tv_get_verify_code, "field 'smsLoginTvGetVerifyCode' and method 'onClick'");
    target.smsLoginTvGetVerifyCode = finder.castView(view, R.id.sms_login_tv_get_verify_code, "field 'smsLoginTvGetVerifyCode'");
    // DebouncingOnClickListener swallows a click that arrives before it re-enables itself, which
    // filters rapid double taps on the code, login, rebind and gesture views.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          // All four listeners call the same target.onClick, which branches on the clicked view's
          // id.
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.sms_login_tv_account_psw_login, "field 'smsLoginTvAccountPswLogin' and method 'onClick'");
    target.smsLoginTvAccountPswLogin = finder.castView(view, R.id.sms_login_tv_account_psw_login, "field 'smsLoginTvAccountPswLogin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.sms_login_tv_re_bind, "field 'smsLoginTvReBind' and method 'onClick'");
    target.smsLoginTvReBind = finder.castView(view, R.id.sms_login_tv_re_bind, "field 'smsLoginTvReBind'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_change_gesture, "field 'tvChangeGesture' and method 'onClick'");
    target.tvChangeGesture = finder.castView(view, R.id.tv_change_gesture, "field 'tvChangeGesture'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_bottom_company, "field 'tvBottomCompany'");
    target.tvBottomCompany = finder.castView(view, R.id.tv_bottom_company, "field 'tvBottomCompany'");
    view = finder.findRequiredView(source, R.id.vs_loading, "field 'vsLoading'");
    // vsLoading is kept as a ViewStub field; the activity toggles its visibility rather than
    // inflating it here.
    target.vsLoading = finder.castView(view, R.id.vs_loading, "field 'vsLoading'");
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views, which are
   * dropped together with the layout.
   */
  @Override public void unbind(T target) {
    target.smsLoginIvLogo = null;
    target.smsTvCompanyName = null;
    target.smsLoginAccount = null;
    target.smsLoginEtCodeVerify = null;
    target.smsLoginTvGetVerifyCode = null;
    target.smsLoginTvAccountPswLogin = null;
    target.smsLoginTvReBind = null;
    target.tvChangeGesture = null;
    target.tvBottomCompany = null;
    target.vsLoading = null;
  }
}
