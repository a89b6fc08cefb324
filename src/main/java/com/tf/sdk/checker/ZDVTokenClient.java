/*
 * Lazily created singleton that talks to an external token service at a fixed component, binding
 * to it with an application context. queryState tries a bind on each call when supported is true.
 * checkAvailable turns any state other than bound into a user message through the callback.
 * initialize loads the native library before the native setup.
 */
package com.tf.sdk.checker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import unnamed.Logger3;
import unnamed.ResultCallback;
import unnamed.TokenClient;

/**
 * BeijingSonicom.vtoken , 即ZDToken 单例，负责与服务通信
 * @see TokenClient
 */
public class ZDVTokenClient implements TokenClient {
	private Context context;
	private Intent intent;
	private boolean supported;
	
	
	public static enum VTOKENSTATE {
		UNSUPPORT, BINDSUCCESS, BINDFAIL
	}
	private static volatile ZDVTokenClient instance;

	private ZDVTokenClient(Context ctx) {
		context = ctx.getApplicationContext();
		intent = new Intent();
		ComponentName cp = new ComponentName("com.fri.zdtoken",
				"com.fri.service.ZDTokenService");
		intent.setComponent(cp);
	}

	/**
	 * The callbacks only log, and the IBinder is discarded.
	 */
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger3.verbose("sonicom:onServiceConnected");
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger3.verbose("sonicom:onServiceDisconnected");
		}
	};

	/**
	 * Only the first caller's application context is kept, and contexts passed later are ignored.
	 */
	public static ZDVTokenClient getInstance(Context context) {
		if (instance == null) {
			synchronized (ZDVTokenClient.class) {
				if (instance == null) {
					instance = new ZDVTokenClient(context);
				}
			}
		}
		return instance;
	}

	public boolean bindTokenService() {
		// True means the system accepted the bind request for an existing service, not that
		// onServiceConnected has run; each call issues another bind with the same connection.
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	private native void initZDVTokenObject();

	public void loadNativeLibrary() {
		System.loadLibrary("zdvtokenclient");
	}
	

	/**
	 * The library must be loaded first, or the native call fails with UnsatisfiedLinkError.
	 */
	@Override
	public void initialize() {
		loadNativeLibrary();
		initZDVTokenObject();
	}
	
	/**
	 * Only BINDSUCCESS counts as available; otherwise the state's message is shown with code 0.
	 */
	public boolean checkAvailable(ResultCallback result) {
		VTOKENSTATE state = queryState();
		boolean available = VTOKENSTATE.BINDSUCCESS == state;
		if (!available) {
			String message = getStateMessage(state);
			result.showMessage(0, message);
		}
		return available;
	}

	/*
	 * 查询vtoken状态
	 */
	public VTOKENSTATE queryState() {

		VTOKENSTATE retEnum = VTOKENSTATE.UNSUPPORT;

		// supported gates every bind attempt; when it is false the state is UNSUPPORT and nothing
		// is bound.
		if (supported) {
			if (bindTokenService()) {
				Logger3.verbose("vtokenCurrentState bindTokenService ok");
				retEnum = VTOKENSTATE.BINDSUCCESS;
			} else {
				Logger3.verbose("vtokenCurrentState bindTokenService error");
				retEnum = VTOKENSTATE.BINDFAIL;
			}
		} else {
			retEnum = VTOKENSTATE.UNSUPPORT;
		}

		return retEnum;
	}

	public String getStateMessage(VTOKENSTATE vtokenState) {
		String errorMsg = "";

		// UNSUPPORT gives different messages depending on whether the middleware app is installed;
		// BINDSUCCESS falls to default and gives an empty string.
		switch (vtokenState) {
		case UNSUPPORT: {
			if (isPackageInstalled(context, "com.fri.zdtoken"))
				errorMsg = "请启动安全中间件应用，并重启本客户端!";
			else
				errorMsg = "未安装安全中间件应用，不能使用BeijingSonicom.vtoken加密设备！";
			break;
		}
		case BINDFAIL: {
			errorMsg = "请查看安全中间件应用是否正常运行！";
			break;
		}
		default: {

		}
		}

		return errorMsg;
	}

	private boolean isPackageInstalled(Context context, String packageName) {

		if (packageName == null || "".equals(packageName))
			return false;

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(packageName, 0);

			if (appInfo == null) {
				return false;
			} else {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


}
