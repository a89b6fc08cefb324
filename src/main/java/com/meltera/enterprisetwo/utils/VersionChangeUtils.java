/*
 * Decides where the app goes on launch, and runs one-time data upkeep. navigateOnLaunch first
 * migrates stored personal data into the new stores, guarded by a preference flag. It then walks
 * an ordered chain of checks: old OS, no device binding, unfinished VPN setup, then logged-out
 * state. The first check that matches starts an activity and finishes the launching one. The
 * instance keeps the Activity it was built with, and every navigation step uses it. rotateSecret
 * and setupKoalCerts are separate maintenance steps on the stored login secret and on certificate
 * files.
 */
package com.meltera.enterprisetwo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.GuideActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.login.SMSLoginActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.vpn.GeErVPNActivity;
import com.meltera.enterprisetwo.activity.vpn.LoginVPNActivity;
import com.meltera.enterprisetwo.activity.vpn.GarsadexActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.AddIdpAppBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.NetworkAppBean;
import com.meltera.enterprisetwo.net.response.LoginResponse;

import java.util.List;

import unnamed.ActivityNavigator;
import unnamed.AppPrefs;
import unnamed.AppPreferences;
import unnamed.CertChecker;
import unnamed.CertFileUtils;
import unnamed.DeviceIdUtils;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceStateChecker;
import unnamed.ProxyManager;
import unnamed.Logger2;
import unnamed.OtpDatabase;
import unnamed.UuidGenerator;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;

public class VersionChangeUtils {
    private Context context;
    private Activity activity;
    private int versionCode;
    private ProxyManager settings;
    private UserLoginAndLockManager userLoginManager;
    private OtpDatabase appStore;

    /**
     * The context is cast to Activity here, so the caller must pass an Activity or construction
     * throws ClassCastException.
     */
    public VersionChangeUtils(Context context) {
        this.context = context;
        this.activity = (Activity) context;
        versionCode = DeviceIdUtils.getVersionCode(context);
    }

