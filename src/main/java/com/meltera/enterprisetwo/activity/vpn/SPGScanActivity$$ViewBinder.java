/*
 * Connects the views of the SPG scan layout to the matching fields of an SPGScanActivity and sends
 * clicks on the certificate download button to scanSPGCert. bind looks up each of the seven ids in
 * source, fails if any is absent, and casts each view to its field type. unbind sets the same
 * seven fields back to null, and after that the activity's null checks on vsLoading skip loading
 * changes.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltera.enterprisetwo.R;

public class SPGScanActivity$$ViewBinder<T extends SPGScanActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only labels the failure message; it names the field and, for the button, the
    // method as well.
    view = finder.findRequiredView(source, R.id.my_top_bar, "field 'myTopBar'");
    target.myTopBar = finder.castView(view, R.id.my_top_bar, "field 'myTopBar'");
    view = finder.findRequiredView(source, R.id.company_logo_vpn_login, "field 'companyLogoVpnLogin'");
    target.companyLogoVpnLogin = finder.castView(view, R.id.company_logo_vpn_login, "field 'companyLogoVpnLogin'");
    view = finder.findRequiredView(source, R.id.tv_company_long_name_vpn_login, "field 'tvCompanyLongNameVpnLogin'");
    target.tvCompanyLongNameVpnLogin = finder.castView(view, R.id.tv_company_long_name_vpn_login, "field 'tvCompanyLongNameVpnLogin'");
    view = finder.findRequiredView(source, R.id.tv_spgvpn_is_open_vpn_login, "field 'tvSpgvpnIsOpenVpnLogin'");
    target.tvSpgvpnIsOpenVpnLogin = finder.castView(view, R.id.tv_spgvpn_is_open_vpn_login, "field 'tvSpgvpnIsOpenVpnLogin'");
    view = finder.findRequiredView(source, R.id.tv_get_sangvpn_info_vpn_login, "field 'tvGetSangvpnInfoVpnLogin'");
    target.tvGetSangvpnInfoVpnLogin = finder.castView(view, R.id.tv_get_sangvpn_info_vpn_login, "field 'tvGetSangvpnInfoVpnLogin'");
    view = finder.findRequiredView(source, R.id.spg_scan_download_cert_button, "field 'spgScanDownloadCertButton' and method 'scanSPGCert'");
    target.spgScanDownloadCertButton = finder.castView(view, R.id.spg_scan_download_cert_button, "field 'spgScanDownloadCertButton'");
    // DebouncingOnClickListener drops a second click that arrives before it re-enables itself on
    // the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scanSPGCert();
      }
    });
    view = finder.findRequiredView(source, R.id.vs_loading, "field 'vsLoading'");
    target.vsLoading = finder.castView(view, R.id.vs_loading, "field 'vsLoading'");
  }

  @Override
  public void unbind(T target) {
    target.myTopBar = null;
    target.companyLogoVpnLogin = null;
    target.tvCompanyLongNameVpnLogin = null;
    target.tvSpgvpnIsOpenVpnLogin = null;
    target.tvGetSangvpnInfoVpnLogin = null;
    target.spgScanDownloadCertButton = null;
    target.vsLoading = null;
  }
}
