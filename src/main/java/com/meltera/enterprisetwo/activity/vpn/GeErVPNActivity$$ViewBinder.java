/*
 * Binds the six view fields of GeErVPNActivity to their layout views, and clears them again. bind
 * looks up each id as a required view on the given source and casts it to the field's declared
 * type. The quoted field name is passed to the finder for its messages. unbind sets the same six
 * fields back to null, so the activity stops holding those views.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

public class GeErVPNActivity$$ViewBinder<T extends GeErVPNActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.my_top_bar, "field 'topBar'");
        target.topBar = (MyNormalActionBar) finder.castView(view, R.id.my_top_bar, "field 'topBar'");
        view = finder.findRequiredView(source, R.id.et_certificate_psw, "field 'etCertificatePsw'");
        target.etCertificatePsw = (EditText) finder.castView(view, R.id.et_certificate_psw, "field 'etCertificatePsw'");
        view = finder.findRequiredView(source, R.id.tv_vpn_is_open_vpn_login, "field 'tvVpnIsOpen'");
        target.tvVpnIsOpen = (TextView) finder.castView(view, R.id.tv_vpn_is_open_vpn_login, "field 'tvVpnIsOpen'");
        view = finder.findRequiredView(source, R.id.scan_download_cert_button, "field 'butScanDownloadCert'");
        target.butScanDownloadCert = (Button) finder.castView(view, R.id.scan_download_cert_button, "field 'butScanDownloadCert'");
        view = finder.findRequiredView(source, R.id.tv_get_vpn_info_vpn_login, "field 'tvGetVpnInfo'");
        target.tvGetVpnInfo = (TextView) finder.castView(view, R.id.tv_get_vpn_info_vpn_login, "field 'tvGetVpnInfo'");
        view = finder.findRequiredView(source, R.id.vs_loading, "field 'vsLoading'");
        target.vsLoading = (ViewStub) finder.castView(view, R.id.vs_loading, "field 'vsLoading'");
    }

    @Override
    public void unbind(T target) {
        target.topBar = null;
        target.etCertificatePsw = null;
        target.tvVpnIsOpen = null;
        target.butScanDownloadCert = null;
        target.tvGetVpnInfo = null;
        target.vsLoading = null;
    }
}
