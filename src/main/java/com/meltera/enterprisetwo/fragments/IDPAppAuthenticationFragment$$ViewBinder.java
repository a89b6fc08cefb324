/*
 * Binds the fragment's four layout views to its fields and clears them again. bind looks up each
 * view by resource id in the given source, casts it to the field's type and assigns it; the quoted
 * field name is used in the lookup error message. unbind sets the same four fields back to null.
 */
package com.meltera.enterprisetwo.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class IDPAppAuthenticationFragment$$ViewBinder<T extends IDPAppAuthenticationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rcl_idp_apps, "field 'rclIdpApps'");
    target.rclIdpApps = finder.castView(view, R.id.rcl_idp_apps, "field 'rclIdpApps'");
    view = finder.findRequiredView(source, R.id.ll_idp_apps_is_null, "field 'llIdpAppsIsNull'");
    target.llIdpAppsIsNull = finder.castView(view, R.id.ll_idp_apps_is_null, "field 'llIdpAppsIsNull'");
    view = finder.findRequiredView(source, R.id.tv_about_this_ll_null, "field 'tvAboutLl'");
    target.tvAboutLl = finder.castView(view, R.id.tv_about_this_ll_null, "field 'tvAboutLl'");
    view = finder.findRequiredView(source, R.id.idp_app_no_apps_swr, "field 'swrNoIdpApps'");
    target.swrNoIdpApps = finder.castView(view, R.id.idp_app_no_apps_swr, "field 'swrNoIdpApps'");
  }

  @Override public void unbind(T target) {
    target.rclIdpApps = null;
    target.llIdpAppsIsNull = null;
    target.tvAboutLl = null;
    target.swrNoIdpApps = null;
  }
}
