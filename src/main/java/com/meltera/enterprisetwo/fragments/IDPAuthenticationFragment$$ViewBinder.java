/*
 * Binds seven view fields of the authentication fragment to views in a source, found by resource
 * id, and clears those same fields again. bind looks up each id as a required view and casts it to
 * the field's declared type. unbind sets the same seven fields to null so the fragment stops
 * holding the views once its layout is torn down.
 */
package com.meltera.enterprisetwo.fragments;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.widget.CircleProgressView;

public class IDPAuthenticationFragment$$ViewBinder<T extends IDPAuthenticationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair does a required lookup and then a cast. The quoted field name is only the label
    // used in the failure message when the id is missing or the cast does not fit.
    view = finder.findRequiredView(source, R.id.otp_double_auth_factor_vs_empty, "field 'llEmpty'");
    target.llEmpty = finder.castView(view, R.id.otp_double_auth_factor_vs_empty, "field 'llEmpty'");
    view = finder.findRequiredView(source, R.id.otp_tv_number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.otp_tv_number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.otp_iv_otp_sao, "field 'ivOtpSao'");
    target.ivOtpSao = finder.castView(view, R.id.otp_iv_otp_sao, "field 'ivOtpSao'");
    view = finder.findRequiredView(source, R.id.otp_code_item_tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.otp_code_item_tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.otp_code_item_tv_name, "field 'time_text'");
    target.time_text = finder.castView(view, R.id.otp_code_item_tv_name, "field 'time_text'");
    view = finder.findRequiredView(source, R.id.otp_code_item_tv_code, "field 'code_text'");
    target.code_text = finder.castView(view, R.id.otp_code_item_tv_code, "field 'code_text'");
    view = finder.findRequiredView(source, R.id.otp_progress, "field 'otp_progress'");
    target.otp_progress = finder.castView(view, R.id.otp_progress, "field 'otp_progress'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so adding a field to one method means adding it
   * to the other.
   */
  @Override public void unbind(T target) {
    target.llEmpty = null;
    target.tvNumber = null;
    target.ivOtpSao = null;
    target.tvTime = null;
    target.time_text = null;
    target.code_text = null;
    target.otp_progress = null;
  }
}
