/*
 * Binds the views of ScanLoginActivity's layout into the activity's fields and sends clicks on
 * both the accept and reject views to its scanLogin method. unbind clears the fields again.
 */
package com.meltera.enterprisetwo.activity.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;

public class ScanLoginActivity$$ViewBinder<T extends ScanLoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description if an id is missing from the layout, so
   * every id here must exist. Each view is found first and then cast to its field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_name, "field 'web_name'");
    target.web_name = finder.castView(view, R.id.web_name, "field 'web_name'");
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    // The reject view is both stored in a field and wired to scanLogin, so its description names
    // both uses.
    view = finder.findRequiredView(source, R.id.scan_login_btn_reject, "field 'tvReject' and method 'scanLogin'");
    target.tvReject = finder.castView(view, R.id.scan_login_btn_reject, "field 'tvReject'");
    // Butter Knife's debouncing listener ignores further clicks until the main thread has handled
    // the first one, so a fast double tap calls scanLogin only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.scanLogin(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_bottom_company, "field 'companyName'");
    target.companyName = finder.castView(view, R.id.tv_bottom_company, "field 'companyName'");
    // The accept view has no field. It is only looked up to attach the listener, and scanLogin
    // tells the two buttons apart by id.
    view = finder.findRequiredView(source, R.id.scan_login_btn_accept, "method 'scanLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.scanLogin(clickedView);
      }
    });
  }

  /**
   * Only the five fields are cleared. The click listeners set on the views stay attached.
   */
  @Override public void unbind(T target) {
    target.web_name = null;
    target.mTopBar = null;
    target.tvTime = null;
    target.tvReject = null;
    target.companyName = null;
  }
}
