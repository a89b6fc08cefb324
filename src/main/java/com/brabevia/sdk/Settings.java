/*
 * Maps each PATH constant to an absolute file path inside the app's private files directory,
 * except the stun SDK ini, which lives under the application data directory.
 */
package com.brabevia.sdk;

import android.content.Context;

public class Settings {
	public static enum PATH {
		P_SSL_CONF, P_SSL_TUNNEL, P_SSL_POLICY, P_SSL_PROP, P_SSL_PID, P_APPS_FILE, P_PROXY_LOG, P_STUN_SDK_INI
	}

	public static String getFilePath(PATH path, Context context) {
		switch (path) {

		case P_SSL_CONF:
			return context.getFilesDir().getAbsolutePath() + "/SSL2.conf";
		case P_SSL_TUNNEL:
			return context.getFilesDir().getAbsolutePath() + "/SSL2.conf.tunnel";
		case P_SSL_POLICY:
			return context.getFilesDir().getAbsolutePath() + "/SSL2.conf.policy";
		case P_SSL_PROP:
			return context.getFilesDir().getAbsolutePath() + "/SSL2.conf.properties";
		case P_SSL_PID:
			return context.getFilesDir().getAbsolutePath() + "/brabevia.pid";

		case P_APPS_FILE:
			return context.getFilesDir().getAbsolutePath() + "/apps";
		case P_PROXY_LOG:
			return context.getFilesDir().getAbsolutePath() + "/proxy_log.txt";
		case P_STUN_SDK_INI:
			// Built from the data directory plus an assets subfolder, not from getFilesDir like
			// the other cases.
			return context.getApplicationInfo().dataDir + "/assets/stunsdk.ini";
		}
		return null;
	}
}
