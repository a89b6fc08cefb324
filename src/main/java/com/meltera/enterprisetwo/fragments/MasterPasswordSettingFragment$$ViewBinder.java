/*
 * Binds the fragment's four widgets from the inflated layout onto its fields, and clears them
 * again on unbind. Each lookup finds the required view by id and casts it to the field's type. The
 * quoted field name is used in the error ButterKnife raises when the view is missing.
 */
package com.meltera.enterprisetwo.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class MasterPasswordSettingFragment$$ViewBinder<T extends MasterPasswordSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.master_psw_ll_content, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.master_psw_ll_content, "field 'llContent'");
    view = finder.findRequiredView(source, R.id.master_psw_et_master_psw, "field 'etMasterPsw'");
    target.etMasterPsw = finder.castView(view, R.id.master_psw_et_master_psw, "field 'etMasterPsw'");
    view = finder.findRequiredView(source, R.id.master_psw_btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.master_psw_btn_confirm, "field 'btnConfirm'");
    view = finder.findRequiredView(source, R.id.master_psw_til_master_psw, "field 'textInputLayout'");
    target.textInputLayout = finder.castView(view, R.id.master_psw_til_master_psw, "field 'textInputLayout'");
  }

  /**
   * Nulling the fields releases the views, so any later use of these fields without a new bind
   * fails.
   */
  @Override public void unbind(T target) {
    target.llContent = null;
    target.etMasterPsw = null;
    target.btnConfirm = null;
    target.textInputLayout = null;
  }
}