    /**
     * 版本迁移处理
     */
    public void navigateOnLaunch(int sdkInt, Boolean isDemoLogin) {
        // Migration runs before any check below, so each branch sees data already moved into the
        // new stores.
        migrateEncryptedData();

        settings = ProxyManager.getInstance(context);
        // The branches are tried in order, and only the first match navigates. If none matches,
        // for example when the user is bound, has no pending VPN setup and is logged in, the
        // method returns and the current activity stays open.
        if (sdkInt < 24) {

            Logger2.log("VersionChangeUtils", "111");
            Intent intent = new Intent(context, GuideActivity.class);
            intent.putExtra("demo_login_action", isDemoLogin);
            context.startActivity(intent);
            activity.finish();
        } else if (TextUtils.isEmpty(AppPrefs.getPrimaryBinding(MelteRaApplication.getAppContext())) && TextUtils.isEmpty(AppPrefs.getSecondaryBinding(MelteRaApplication.getAppContext())) && !isDemoLogin) {
            Logger2.log("VersionChangeUtils", "222");
            BindDeviceActivity.launch(activity);
            activity.finish();
        } else if (VpnScanStore.getScanResult(MelteRaApplication.getAppContext()).isEnabledVPN() && (!VpnConfigStore.isVpnFinished(MelteRaApplication.getAppContext())) && !"683777773951403015".equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {

            // Each named vendor gets its own screen. The "fromWhere" extra is added for KOAL,
            // GARSADEX and SPG only when the primary binding is empty. Any other vendor goes to
            // LoginVPNActivity with no extra.
            if ("KOAL".equals(VpnConfigStore.getVendor(activity))) {
                Intent intent = new Intent(context, GeErVPNActivity.class);
                if (TextUtils.isEmpty(AppPrefs.getPrimaryBinding(activity))) {
                    intent.putExtra("fromWhere", "BindDeviceActivity");
                }
                context.startActivity(intent);
                activity.finish();
            } else if ("GARSADEX".equals(VpnConfigStore.getVendor(activity))) {
                Intent intent = new Intent(context, GarsadexActivity.class);
                if (TextUtils.isEmpty(AppPrefs.getPrimaryBinding(activity))) {
                    intent.putExtra("fromWhere", "BindDeviceActivity");
                }
                context.startActivity(intent);
                activity.finish();
            } else if ("SPG".equals(VpnConfigStore.getVendor(activity))) {
                Intent intent = new Intent(context, SMSLoginActivity.class);
                if (TextUtils.isEmpty(AppPrefs.getPrimaryBinding(activity))) {
                    intent.putExtra("fromWhere", "BindDeviceActivity");
                }
                context.startActivity(intent);
                activity.finish();
            } else {
                Intent intent = new Intent(context, LoginVPNActivity.class);
                context.startActivity(intent);
                activity.finish();
            }
        } else if (!AppPreferences.getBooleanObject(activity, "islogin_status")) {
            // When logged out, SPG with its certificate status set goes to SMS login. Otherwise
            // the account login screen opens only if the stored user is not logged in or the
            // device state check fails. If neither holds, nothing happens.
            if ("SPG".equals(VpnConfigStore.getVendor(activity)) && AppPreferences.getBooleanObject(activity, "SPG_Cert_Status")) {
                Intent intent = new Intent(context, SMSLoginActivity.class);
                if (TextUtils.isEmpty(AppPrefs.getPrimaryBinding(activity))) {
                    intent.putExtra("fromWhere", "BindDeviceActivity");
                }
                context.startActivity(intent);
                activity.finish();
            } else if (!IDPUser.isLogin(MelteRaApplication.getAppContext()) || !DeviceStateChecker.isValid(MelteRaApplication.getAppContext())) {
                AccountActivity.launch(activity, AccountActivity.OpenType.Login, null);
                activity.finish();
            }
        }

    }

    /**
     * 将个人信息的加密数据迁移到新的数据库
     */
    private void migrateEncryptedData() {
        // The "isEncryptData" flag makes this a one-time step: once it is true, later launches
        // skip the whole migration.
        if (!AppPreferences.getBooleanObject(context, "isEncryptData")) {
            if (userLoginManager == null) {
                userLoginManager = new UserLoginAndLockManager(context);
            }
            appStore = OtpDatabase.getInstance(context);
            // A fresh uuid is generated and stored on each migration run.
            AppPreferences.putString(MelteRaApplication.getAppContext(), "uuid", UuidGenerator.generate());
            // Gesture, account data, IDP apps and network OTPs are all read before the flag is set
            // at the next step. They are saved again only after it, so every save call runs with
            // the flag already true.
            String gesture = userLoginManager.getUserLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId).getGesture();
            AccountAndPTwelve accountAndPTwelve = null;
            if (userLoginManager.hasAccountAndPTwelve(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId))
                accountAndPTwelve = userLoginManager.getAccountAndPTwelve(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
            List<AddIdpAppBean> idpApps = appStore.getIdpApps();
            List<NetworkAppBean> networkOtps = appStore.getNetworkOtps();
            AppPreferences.putBoolean(context, "isEncryptData", true);
            // An empty gesture, a missing account entry, or a null list is simply not saved again.
            // Only data that existed is carried over.
            if (!TextUtils.isEmpty(gesture))
                userLoginManager.saveGesture(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, gesture);
            if (accountAndPTwelve != null)
                userLoginManager.saveAccountAndPTwelve(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, accountAndPTwelve);
            if (idpApps != null)
                appStore.insertIdpApps(idpApps, DeviceInfoUtils.getPushRegistrationId());
            if (networkOtps != null)
                appStore.insertNetworkOtps(networkOtps);
        }
    }


    /**
     * In both branches the current secret ends up empty. For example, if there is no new secret
     * and the current one is "s1", then "s1" is copied to the new-secret slot first and the
     * current slot is cleared. If a new secret already exists, it is kept, and only the current
     * secret is cleared.
     */
    public void rotateSecret() {
        String newSecret = LoginResponse.getNewSecret(context);
        if (!TextUtils.isEmpty(newSecret)) {
            LoginResponse.storeSecret(context, "");
        } else {
            LoginResponse.storeNewSecret(context, LoginResponse.getSecret(context));
            LoginResponse.storeSecret(context, "");
        }
    }

    public void setupKoalCerts() {
        // The cleanup runs at most once. It is skipped when the clean-all flag is already set or
        // when certificates are present.
        if (AppPreferences.getBooleanObject(context, AppPreferences.cleanAllOldDataKey) || CertChecker.hasCerts(context)) {
            return;
        }
        // The app's files and the KOAL_CERT folder on external storage are removed before the flag
        // is set. The main screen then opens.
        CertFileUtils.cleanAppFiles(context);
        CertFileUtils.deleteFile(Environment.getExternalStorageDirectory() + "/KOAL_CERT", false);
        AppPreferences.putBoolean(context, AppPreferences.cleanAllOldDataKey,
                true);
        ActivityNavigator.open(activity, IDPMainActivity.class);
    }
}
