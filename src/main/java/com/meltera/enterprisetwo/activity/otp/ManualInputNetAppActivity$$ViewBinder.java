/*
 * Fills the six view fields of a ManualInputNetAppActivity from its layout and clears them again.
 * Each view is looked up by id with findRequiredView, which fails with the field name in its
 * message when the id is absent, and is then cast to the field's type. No click handlers are
 * attached here, so the activity sets its own listeners after binding. unbind nulls the same six
 * fields.
 */
package com.meltera.enterprisetwo.activity.otp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class ManualInputNetAppActivity$$ViewBinder<T extends ManualInputNetAppActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.btn_post_net_app, "field 'btnPostNetApp'");
    target.btnPostNetApp = finder.castView(view, R.id.btn_post_net_app, "field 'btnPostNetApp'");
    view = finder.findRequiredView(source, R.id.et_username_net_app, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.et_username_net_app, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.et_secret_net_app, "field 'etSecret'");
    target.etSecret = finder.castView(view, R.id.et_secret_net_app, "field 'etSecret'");
    view = finder.findRequiredView(source, R.id.et_web_name_net_app, "field 'etWebName'");
    target.etWebName = finder.castView(view, R.id.et_web_name_net_app, "field 'etWebName'");
    view = finder.findRequiredView(source, R.id.spinner_algorithm, "field 'spinnerAlgorithm'");
    target.spinnerAlgorithm = finder.castView(view, R.id.spinner_algorithm, "field 'spinnerAlgorithm'");
  }

  /**
   * After this the bound fields are null, so the activity must not touch them again.
   */
  @Override
  public void unbind(T target) {
    target.mTopBar = null;
    target.btnPostNetApp = null;
    target.etUsername = null;
    target.etSecret = null;
    target.etWebName = null;
    target.spinnerAlgorithm = null;
  }
}
