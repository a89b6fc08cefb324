/*
 * Copies seven views from the inflated layout into the matching fields of a
 * RequestTrustConfirmFragment on bind, and clears the same fields on unbind. The fragment's
 * createView runs this by calling ButterKnife.bind with its inflated view.
 */
package com.meltera.enterprisetwo.fragments.pushconfirm;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class RequestTrustConfirmFragment$$ViewBinder<T extends RequestTrustConfirmFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView looks up the id in source, and the quoted field text names the field in
    // ButterKnife's error if the view is absent. castView then casts the view to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.auth_2_factor_tv_notify, "field 'tvNotify'");
    target.tvNotify = finder.castView(view, R.id.auth_2_factor_tv_notify, "field 'tvNotify'");
    view = finder.findRequiredView(source, R.id.tv_auth2_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_auth2_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.auth_2_factor_btn_accept, "field 'tvAccept'");
    target.tvAccept = finder.castView(view, R.id.auth_2_factor_btn_accept, "field 'tvAccept'");
    view = finder.findRequiredView(source, R.id.auth_2_factor_btn_reject, "field 'tvReject'");
    target.tvReject = finder.castView(view, R.id.auth_2_factor_btn_reject, "field 'tvReject'");
    view = finder.findRequiredView(source, R.id.tv_auth_hint, "field 'tvAuthHint'");
    target.tvAuthHint = finder.castView(view, R.id.tv_auth_hint, "field 'tvAuthHint'");
    view = finder.findRequiredView(source, R.id.teldevice_name, "field 'deviceName'");
    target.deviceName = finder.castView(view, R.id.teldevice_name, "field 'deviceName'");
    view = finder.findRequiredView(source, R.id.tv_bottom_company, "field 'companyName'");
    target.companyName = finder.castView(view, R.id.tv_bottom_company, "field 'companyName'");
  }

  /**
   * Nulls each field that bind assigned, undoing bind field by field.
   */
  @Override public void unbind(T target) {
    target.tvNotify = null;
    target.tvTime = null;
    target.tvAccept = null;
    target.tvReject = null;
    target.tvAuthHint = null;
    target.deviceName = null;
    target.companyName = null;
  }
}
