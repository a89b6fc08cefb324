/*
 * Wires four views from the fragment's layout into its fields by resource id and attaches one
 * click handler, then clears those fields on unbind. findRequiredView fails when an id is missing
 * from the source, and castView converts the found view to the field's declared type.
 */
package com.meltera.enterprisetwo.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;

public class NetWorkAppFragment$$ViewBinder<T extends NetWorkAppFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rcl_idp_apps, "field 'rclIdpApps'");
    target.rclIdpApps = finder.castView(view, R.id.rcl_idp_apps, "field 'rclIdpApps'");
    view = finder.findRequiredView(source, R.id.ll_idp_apps_is_null, "field 'llIdpAppsIsNull'");
    target.llIdpAppsIsNull = finder.castView(view, R.id.ll_idp_apps_is_null, "field 'llIdpAppsIsNull'");
    view = finder.findRequiredView(source, R.id.tv_about_this_ll_null, "field 'tvAboutLl' and method 'AboutOtp'");
    target.tvAboutLl = finder.castView(view, R.id.tv_about_this_ll_null, "field 'tvAboutLl'");
    // Taps on the about link are sent to the fragment's AboutOtp method, with rapid repeat taps
    // dropped by the debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.AboutOtp();
      }
    });
    view = finder.findRequiredView(source, R.id.idp_app_no_apps_swr, "field 'swrNoIdpApps'");
    target.swrNoIdpApps = finder.castView(view, R.id.idp_app_no_apps_swr, "field 'swrNoIdpApps'");
  }

  /**
   * Nulling the fields drops the fragment's references to the views, while the click listener set
   * in bind stays on the view itself.
   */
  @Override public void unbind(T target) {
    target.rclIdpApps = null;
    target.llIdpAppsIsNull = null;
    target.tvAboutLl = null;
    target.swrNoIdpApps = null;
  }
}
