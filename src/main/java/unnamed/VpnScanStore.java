/*
 * Keeps the result of a VPN setup QR scan in its own SharedPreferences file "vpn_sp", apart from
 * the VPN login data, with the same null-context fallback. A scan stores the link URL, the
 * enterprise name under the key "companyName", and whether VPN is enabled. saveVpnEnabled can
 * later change only that flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.VPNScanBean;

/**
 * vpn扫描存储信息
 * 
 */
public class VpnScanStore {


    /** 存储扫码结果
     */
    public static void saveScanResult(Context context, VPNScanBean bean) {

        if(context == null){
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString( "qrCodeLinkUrl", bean.getQrCodeLinkUrl());
        editor.putString( "companyName", bean.getEnterpriseName());
        editor.putBoolean( "isVPN", bean.isEnabledVPN());
        editor.apply();
    }

    /** 存储扫码是否启用VPN
     */
    public static void saveVpnEnabled(Context context, Boolean enabledVpn) {

        if(context == null){
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // enabledVpn must not be null, since it is unboxed for putBoolean.
        editor.putBoolean( "isVPN", enabledVpn);
        editor.apply();
    }

    /** 获取扫码结果
     */
    public static VPNScanBean getScanResult(Context context) {

        if(context == null){
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_sp",
                Context.MODE_PRIVATE);
        // Missing values read as empty strings and false, so a store that was never written gives
        // an empty, VPN-disabled bean.
        VPNScanBean bean = new VPNScanBean();
        bean.setQrCodeLinkUrl(sharedPreferences.getString("qrCodeLinkUrl", "") );
        bean.setEnterpriseName(sharedPreferences.getString("companyName", "") );
        bean.setEnabledVPN(sharedPreferences.getBoolean("isVPN",false) );
        return bean;
    }

    public static void clearScanResult(Context context) {

        if(context == null){
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the same defaults getScanResult falls back to, so after clearing it returns what
        // it would before any scan.
        editor.putString( "qrCodeLinkUrl", "");
        editor.putString( "companyName", "");
        editor.putBoolean( "isVPN", false);
        editor.apply();
    }

}
