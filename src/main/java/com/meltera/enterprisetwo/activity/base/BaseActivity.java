/*
 * Base for most app screens: it registers shared app state on create, runs analytics and push
 * hooks, and on each resume decides whether to send the user to a lock screen and whether to bring
 * up a VPN. The lock decision combines the user's stored lock type, a device-state check and the
 * time since the last unlock, which the security screens renew after a successful unlock. Changes
 * in four preference stores are routed to three empty hooks for subclasses, and the listener
 * registration made in onCreate is undone in onDestroy. On pause, or when another app comes in
 * front, lock screens' security-lock flags are cleared.
 */
package com.meltera.enterprisetwo.activity.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.meltera.enterprisetwo.activity.face.FaceCameraActivity;
import com.meltera.enterprisetwo.activity.finger.UnlockByFingerPrintActivity;
import com.meltera.enterprisetwo.activity.gesture.GestureActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.voice.VoicePrintActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.PushInfo;
import com.meltera.enterprisetwo.domain.User;
import com.meltera.enterprisetwo.domain.UserState;
import com.meltera.enterprisetwo.service.PushMessageHandleService;
import com.garsadex.ssl.GarsadexAuth;
import com.umeng.analytics.MobclickAgent;

import unnamed.ActivityNavigator;
import unnamed.AppFragmentListener;
import unnamed.AppPreferences;
import unnamed.DeviceIdUtils;
import unnamed.DeviceStateChecker;
import unnamed.LockScreenLauncher;
import unnamed.Logger2;
import unnamed.MasterPasswordStorage;
import unnamed.GarsadexVpnHelper;
import unnamed.SettingsStore;
import unnamed.VpnProxyUtils;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;

public class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, AppFragmentListener  {

	/**
	 * 5 × 60 × 1000 = 300000 ms, so no lock screen is launched when the last unlock was under five
	 * minutes ago.
	 */
	private static final Long unlockTimeout = 5 * 60 * 1000L;

