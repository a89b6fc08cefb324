/*
 * Sets up the process: the security provider, JPush, location, the Picasso image client and the
 * saved server address. It keeps the static instance that static helpers and listeners rely on, so
 * getAppContext fails with a null pointer before onCreate. It also tracks registered activities so
 * that all can be finished or the topmost live one found.
 */
package com.meltera.enterprisetwo.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.service.LocationService;
import com.meltera.sp.jce.TopCAProvider;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import cn.jpush.android.api.JPushInterface;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.HeaderInterceptor;
import unnamed.HttpUrlPrefs;

public class MelteRaApplication extends Application {
    /**
     * Set first in onCreate; getAppContext, initPicasso, the location listener and
     * TokenInterceptor all dereference it.
     */
    private static MelteRaApplication instance;
    /**
     * Created once and kept, so later initPicasso calls only swap its socket factory.
     */
    private static OkHttpClient picassoClient;
    /**
     * Registration order, oldest first; an entry stays until finishActivity or finishAllActivities
     * removes it.
     */
    private final List<Activity> activities = new ArrayList<>();
    public LocationService locationService;

    /**
     * 定位结果保存到偏好设置, 证书登录时上报
     */
    public static BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The listener is static and may run before onCreate has set instance, so it returns
            // early then.
            if (location == null || instance == null) {
                return;
            }
            // The preference keys are written as they stand; whatever reads the location must use
            // the same names.
            AppPreferences.putString(instance, "lontitude", String.valueOf(location.getLongitude()));
            AppPreferences.putString(instance, "latitude", String.valueOf(location.getLatitude()));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initPicasso, which passes instance to HeaderInterceptor and
        // Picasso.Builder.
        instance = this;
        // CertFileUtils2 读取 PKCS12 时按名称使用 "TopCA"
        Security.addProvider(TopCAProvider.getInstance());
        JPushInterface.init(this);
        locationService = new LocationService(getApplicationContext());
        initPicasso();
        // 进程重启后恢复绑定时保存的服务器地址
        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(this));
    }

    public static MelteRaApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /**
     * 图片加载使用客户端证书 (已安装时); 证书变化后再次调用即可
     */
    public static void initPicasso() {
        // A new factory is built on every call, so a newly installed or changed client certificate
        // is picked up.
        SSLSocketFactory sslSocketFactory = new HeaderInterceptor().createSocketFactory(instance);
        if (picassoClient == null) {
            picassoClient = new OkHttpClient();
            picassoClient.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            try {
                Picasso.setSingletonInstance(new Picasso.Builder(instance).downloader(new OkHttpDownloader(picassoClient)).build());
            } catch (IllegalStateException e) {
                // Picasso.with() 已创建过单例
            }
        }
        // Runs on every call, the first included, so the shared client always has the latest
        // factory.
        picassoClient.setSslSocketFactory(sslSocketFactory);
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    public void finishAllActivities() {
        // Loops over a copy, so the list can change during the loop without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public Activity getTopActivity() {
        // Searches from the newest entry and skips entries already finishing; gives null when none
        // are left.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * 请求头加入当前用户的 access token
     */
    public static class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The token is read for each request, so a refreshed token applies to the next call;
            // without a token the request is sent unchanged.
            String accessToken = AccessTokenDto.getAccessTokenDto(instance).accessToken;
            Request request = chain.request();
            if (accessToken != null) {
                request = request.newBuilder().header("Authorization", "bearer " + accessToken).build();
            }
            return chain.proceed(request);
        }
    }
}
