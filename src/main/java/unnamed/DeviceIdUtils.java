/*
 * Static helpers for device identity, app version, screen geometry, camera preview choice, VPN
 * session checks, logout cleanup, local network address lookup and APK installation. Most methods
 * stand alone. One shared piece is the Android ID cached in a static field. Another is the address
 * chain: getMacAddress asks getLocalIpAddress for an address, finds that address's network
 * interface and passes the raw hardware bytes to formatMacAddress. Lookups that fail mostly yield
 * fallback values such as -1, an empty string, null or 50 instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.garsadex.ssl.GarsadexAuth;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public class DeviceIdUtils {

	private static String separator = "-";
	/**
	 * Filled by the first getAndroidId call and reused afterwards, so later calls ignore their
	 * context argument.
	 */
	private static String androidId;

	/**
	 * True when the stored VPN vendor is "SPG" and the SPG_Cert_Status preference is set, or else
	 * when the logged-in user's enterprise id is "fgw"; otherwise false.
	 */
	public static boolean isCertified(Context context) {
		if ("SPG".equals(VpnConfigStore.getVendor(context))
				&& AppPreferences.getBooleanObject(context, "SPG_Cert_Status")) {
			return true;
		} else {
			String enterpriseId = AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).enterpriseId;
			if ("fgw".equals(enterpriseId)) {
				return true;
			}
		}
		return false;
	}

	 public static void hideKeyboard(Activity activity) {
	        if (null == activity) {
	            return;
	        }
	        try {
	            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Without a focused view there is no window token to hide the keyboard from, so
	            // nothing is done.
	            if (null == activity.getCurrentFocus()) {
	                return;
	            }
	            inputMethodManager.hideSoftInputFromWindow(
	                activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        } catch (Exception e) {
	        	ErrorReporter.report(e);
	        }
	    }

	/**
	 * Returns the on-screen position with x moved to the view's horizontal center while y stays at
	 * the top edge; a 200px-wide view at (40, 300) gives (140, 300).
	 */
	public static int[] getLocationOnScreen(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		location[0] = location[0] + (view.getWidth() / 2);
		return location;
	}

	/**
	 * 获取当前版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 signals that the package manager could not find this app's own package.
			return -1;
		}
	}
	
	/**
	 * 获取当前版本名
	 * @param context
	 * @return
	 */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, when the package lookup fails.
            return "";
        }
    }

	/**
	 * android id
	 * 
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		// Looked up only while the cache is null, so a null result is retried on the next call.
		if (androidId == null) {
			androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}
	
    /**
     * Orders camera sizes by width alone, ascending; sizes of equal width compare as equal
     * whatever their height.
     */
    public static class CameraSizeComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareByWidth(lhs,rhs);

        }
        public int compareByWidth(Camera.Size lhs, Camera.Size rhs) {
            if(lhs.width == rhs.width)
                return 0;

            if(lhs.width > rhs.width)
                return 1;
            else
                return -1;
        }
    }

    /**
     * Sorts the caller's list in place by ascending width. It then returns the narrowest size
     * wider than 640, or the narrowest overall when none is. Widths 320, 800, 1280 give 800;
     * widths 320, 480 give 320. An empty list makes get(0) throw.
     */
    public static Camera.Size selectPreviewSize(List<Camera.Size> choices) {
        Collections.sort(choices, new CameraSizeComparator());
        for (Camera.Size size : choices) {
            if (size.width > 640) {
                return size;
            }
        }
        return choices.get(0);
    }
    
    /**
     * Stops the local VPN proxy if it is running, then disconnects the VPN session through a new
     * helper bound to the activity and its application.
     */
    public static void resetSession(Activity context) {
		if (VpnProxyUtils.isVpnRunning()) {
			VpnProxyUtils.stopVpn();
		}
		GarsadexVpnHelper inst = new GarsadexVpnHelper(context, context.getApplication(), 0);
		if (inst != null) {
			inst.disconnect();
		}
    }
    
    /**
     * Only status code 5 from the auth singleton's query counts as connected.
     */
    public static boolean isVpnConnected() {
		GarsadexAuth authInst = GarsadexAuth.getInstance();
		int nPreStatus = authInst.vpnQueryStatus();
		return  nPreStatus == 5;
	}

	/**
	 * 将方向取整到90度的倍数，与上次方向相差不足50度时保持上次方向
	 */
	public static int roundOrientation(int orientation, int orientationHistory) {
		boolean changeOrientation = true;
		// -1 means no earlier orientation, so the value is always rounded. With history 90, an
		// orientation of 100 is 10 away and keeps 90, while 140 is 50 away and rounds to 180.
		// Math.min handles wrap-around, so 350 against 10 is 20 apart and keeps 10.
		if (orientationHistory != -1) {
			int dist = Math.abs(orientation - orientationHistory);
			if (Math.min(dist, 360 - dist) < 50) {
				changeOrientation = false;
			}
		}
		if (changeOrientation) {
			// Adding 45 before integer division rounds to the nearest multiple of 90, and % 360
			// maps 360 to 0; 350 gives 395 / 90 = 4, then 360, then 0.
			return (orientation + 45) / 90 * 90 % 360;
		}
		return orientationHistory;
	}

	/**
	 * 获取屏幕旋转角度
	 */
	public static int getDisplayRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			// Unknown rotation constants fall back to 0 degrees.
			default:
				return 0;
		}
	}

	/**
	 * 获取ActionBar高度，取不到时返回50
	 */
	public static int getActionBarHeight(Activity activity) {
		TypedValue typedValue = new TypedValue();
		int actionBarHeight;
		// From Honeycomb the platform attribute is resolved, before that the app's own; an
		// unresolved attribute and a resolved height of 0 both end at the fallback below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
						activity.getResources().getDisplayMetrics());
			} else {
				actionBarHeight = 0;
			}
		} else if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
					activity.getResources().getDisplayMetrics());
		} else {
			actionBarHeight = 0;
		}
		// The fallback 50 is returned as is, without density scaling.
		return actionBarHeight == 0 ? 50 : actionBarHeight;
	}
    
	/**
	 * 获取当前Activity是否为前台显示模式，是否被其他activity覆盖
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOtherAppOnTop(Context context) {
		// Get the Activity Manager
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Get a list of running tasks, we are only interested in the last one,
		// the top most so we give a 1 as parameter so we only get the topmost.
		List<ActivityManager.RunningTaskInfo> task = manager
				.getRunningTasks(1);
		// Only the topmost task is requested; true when its top activity is from another package,
		// false when it is ours or no task info comes back.
		if (task != null && !task.isEmpty()) {
			return !task.get(0).topActivity.getPackageName().equals(
					context.getPackageName());
		}
		return false;
	}

	/**
	 * 清除所有缓存，退出程序
	 * @param context
	 */
	public static void clearLoginState(Context context) {
		// Cancels the notification with id 1 and resets the unlock, notification and login flags.
		// It then refreshes the device state checker, deletes every stored OTP and sets the list
		// column setting back to 4. Finishing all activities comes last, after the stored state is
		// reset.
		NotificationManager mNotificationManager = (NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
		AppPreferences.putLong(context, "unlock_time", 0l);
		AppPreferences.putBoolean(context, "isNotification", false);
		AppPreferences.putBoolean(context, "islogin_status", false);
		DeviceStateChecker.update(context, true);
		OtpDatabase.getInstance(context).deleteAllOtps();
		SettingsStore.setListColumn(context, 4);
		MelteRaApplication.getInstance().finishAllActivities();
	}
    
	 /**
     * 获得本机的MAC
     *
     * @return
     */
    public static String getMacAddress(){
    	// Stays empty when the interface reports no hardware address or when any step throws; the
    	// exception is reported first.
    	String macAddress = "";
    	try {
        	InetAddress inetByName = InetAddress.getByName(getLocalIpAddress());
        	byte[] hardwareAddress = NetworkInterface.getByInetAddress(inetByName).getHardwareAddress();
			if(hardwareAddress==null||hardwareAddress.length==0){
				return "";
			} else {
				macAddress = formatMacAddress(hardwareAddress);
        		return macAddress;
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
		} 
		return macAddress;
    }
	
	/**
	 * Each byte is masked with 0xFF so negative bytes print as two hex digits rather than a
	 * sign-extended int, and a lone digit gets a leading 0. Every byte is followed by a colon, and
	 * the last colon is trimmed; bytes 0x0A, 0xFF become "0a:ff". getMacAddress screens out empty
	 * arrays before calling.
	 */
	public static String formatMacAddress(byte[] b) {   
		StringBuffer stringbuffer = new StringBuffer(b.length);   
		for (int i = 0, z = b.length; i < z; ++i) {   
		String appendString = Integer   
		.toHexString(b[i] & 0xFF);   
		if (appendString.length() == 1) {   
			stringbuffer.append("0");  
			stringbuffer.append(appendString).append(":"); 
		} else {
		stringbuffer.append(appendString).append(":");
		}
		Logger2.log("Utils", "stmp-:>" + appendString);
		}   
		String strresult = String.valueOf(stringbuffer);
		strresult = strresult.substring(0, strresult.length() - 1);
		return strresult;
}
	
	/**
	 * Walks every interface and address in enumeration order and returns the text of the first
	 * non-loopback address that passes either format check; null when none matches or the
	 * interface list cannot be read.
	 */
	private static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (isIpv4Address(inetAddress.getHostAddress())
								|| isIpv6Address(inetAddress.getHostAddress())) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}

	public static boolean isIpv4Address(String ip) {
		// The pattern checks only the dotted four-group shape; whether each group is a valid octet
		// is left to the parse below.
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		try {
			InetAddress ipv4 = Inet4Address.getByName(ip);
			if (ipv4 instanceof Inet4Address) {
				return true;
			}
		} catch (UnknownHostException ex) {
			return false;
		}
		return false;
	}

	/**
	 * True only when the string resolves to an Inet6Address; an IPv4 literal yields an
	 * Inet4Address and gives false, as does a failed lookup.
	 */
	public static boolean isIpv6Address(String ip) {
		InetAddress ipv6 = null;
		try {
			ipv6 = Inet6Address.getByName(ip);
			if (ipv6 instanceof Inet6Address) {
				return true;
			}
		} catch (UnknownHostException ex) {
			return false;
		}
		return false;
	}

	/**
	 * Replaces the characters at indices 3 to 6 with '*' and keeps the rest; null, empty or
	 * strings of 6 characters or fewer give null. "abcdefghij" becomes "abc****hij", and a
	 * 7-character string has its last four masked.
	 */
	public static String maskMiddle(String rawstr) {
		if (TextUtils.isEmpty(rawstr) || rawstr.length() <= 6) {
			return null;
		}

		StringBuilder maskStrBuilder = new StringBuilder();
		for (int index = 0; index < rawstr.length(); ++index) {
			char c = rawstr.charAt(index);
			if ((index >= 3) && (index <= 6)) {
				maskStrBuilder.append('*');
			} else {
				maskStrBuilder.append(c);
			}
		}

		return maskStrBuilder.toString();
	}


	/**
	 * 安装apk
	 */
	public static void installApk(Activity activity) {
		// The APK is read from IDaaS/<app name>.apk on external storage, the same path the
		// download notification opens.
		String folderDir = Environment.getExternalStorageDirectory() + "/IDaaS/" + getApkFileName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android 8.0, installing needs the unknown-sources permission; without it the
		// settings screen is opened with request code 10012 and no install is started here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Activity context = activity;
			boolean b = context.getPackageManager().canRequestPackageInstalls();
			if (b) {
				File file = new File(folderDir);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// From Android 7.0 a FileProvider content URI is used, and read and write access
				// is granted to every activity that can handle the install intent.
				Uri contentUri = FileProvider.getUriForFile(context, "com.meltera.enterprisetwo.fileProvider", file);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					context.grantUriPermission(resolveInfo.activityInfo.packageName,
							contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				context.startActivity(intent);
			}else{
				Intent intent1 = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
				activity.startActivityForResult(intent1, 10012);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Activity context = activity;
			File file = new File(folderDir);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri contentUri = FileProvider.getUriForFile(context, "com.meltera.enterprisetwo.fileProvider", file);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				context.grantUriPermission(resolveInfo.activityInfo.packageName,
						contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			context.startActivity(intent);
		} else {
			// Before Android 7.0 a plain file URI is passed.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(Uri.fromFile(new File(folderDir)),
					"application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
	}

	private static String getApkFileName() {
		return  MelteRaApplication.getAppContext().getString(R.string.app_name) + ".apk";
	}

}