	private GarsadexVpnHelper vpnHelper;
	private UserLoginAndLockManager lockManager = null;
	protected String getTagName(){
		return "";
	}
	/**
	 * Read in both onCreate and onResume; subclasses override it to opt out, as QRCaptureActivity
	 * does by returning 0.
	 */
	public int isNeedVPN() {
		if(VpnScanStore.getScanResult(BaseActivity.this).isEnabledVPN()) {
			return 1;
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityNavigator.setMainActivity(this, IDPMainActivity.class);
		MelteRaApplication.getInstance().addActivity(this);
		// Each registration here is paired with an unregistration in onDestroy so a destroyed
		// screen stops receiving changes.
		User.getUserSp(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
		IDPUser.getIDPUserSp(MelteRaApplication.getAppContext()).registerOnSharedPreferenceChangeListener(this);
		MasterPasswordStorage.getPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
		SettingsStore.getPreferences(MelteRaApplication.getAppContext()).registerOnSharedPreferenceChangeListener(this);
		// if use vpn and isVpnType == KOAL
		if(isNeedVPN()==1&&"KOAL".equals(VpnConfigStore.getVendor(this))){
			VpnProxyUtils.initVpnForUser();
		}
	}

	@Override
	public void setContentView(int toolbarLayoutId) {
		super.setContentView(toolbarLayoutId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger2.debug("BaseActivity", "isNeedVPN()=" + isNeedVPN());
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}

		// Rebuilt each resume; handlePushNotification later reads the stored push through this
		// field.
		lockManager = new UserLoginAndLockManager(this);
		String userId = IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId;
		UserState userLockModel = lockManager.getUserState(userId);
		boolean isLocked = DeviceStateChecker.shouldLock(this);
		Logger2.info("yyy", "11" + isLocked);
		boolean isFromLogin = AppPreferences.getBoolean(this, "from_login");
		Logger2.info("yyy", "22" + isFromLogin);
		// The four lock checks compare the lock type against distinct values, so at most one
		// checkUnlockRequired call happens per resume. Type 1 is also skipped when "from_login" is
		// set, and type 2 needs IDPMainActivity.needGestureActionAgain as well as the lock check.
		if (userLockModel.getLockType() == 1&&isLocked&&!isFromLogin) {//手势锁
			checkUnlockRequired();
		}
        if (userLockModel.getLockType() == 2&& IDPMainActivity.needGestureActionAgain&&isLocked) { //指纹锁
			checkUnlockRequired();
        }
		if(isNeedVPN()== 1&& "GARSADEX".equals(VpnConfigStore.getVendor(this))) {
			Logger2.debug("BaseActivity", "NeedVPN1");
			// Created once per activity instance and reused on later resumes; this activity is set
			// as its listener.
			if(vpnHelper == null) {
				vpnHelper = new GarsadexVpnHelper(this, getApplication(), 0);
			}
			vpnHelper.setListener(this);
			// Connects only when VPN is enabled, not already connected, and the stored host and
			// port are both non-empty.
			if (VpnScanStore.getScanResult(this).isEnabledVPN() && !DeviceIdUtils.isVpnConnected()
					&& !TextUtils.isEmpty(VpnConfigStore.getUserInfo(this).getVpnHost())
					&& !TextUtils.isEmpty(VpnConfigStore.getUserInfo(this).getVpnPort())) {
				GarsadexAuth.getInstance();
				if(vpnHelper == null) {
					vpnHelper = new GarsadexVpnHelper(this, getApplication(), 0);
				}
				vpnHelper.connect();
			}
		}
		//人脸
		if (userLockModel.getLockType() == 3&&isLocked) {
			checkUnlockRequired();
		}
		//声纹
		if (userLockModel.getLockType() == 4&&isLocked) {
			checkUnlockRequired();
		}
	}

	/**
	 * Elapsed time since "unlock_time" decides: with unlock_time 1000000 and now 1400000, 400000 >
	 * 300000 and the lock screen launches; at now 1200000 (200000 ms) it does not, and a pending
	 * "isNotification" push is replayed instead.
	 */
	private void checkUnlockRequired() {
		Long lastUnlockTime = System.currentTimeMillis() - AppPreferences
				.getLong(this, "unlock_time");
		if(lastUnlockTime > unlockTimeout) {
			LockScreenLauncher.launch(this);
		}else{
			if(AppPreferences
					.getBoolean(this, "isNotification")){
				// The flag is cleared before replaying, so a later resume does not handle the same
				// push again.
				AppPreferences.putBoolean(this,"isNotification",false);
				//如果是推送消息，还需走一遍推送消息的逻辑
				handlePushNotification();
			}
		}
	}

	/**
	 * The stored record is removed whether or not it is replayed; only a push at most 30000 ms old
	 * goes to PushMessageHandleService, e.g. 20000 ms old runs, 45000 ms old is dropped.
	 */
	private void handlePushNotification() {

		PushInfo po = lockManager.getPushInfo();
		if (po.getDatetime() != null) {
			// 清除通知和记录，30秒内的消息继续处理
			cancelNotification();
			lockManager.clearPushInfo();
			if (System.currentTimeMillis()
					- Long.valueOf(po.getDatetime()) <= 30 * 1000) {
				PushMessageHandleService.start(this, po.getMessage());
			}
		}
	}

	private void cancelNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only the notification posted with id 1.
		mNotificationManager.cancel(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The unlock state the lock screens share is cleared, whatever the user's lock type.
		DeviceIdUtils.hideKeyboard(this);
		GestureActivity.clearSecurityLock();
		UnlockByFingerPrintActivity.clearSecurityLock();
		FaceCameraActivity.clearSecurityLock();
		VoicePrintActivity.clearSecurityLock();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		User.getUserSp(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		IDPUser.getIDPUserSp(MelteRaApplication.getAppContext()).unregisterOnSharedPreferenceChangeListener(this);
		MasterPasswordStorage.getPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		SettingsStore.getPreferences(MelteRaApplication.getAppContext()).unregisterOnSharedPreferenceChangeListener(this);
		MelteRaApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys from any of the four registered stores arrive here; keys other than these three are
		// ignored.
		if ("username_key".equals(key)) {
			onUsernameChanged();
		} else if ("masterPassword".equals(key)) {
			onMasterPasswordChanged();
		} else if ("list_column".equals(key)) {
			onListColumnChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// True means another app is in front; only then is the flag for the user's own lock type
		// cleared, and lock types outside 1 to 4 clear nothing.
		boolean isLocked = DeviceIdUtils.isOtherAppOnTop((Context) this);

		if(!isLocked) {
			Logger2.debug("BaseActivity", "1111");
		} else{
			Logger2.debug("BaseActivity", "2222");
			UserLoginAndLockManager lockManager = new UserLoginAndLockManager(this);
			String userId = IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId;
			UserState userLockModel = lockManager.getUserState(userId);

			switch (userLockModel.getLockType()) {
				case 1:
					GestureActivity.clearSecurityLock();
					break;
				case 2:
					UnlockByFingerPrintActivity.clearSecurityLock();
					break;
				case 3:
					FaceCameraActivity.clearSecurityLock();
					break;
				case 4:
					VoicePrintActivity.clearSecurityLock();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * No-op here.
	 */
	@Override
	public void onVpnReady() {

	}

	@Override
	public void onVpnStateChanged(int currentState) {

	}

	/**
	 * Called from onSharedPreferenceChanged; empty by default.
	 */
	protected void onUsernameChanged() {
	}

	protected void onMasterPasswordChanged() {
	}

	protected void onListColumnChanged() {
	}
}
