/*
 * Connects the views of an Auth2FactorFragment layout to its fields, and releases them again. bind
 * looks up each view by resource id in the source through the finder and casts it into the
 * matching field of the target. unbind sets the same fields back to null, so the fields can only
 * be read between a bind and the next unbind.
 */
package com.meltera.enterprisetwo.fragments.pushconfirm;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class Auth2FactorFragment$$ViewBinder<T extends Auth2FactorFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so all twelve ids must exist in the layout. The quoted
   * field name is passed along to describe whichever view is absent.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.auth_2_factor_tv_notify, "field 'tvNotify'");
    target.tvNotify = finder.castView(view, R.id.auth_2_factor_tv_notify, "field 'tvNotify'");
    view = finder.findRequiredView(source, R.id.tv_auth2_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_auth2_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_auth2_browser, "field 'tvBrowser'");
    target.tvBrowser = finder.castView(view, R.id.tv_auth2_browser, "field 'tvBrowser'");
    view = finder.findRequiredView(source, R.id.tv_auth2_ip, "field 'tvIp'");
    target.tvIp = finder.castView(view, R.id.tv_auth2_ip, "field 'tvIp'");
    view = finder.findRequiredView(source, R.id.tv_computer_request_login, "field 'tvComputerRequestLogin'");
    target.tvComputerRequestLogin = finder.castView(view, R.id.tv_computer_request_login, "field 'tvComputerRequestLogin'");
    view = finder.findRequiredView(source, R.id.tv_application_name, "field 'tvApplicationName'");
    target.tvApplicationName = finder.castView(view, R.id.tv_application_name, "field 'tvApplicationName'");
    // castView converts each view to the declared field type, so tvAccept becomes a Button while
    // tvReject stays a TextView, although both ids name buttons.
    view = finder.findRequiredView(source, R.id.auth_2_factor_btn_accept, "field 'tvAccept'");
    target.tvAccept = finder.castView(view, R.id.auth_2_factor_btn_accept, "field 'tvAccept'");
    view = finder.findRequiredView(source, R.id.auth_2_factor_btn_reject, "field 'tvReject'");
    target.tvReject = finder.castView(view, R.id.auth_2_factor_btn_reject, "field 'tvReject'");
    view = finder.findRequiredView(source, R.id.auth_2_factor_ll_message, "field 'llMessage'");
    target.llMessage = finder.castView(view, R.id.auth_2_factor_ll_message, "field 'llMessage'");
    view = finder.findRequiredView(source, R.id.auth_2_factor_ll_failed, "field 'llFailed'");
    target.llFailed = finder.castView(view, R.id.auth_2_factor_ll_failed, "field 'llFailed'");
    view = finder.findRequiredView(source, R.id.tv_bottom_company, "field 'companyName'");
    target.companyName = finder.castView(view, R.id.tv_bottom_company, "field 'companyName'");
    view = finder.findRequiredView(source, R.id.image_layout, "field 'image_layout'");
    target.image_layout = finder.castView(view, R.id.image_layout, "field 'image_layout'");
  }

  /**
   * Clears every field that bind set, in the same order, so the target holds no view references
   * once its view has been torn down.
   */
  @Override public void unbind(T target) {
    target.tvNotify = null;
    target.tvTime = null;
    target.tvBrowser = null;
    target.tvIp = null;
    target.tvComputerRequestLogin = null;
    target.tvApplicationName = null;
    target.tvAccept = null;
    target.tvReject = null;
    target.llMessage = null;
    target.llFailed = null;
    target.companyName = null;
    target.image_layout = null;
  }
}
