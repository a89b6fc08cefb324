/*
 * ButterKnife binder for WiFiManagerActivity. bind finds the views with ids my_top_bar and
 * chk_wifi in source and casts them into mTopBar and chkWiFi, failing with the quoted field name
 * if either view is missing. unbind sets both fields back to null.
 */
package com.meltera.enterprisetwo.activity.wifi;

import android.view.View;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;

public class WiFiManagerActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.wifi.WiFiManagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'mTopBar'");
    target.mTopBar = finder.castView(view, R.id.my_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.chk_wifi, "field 'chkWiFi'");
    target.chkWiFi = finder.castView(view, R.id.chk_wifi, "field 'chkWiFi'");
  }

  @Override public void unbind(T target) {
    target.mTopBar = null;
    target.chkWiFi = null;
  }
}
