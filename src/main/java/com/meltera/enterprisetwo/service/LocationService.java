/*
 * Wraps a Baidu LocationClient: the constructor creates it with the cached default options,
 * callers register listeners and may replace the options, then start and stop it. Creation, start
 * and stop are serialized on a per-instance lock, and the isStarted checks make repeated start or
 * stop calls do nothing.
 */
package com.meltera.enterprisetwo.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {
    private LocationClient locationClient = null;
    private LocationClientOption option, defaultOption;
    /**
     * The lock belongs to each instance, so it only orders calls made on the same LocationService.
     */
    private Object lock = new Object();

    public LocationService(Context context) {
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                locationClient.setLocOption(getDefaultOption());
            }
        }
    }

    /**
     * 注册
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        // Returns false and registers nothing when the listener is null.
        boolean isSuccess = false;
        if (listener != null) {
            locationClient.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 设置
     */
    public boolean setOption(LocationClientOption mOption) {
        boolean isSuccess = false;
        if (mOption != null) {
            // A running client is stopped before the new option is applied, and it is not
            // restarted, so the caller must call start again.
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            option = mOption;
            locationClient.setLocOption(option);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 获取默认配置
     */
    public LocationClientOption getDefaultOption() {
        // Built on first call and cached, so later calls return the same object.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.setCoorType("bd09ll");
            // Scan span in milliseconds: 1000 * 60 is one request per minute, with coordinates in
            // bd09ll.
            defaultOption.setScanSpan(1000 * 60);
            defaultOption.setIsNeedAddress(true);
            defaultOption.setIsNeedLocationDescribe(true);
            defaultOption.setNeedDeviceDirect(false);
            defaultOption.setLocationNotify(false);
            defaultOption.setIgnoreKillProcess(true);
            defaultOption.setIsNeedLocationDescribe(true);
            defaultOption.setIsNeedLocationPoiList(true);
            defaultOption.SetIgnoreCacheException(false);
            defaultOption.setIsNeedAltitude(false);
        }
        return defaultOption;
    }

    /**
     * 启动
     */
    public void start() {
        synchronized (lock) {
            if (locationClient != null && !locationClient.isStarted()) {
                locationClient.start();
            }
        }
    }

    /**
     * 停止
     */
    public void stop() {
        synchronized (lock) {
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }
}
