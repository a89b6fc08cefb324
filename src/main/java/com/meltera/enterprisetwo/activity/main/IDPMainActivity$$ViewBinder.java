/*
 * Generated Butter Knife binder that finds the three bottom radio buttons by view id and assigns
 * them to the activity's fields, then clears those fields on unbind.
 */
package com.meltera.enterprisetwo.activity.main;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

// Generated code from Butter Knife. Do not modify!
public class IDPMainActivity$$ViewBinder<T extends IDPMainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails, citing the quoted field, if its id is absent from the source
   * view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rb_grid, "field 'rbGrid'");
    target.rbGrid = finder.castView(view, R.id.rb_grid, "field 'rbGrid'");
    view = finder.findRequiredView(source, R.id.rb_otp, "field 'rbOTP'");
    target.rbOTP = finder.castView(view, R.id.rb_otp, "field 'rbOTP'");
    view = finder.findRequiredView(source, R.id.rb_setting, "field 'rbSetting'");
    target.rbSetting = finder.castView(view, R.id.rb_setting, "field 'rbSetting'");
  }

  @Override public void unbind(T target) {
    target.rbGrid = null;
    target.rbOTP = null;
    target.rbSetting = null;
  }
}
