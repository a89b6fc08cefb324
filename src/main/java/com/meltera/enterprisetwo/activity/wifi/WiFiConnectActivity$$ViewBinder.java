/*
 * Connects the Wi-Fi connect screen's fields to views in its layout: the action bar, the loading,
 * success and failure panels with their footers, the loading image and text, the retry button and
 * the web view. bind finds each required view by id in the source, casts it to the field's type
 * and stores it on the target. unbind nulls the same ten fields.
 */
package com.meltera.enterprisetwo.activity.wifi;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class WiFiConnectActivity$$ViewBinder<T extends WiFiConnectActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes findRequiredView fail with an error that names the quoted field, so the
   * layout must contain all ten ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'myTopBar'");
    target.myTopBar = finder.castView(view, R.id.my_top_bar, "field 'myTopBar'");
    view = finder.findRequiredView(source, R.id.tv_bottom_success_company, "field 'tvBottomSuccessCompany'");
    target.tvBottomSuccessCompany = finder.castView(view, R.id.tv_bottom_success_company, "field 'tvBottomSuccessCompany'");
    view = finder.findRequiredView(source, R.id.wifi_connect_success_layout, "field 'wifiConnectSuccessLayout'");
    target.wifiConnectSuccessLayout = finder.castView(view, R.id.wifi_connect_success_layout, "field 'wifiConnectSuccessLayout'");
    view = finder.findRequiredView(source, R.id.tv_bottom_fail_company, "field 'tvBottomFailCompany'");
    target.tvBottomFailCompany = finder.castView(view, R.id.tv_bottom_fail_company, "field 'tvBottomFailCompany'");
    view = finder.findRequiredView(source, R.id.wifi_connect_again, "field 'wifiConnectAgain' and method 'onClick'");
    target.wifiConnectAgain = finder.castView(view, R.id.wifi_connect_again, "field 'wifiConnectAgain'");
    // Only the retry view gets a listener. It calls the no-argument onClick, and debouncing drops
    // clicks that arrive before the previous one is handled, so a fast double tap starts only one
    // login request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.wifi_connect_fail_layout, "field 'wifiConnectFailLayout'");
    target.wifiConnectFailLayout = finder.castView(view, R.id.wifi_connect_fail_layout, "field 'wifiConnectFailLayout'");
    view = finder.findRequiredView(source, R.id.wifi_loading_image, "field 'wifiLoadingImage'");
    target.wifiLoadingImage = finder.castView(view, R.id.wifi_loading_image, "field 'wifiLoadingImage'");
    view = finder.findRequiredView(source, R.id.wifi_loading_text, "field 'wifiLoadingText'");
    target.wifiLoadingText = finder.castView(view, R.id.wifi_loading_text, "field 'wifiLoadingText'");
    view = finder.findRequiredView(source, R.id.wifi_connect_loading_layout, "field 'wifiConnectLoadingLayout'");
    target.wifiConnectLoadingLayout = finder.castView(view, R.id.wifi_connect_loading_layout, "field 'wifiConnectLoadingLayout'");
    view = finder.findRequiredView(source, R.id.wifi_webview, "field 'wifiWebview'");
    target.wifiWebview = finder.castView(view, R.id.wifi_webview, "field 'wifiWebview'");
  }

  /**
   * The retry view keeps its click listener; only the field references are dropped.
   */
  @Override public void unbind(T target) {
    target.myTopBar = null;
    target.tvBottomSuccessCompany = null;
    target.wifiConnectSuccessLayout = null;
    target.tvBottomFailCompany = null;
    target.wifiConnectAgain = null;
    target.wifiConnectFailLayout = null;
    target.wifiLoadingImage = null;
    target.wifiLoadingText = null;
    target.wifiConnectLoadingLayout = null;
    target.wifiWebview = null;
  }
}
