/*
 * Connects the Wi-Fi QR login screen's fields to the views in its layout and sends both of its
 * buttons to the screen's click handler. bind looks up each view by id in the given source, casts
 * it to the field's type and stores it on the target. unbind clears the same six fields.
 */
package com.meltera.enterprisetwo.activity.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class ScanWiFiLoginActivity$$ViewBinder<T extends ScanWiFiLoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error that names the quoted field if an id is absent from the
   * source, so every id here must exist in the bound layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'myTopBar'");
    target.myTopBar = finder.castView(view, R.id.my_top_bar, "field 'myTopBar'");
    view = finder.findRequiredView(source, R.id.wifi_login_logo, "field 'wifiLoginLogo'");
    target.wifiLoginLogo = finder.castView(view, R.id.wifi_login_logo, "field 'wifiLoginLogo'");
    view = finder.findRequiredView(source, R.id.qr_wifi_login_tv_confirm, "field 'qrWifiLoginTvConfirm' and method 'onClick'");
    target.qrWifiLoginTvConfirm = finder.castView(view, R.id.qr_wifi_login_tv_confirm, "field 'qrWifiLoginTvConfirm'");
    // The debouncing listener drops clicks that arrive before the previous click has been handled,
    // so a fast double tap on confirm sends one request. It passes the tapped view on, so onClick
    // can tell the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.qr_wifi_login_tv_cancle, "field 'qrWifiLoginTvConfirm1' and method 'onClick'");
    target.qrWifiLoginTvConfirm1 = finder.castView(view, R.id.qr_wifi_login_tv_cancle, "field 'qrWifiLoginTvConfirm1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_wifi_text, "field 'loginWifiText'");
    target.loginWifiText = finder.castView(view, R.id.login_wifi_text, "field 'loginWifiText'");
    view = finder.findRequiredView(source, R.id.tv_bottom_company, "field 'companyName'");
    target.companyName = finder.castView(view, R.id.tv_bottom_company, "field 'companyName'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.myTopBar = null;
    target.wifiLoginLogo = null;
    target.qrWifiLoginTvConfirm = null;
    target.qrWifiLoginTvConfirm1 = null;
    target.loginWifiText = null;
    target.companyName = null;
  }
}
