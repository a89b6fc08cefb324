/*
 * Tests that EnterpriseSettingInfoLoader overwrites the stored real-name setting with the
 * company's. Setup binds to the test server and stores the setting as enabled with no access
 * token. After a login through the login URL the loader turns the setting off, while without a
 * login the stored value stays enabled. Both outcomes are read from preferences by polling,
 * because the loader answers asynchronously.
 */
package com.meltera.enterprisetwo.activity.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.net.response.EnterpriseSettingInfoResponse;
import com.meltera.enterprisetwo.net.response.LoginResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import testsupport.TestServer;
import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.HttpUrlPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EnterpriseSettingInfoLoaderTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Bound to the seed company (real-name check off) with a real-name setting left from before. */
    @Before
    public void boundWithStaleSetting() {
        String host = server.server.getBaseUrl();
        ScanData data = new ScanData();
        data.enterpriseHost = host;
        data.enterpriseId = "xinghe";
        AppPrefs.saveScanData(app, data);
        HttpUrlPrefs.setHttpUrl(app, host);
        ApiConfig.setEnterpriseName(host);
        // The stored flag starts as true, so a change to false can only come from the loader.
        EnterpriseSettingInfoResponse stale = new EnterpriseSettingInfoResponse();
        stale.setEnableRealName(true);
        AppPreferences.storeEnableRealName(app, stale);
        // Removing the tokens makes the second test run without a login.
        AccessTokenDto.deleteAccessTokenDtoInfo(app);
    }

    private void logIn() throws Exception {
        String body = "{\"username\":\"zhangsan\",\"password\":\"Zs@123456\",\"enterpriseId\":\"xinghe\"}";
        Request login = new Request.Builder().url(ApiConfig.loginUrl)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(login).execute()) {
            LoginResponse answer = new Gson().fromJson(response.body().string(), LoginResponse.class);
            // Parses the login reply with Gson and keeps only its token part.
            AccessTokenDto.storeAccessTokenDtoInfo(app, answer.accessTokenDto);
        }
    }

    /** Loads for up to ~3 s, long enough for the stand-in on this machine to answer. */
    private boolean loadRealNameSetting() throws Exception {
        new EnterpriseSettingInfoLoader(app).loadSettingInfo();
        long end = System.currentTimeMillis() + 3000;
        // Loops while the flag is still true, idling the main looper every 20 ms; it stops early
        // only when the flag turns false, so a run where nothing changes always takes the full 3
        // s.
        while (AppPreferences.loadEnableRealName(app).isEnableRealName() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return AppPreferences.loadEnableRealName(app).isEnableRealName();
    }

    @Test
    public void theCompanysSettingReplacesTheStoredOne() throws Exception {
        logIn();
        assertFalse(loadRealNameSetting());
    }

    @Test
    public void aRefusedRequestLeavesTheStoredSetting() throws Exception {
        // Without a login the flag stays true, so this test waits out the whole deadline before
        // asserting.
        assertTrue(loadRealNameSetting());
    }
}
