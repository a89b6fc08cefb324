/*
 * Holds one proxy's name, server address, port and options, and runs a fixed chain of pre-start
 * checks that report progress and failure through TunnelStatus listeners.
 */
package com.brabevia.sdk;

import android.content.Context;

import com.brabevia.sdk.core.TunnelStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.Checker;
import unnamed.ConfigDownloadChecker;
import unnamed.LocalPortChecker;
import unnamed.TfCardChecker;

/**
 * 应用层描述单个proxy的信息与访问控制要求
 */

public class ProxyProfile implements Serializable, Cloneable {

	private static final long serialVersionUID = 2029503571299344551L;

	/**
	 * 当前代理模式名称
	 */
	public String mName;

	/**
	 * 服务器地址
	 */
	public String mServerIp;
	/**
	 * 服务器端口
	 */
	public String mServerPort;
	/**
	 * 其他配置选项
	 */
	public Map<String, String> mOption;
	

	private List<Checker> preCheckers = new ArrayList<Checker>();

	public ProxyProfile(String profileName) {
		mName = profileName;
	}

	/**
	 * 依次执行预检查，任一检查失败则通知状态并返回1，全部通过返回0
	 */
	public int checkProfile(Context context) {
		// The list is rebuilt on every call, so repeated calls don't pile up duplicate checkers;
		// the order is TF card, config download, then local port.
		preCheckers.clear();
		preCheckers.add(TfCardChecker.getInstance());
		preCheckers.add(ConfigDownloadChecker.getInstance());
		preCheckers.add(LocalPortChecker.getInstance());

		for (Checker checker : preCheckers) {
			TunnelStatus.notifyListeners(
					TunnelStatus.EVENT_STATUS.EVENT_STARTSERVICE_INPROC,
					checker.getDetail() + " ...");
			// Only a return of exactly 1 counts as failure; it stops the chain, so the later
			// checkers never run.
			if (1 == checker.check(context)) {
				// failed...
				
				TunnelStatus.notifyListeners(
						TunnelStatus.EVENT_STATUS.EVENT_STARTSERVICE_FAILURE,
						checker.getResult());
				return 1;
			}
		}
		return 0;
	}

	public String getName() {
		return (mName == null) ? "No profile name" : mName;
	}

}
