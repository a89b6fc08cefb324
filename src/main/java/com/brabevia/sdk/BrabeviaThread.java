/*
 * Reads the tunnel and policy configuration files and a stored pin on a background thread, then
 * hands them, the main configuration path and an app list string to ServiceCtrl.Wrapper to start
 * the tunnel. If any read fails, the error is logged and the thread ends without calling Wrapper.
 * stopTunnel stops the service through ServiceCtrl and can be called from any thread.
 */
package com.brabevia.sdk;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.IniStore;
import unnamed.Logger3;

public class BrabeviaThread extends Thread {

	private Context context;

	public BrabeviaThread(Context context) {

		this.context = context;
	}

	/**
	 * Reads the whole file with the platform default charset in 1024-character chunks; a missing
	 * file throws FileNotFoundException, which run catches.
	 */
	private String readFile(String strFile) throws IOException {
		InputStreamReader isr = new InputStreamReader(new FileInputStream(strFile));
		StringBuffer sb = new StringBuffer();
		char[] buffer = new char[1024];
		int len;
		while ((len = isr.read(buffer, 0, buffer.length)) != -1) {
			sb.append(buffer, 0, len);
		}
		isr.close();
		return sb.toString();
	}

	@Override
	public void run() {

		try {
			// user tunnel, policy, pin, config_path and applist
			String user_tunnel = Settings.getFilePath(Settings.PATH.P_SSL_TUNNEL, context);
			String user_policy = Settings.getFilePath(Settings.PATH.P_SSL_POLICY, context);
			String user_pin = IniStore.getInstance(context).get("pin");

			Logger3.verbose(" - thread start()");
			String config_tunnel = readFile(user_tunnel);
			String config_policy = readFile(user_policy);
			String config_pin = user_pin;
			String config_files_path = Settings.getFilePath(Settings.PATH.P_SSL_CONF, context);
			String applist_str = "testString";

			ServiceCtrl.Wrapper(config_tunnel, config_policy, config_pin, config_files_path, applist_str);
		} catch (Exception e) {
			Logger3.error("Read tunnel&policy fail: " + e.toString());
			return;
		}

	}

	public void stopTunnel() {
		Logger3.verbose(" - thread stop()");
		ServiceCtrl.Stop();
	}
}
