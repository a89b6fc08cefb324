/*
 * Wires the activity's layout views into its package-visible fields. bind looks up each id in the
 * source through the finder, casts the view to the field's type and assigns it. unbind nulls the
 * same six fields so the views are no longer held. bind has to run after the layout is set,
 * because findRequiredView fails when an id is absent.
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

public class VerifyAccountActivity$$ViewBinder<T extends VerifyAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup before its cast.
    View view;
    // The quoted text names the target field and only appears in the error raised when the view is
    // missing or of the wrong type.
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = (MyNormalActionBar) finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.et_account_verify, "field 'etAccountVerify'");
    target.etAccountVerify = (EditText) finder.castView(view, R.id.et_account_verify, "field 'etAccountVerify'");
    view = finder.findRequiredView(source, R.id.et_code_verify, "field 'etCodeVerify'");
    target.etCodeVerify = (EditText) finder.castView(view, R.id.et_code_verify, "field 'etCodeVerify'");
    view = finder.findRequiredView(source, R.id.tv_get_verify_code, "field 'tvGetVerifyCode'");
    target.tvGetVerifyCode = (TextView) finder.castView(view, R.id.tv_get_verify_code, "field 'tvGetVerifyCode'");
    view = finder.findRequiredView(source, R.id.btn_next_verify, "field 'btnNextVerify'");
    target.btnNextVerify = (Button) finder.castView(view, R.id.btn_next_verify, "field 'btnNextVerify'");
    view = finder.findRequiredView(source, R.id.vs_loading, "field 'vsLoading'");
    target.vsLoading = (ViewStub) finder.castView(view, R.id.vs_loading, "field 'vsLoading'");
  }

  /**
   * Clears exactly the fields that bind sets, so a field added to bind needs a matching null here.
   */
  @Override
  public void unbind(T target) {
    target.mTopBar = null;
    target.etAccountVerify = null;
    target.etCodeVerify = null;
    target.tvGetVerifyCode = null;
    target.btnNextVerify = null;
    target.vsLoading = null;
  }
}
