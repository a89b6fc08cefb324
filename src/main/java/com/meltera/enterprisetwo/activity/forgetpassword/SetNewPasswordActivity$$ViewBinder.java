/*
 * Copies seven views from the inflated layout into the matching fields of a
 * SetNewPasswordActivity, and clears them again later. bind looks up each view by resource id and
 * casts it to the field's declared type, passing a field description that the finder uses in its
 * error messages. unbind sets the same seven fields back to null, so the activity stops holding
 * the views.
 */
package com.meltera.enterprisetwo.activity.forgetpassword;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class SetNewPasswordActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.forgetpassword.SetNewPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is looked up as required, so a layout without one of these ids makes ButterKnife
   * throw instead of leaving a field null. The single local view is reused for each lookup and
   * cast in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = (MyNormalActionBar) finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.et_psw, "field 'etPsw'");
    target.etPsw = (EditText) finder.castView(view, R.id.et_psw, "field 'etPsw'");
    view = finder.findRequiredView(source, R.id.et_psw_again, "field 'etPswAgain'");
    target.etPswAgain = (EditText) finder.castView(view, R.id.et_psw_again, "field 'etPswAgain'");
    view = finder.findRequiredView(source, R.id.btn_sure_psw, "field 'btnSurePsw'");
    target.btnSurePsw = (Button) finder.castView(view, R.id.btn_sure_psw, "field 'btnSurePsw'");
    view = finder.findRequiredView(source, R.id.vs_loading, "field 'vsLoading'");
    target.vsLoading = (ViewStub) finder.castView(view, R.id.vs_loading, "field 'vsLoading'");
    view = finder.findRequiredView(source, R.id.et_oldpwd, "field 'etOldPwd'");
    target.etOldPwd = (EditText) finder.castView(view, R.id.et_oldpwd, "field 'etOldPwd'");
    view = finder.findRequiredView(source, R.id.tv_psw_verify, "field 'tvPswVerify'");
    target.tvPswVerify = (TextView) finder.castView(view, R.id.tv_psw_verify, "field 'tvPswVerify'");
  }

  /**
   * Must clear exactly the fields that bind assigns. A view added to bind but not nulled here
   * would stay referenced by the activity after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTopBar = null;
    target.etPsw = null;
    target.etPswAgain = null;
    target.btnSurePsw = null;
    target.vsLoading = null;
    target.etOldPwd = null;
    target.tvPswVerify = null;
  }
}
