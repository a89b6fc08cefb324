/*
 * Reads and writes VPN login details, vendor, server endpoint, login type and a finished flag in
 * the private SharedPreferences file "vpn_user_sp". Every method substitutes the application
 * context when given null, so callers may pass none. Writes use apply, which updates the in-memory
 * values at once and saves to disk in the background. Getters return "" or false for keys never
 * written. saveVpnServer and saveUserInfo share the host and port keys, so whichever runs last
 * wins.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.UserVpnInfoBean;

/**
 * vpn 信息存储
 * 
 */
public class VpnConfigStore {


    /** 存储登录vpn用户信息到本地,有则更新,没有创建.
     */
    public static void saveUserInfo(Context context, UserVpnInfoBean userVpnInfoBean) {
        if(context == null){
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value given to putString removes that key, so its getter then returns "".
        editor.putString( "username", userVpnInfoBean.getUsername());
        editor.putString( "userSecret", userVpnInfoBean.getUserSecret());
        editor.putString( "vpnHost", userVpnInfoBean.getVpnHost());
        editor.putString( "vpnPort", userVpnInfoBean.getVpnPort());
        editor.apply();

        // The vendor is written in a second edit only when non-null, so saving a bean without a
        // vendor keeps the one stored before.
        String vpnVendor = userVpnInfoBean.getVpnVendor();
        if (vpnVendor != null){
            sharedPreferences.edit().putString( "vpn_vendor", vpnVendor).apply();
        }
    }

    /** 获取登录vpn用户信息
     */
    public static UserVpnInfoBean getUserInfo(Context context) {

        if(context == null){
            context = MelteRaApplication.getAppContext();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        // A new bean is built on every call; keys never written come back as empty strings.
        UserVpnInfoBean userVpnInfoBean = new UserVpnInfoBean();
        userVpnInfoBean.setUsername(sharedPreferences.getString("username", "") );
        userVpnInfoBean.setUserSecret(sharedPreferences.getString("userSecret", "") );
        userVpnInfoBean.setVpnHost(sharedPreferences.getString("vpnHost", "") );
        userVpnInfoBean.setVpnPort(sharedPreferences.getString("vpnPort", "") );
        userVpnInfoBean.setVpnVendor(sharedPreferences.getString("vpn_vendor", "") );
        userVpnInfoBean.setVpnVendor(sharedPreferences.getString("vpn_policyport", "") );

        return userVpnInfoBean;
    }

    /**
     * Clears by writing empty strings rather than removing keys, which the getters cannot tell
     * apart from never-set values; the login type and the VPNIsFinish flag are left untouched.
     */
    public static void clearUserInfo(Context context) {
        if(context == null){
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString( "username", "");
        editor.putString( "userSecret", "");
        editor.putString( "vpnHost", "");
        editor.putString( "vpnPort", "");
        editor.putString( "vpn_vendor", "");
        editor.putString( "vpn_policyport", "");
        editor.apply();
    }

    /** 存储vpn厂商
     */
    public static void saveVendor(Context context,  String vpnVendor) {
        if(context == null) {
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // isCertified compares the stored vendor with its own vendor literal.
        editor.putString("vpn_vendor", vpnVendor);
        editor.apply();
    }

    /** 存储登录类型
     */
    public static void saveLoginType(Context context, String loginType) {

        if(context == null){
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString( "vpn_logintype", loginType);
        editor.apply();

    }

    /** 获取vpn厂商
     */
    public static String getVendor(Context context) {
        if(context == null) {
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("vpn_vendor", "");
    }

    /** 存储VPN服务器地址、端口和策略端口
     */
    public static void saveVpnServer(Context context, String vpnHost, String vpnPort, String policyPort) {
        if(context == null) {
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The policy port is kept only under this key, which getPolicyPort reads back.
        editor.putString("vpn_policyport", policyPort);
        editor.putString("vpnHost", vpnHost);
        editor.putString("vpnPort", vpnPort);
        editor.apply();
    }

    /** 获取vpn 策略端口
     */
    public static String getPolicyPort(Context context) {
        if(context == null) {
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("vpn_policyport", "");
    }

    /** 获取登录类型
     */
    public static String getLoginType(Context context) {

        if(context == null){
            context = MelteRaApplication.getAppContext();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        // An empty string when no login type was saved.
        return sharedPreferences.getString("vpn_logintype", "");
    }

    /**
     * 存储vpn是否跳转成功
     */
    public static void setVpnFinished(Context context, boolean finished){
        if(context == null){
            context = MelteRaApplication.getAppContext();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean( "VPNIsFinish", finished);
        editor.apply();
    }

    /**
     * 获取vpn是否跳转成功
     */
    public static boolean isVpnFinished(Context context){
        if(context == null){
            context = MelteRaApplication.getAppContext();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_user_sp",
                Context.MODE_PRIVATE);
        // false until setVpnFinished(true) has been applied.
        return sharedPreferences.getBoolean("VPNIsFinish", false);
    }

}
