/*
 * Binds the VPN start screen's views by id into the fields of the target activity. Clicks on both
 * the scan button and the start button go to its single onClick method, which tells them apart by
 * view id. unbind clears the fields again.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;

/**
 * Attaches GarsadexActivity's bound fields and its shared onClick handler to views found in source.
 */
public class GarsadexActivity$$ViewBinder<T extends com.meltera.enterprisetwo.activity.vpn.GarsadexActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'myTopBar'");
    target.myTopBar = finder.castView(view, R.id.my_top_bar, "field 'myTopBar'");
    view = finder.findRequiredView(source, R.id.tv_sangforvpn_is_open_vpn_login, "field 'tvVpnIsOpen'");
    target.tvVpnIsOpen = finder.castView(view, R.id.tv_sangforvpn_is_open_vpn_login, "field 'tvVpnIsOpen'");
    view = finder.findRequiredView(source, R.id.tv_get_sangvpn_info_vpn_login, "field 'tvGetVpnInfo'");
    target.tvGetVpnInfo = finder.castView(view, R.id.tv_get_sangvpn_info_vpn_login, "field 'tvGetVpnInfo'");
    // A missing view raises an error naming it; this one is both a field and a click target, so
    // both names appear in the message.
    view = finder.findRequiredView(source, R.id.garsadex_scan_download_cert_button, "field 'garsadexScanButton' and method 'onClick'");
    target.garsadexScanButton = finder.castView(view, R.id.garsadex_scan_download_cert_button, "field 'garsadexScanButton'");
    // A debouncing listener drops a second click that arrives before the first is handled; the
    // start button below gets its own listener of the same kind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.garsadex_start_button, "field 'garsadexStartButton' and method 'onClick'");
    target.garsadexStartButton = finder.castView(view, R.id.garsadex_start_button, "field 'garsadexStartButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.vs_loading, "field 'vsLoading'");
    target.vsLoading = finder.castView(view, R.id.vs_loading, "field 'vsLoading'");
  }

  /**
   * Only field references are cleared; the two click listeners stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.myTopBar = null;
    target.tvVpnIsOpen = null;
    target.tvGetVpnInfo = null;
    target.garsadexScanButton = null;
    target.garsadexStartButton = null;
    target.vsLoading = null;
  }
}
