/*
 * Looks up the four views of the confidence-device layout in the given source and stores them in
 * the fragment's package-visible fields, so bind must run before the fragment touches them. unbind
 * clears the same four fields so the fragment keeps no references to a destroyed view hierarchy.
 */
package com.meltera.enterprisetwo.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class QRAddConfidenceDeviceFragment$$ViewBinder<T extends com.meltera.enterprisetwo.fragments.QRAddConfidenceDeviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: ButterKnife's finder throws if the id is absent, and the quoted
    // field name appears in that error message.
    view = finder.findRequiredView(source, R.id.qr_add_confidence_device_ll_success, "field 'rlSuccess'");
    target.rlSuccess = (LinearLayout) finder.castView(view, R.id.qr_add_confidence_device_ll_success, "field 'rlSuccess'");
    view = finder.findRequiredView(source, R.id.qr_add_confidence_device_ll_failed, "field 'rlFailed'");
    target.rlFailed = (LinearLayout) finder.castView(view, R.id.qr_add_confidence_device_ll_failed, "field 'rlFailed'");
    view = finder.findRequiredView(source, R.id.qr_add_confidence_device_btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = (Button) finder.castView(view, R.id.qr_add_confidence_device_btn_confirm, "field 'btnConfirm'");
    view = finder.findRequiredView(source, R.id.qr_add_confidence_device_btn_cancel, "field 'btnCancel'");
    target.btnCancel = (Button) finder.castView(view, R.id.qr_add_confidence_device_btn_cancel, "field 'btnCancel'");
  }

  @Override public void unbind(T target) {
    target.rlSuccess = null;
    target.rlFailed = null;
    target.btnConfirm = null;
    target.btnCancel = null;
  }
}
