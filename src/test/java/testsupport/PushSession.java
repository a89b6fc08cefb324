package testsupport;

import android.app.Application;
import android.content.Intent;

import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.service.PushMessageHandleService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.AppPreferences;
import unnamed.UuidGenerator;

/**
 * Pushes as the app receives them: zhangsan logged in on this device, messages delivered through
 * the push client to the app's receiver and handled by the service it starts.
 */
public final class PushSession {

    private PushSession() {
    }

    /** The device's key for its stored secrets is made before the first login (LoginFragmentTwo.loginWithAccount). */
    public static LoginResponse bindAndLogin(TestServer rule) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (AppPreferences.getString(app, "uuid").isEmpty()) {
            AppPreferences.putString(app, "uuid", UuidGenerator.generate());
        }
        return LoggedInUser.login(rule.server, "zhangsan", "Zs@123456");
    }

    /**
     * Delivers a pushed message through the push client to the app's receiver, runs the service
     * the receiver starts with it, and gives the activity that this started (null when none).
     */
    public static Intent deliverPush(String message) {
        Application app = RuntimeEnvironment.getApplication();
        if (!JPushInterface.deliverMessage(app, message, null)) {
            throw new AssertionError("push is stopped");
        }
        ShadowLooper.idleMainLooper();
        return handle(nextPushService());
    }

    /**
     * Pushes travel from the server to the push client (the setting jpush.server, cleared by
     * TestServer): waits until the client has fetched one and the receiver handed it on, runs the
     * service it started and gives the activity that this started (null when none).
     */
    public static Intent receivePush(TestServer rule) throws Exception {
        System.setProperty("jpush.server", rule.server.getBaseUrl());
        final Intent[] service = new Intent[1];
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                service[0] = nextPushService();
                return service[0] != null;
            }
        });
        return handle(service[0]);
    }

    private static Intent nextPushService() {
        ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent serviceIntent;
        do {
            serviceIntent = shadowApp.getNextStartedService();
        } while (serviceIntent != null && serviceIntent.getStringExtra("message") == null);
        return serviceIntent;
    }

    private static Intent handle(Intent serviceIntent) {
        if (serviceIntent == null) {
            return null;
        }
        Robolectric.buildService(PushMessageHandleService.class, serviceIntent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Another phone (deviceId, pushRegistrationId) logs in as zhangsan over HTTP: it asks to be
     * trusted, this device (logged in as zhangsan) accepts over HTTP, then it logs in. Gives its
     * access token.
     */
    public static String otherPhoneLogsIn(TestServer rule, String deviceId, String pushRegistrationId) throws Exception {
        FormBody.Builder phone = new FormBody.Builder().add("username", "zhangsan").add("password", "Zs@123456")
                .add("deviceId", deviceId).add("deviceName", "Pixel 9").add("type", "ANDROID")
                .add("pushRegistrationId", pushRegistrationId);
        String uuid = new JSONObject(post(rule, "/api/enterprise/mobile/device/apply", null, phone.build()))
                .getString("deviceAuthorizationUuid");
        // this device takes the 1102 push off the push service and answers it
        get(rule, "/jpush/messages?registrationId=" + JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));
        post(rule, "/api/enterprise/mobile/device/authorization/confirm",
                AccessTokenDto.getAccessTokenDto(RuntimeEnvironment.getApplication()).accessToken,
                new FormBody.Builder().add("deviceAuthorizationUuid", uuid).add("result", "true").build());
        return new JSONObject(post(rule, "/api/enterprise/mobile/login", null, phone.build()))
                .getJSONObject("accessTokenDto").getString("accessToken");
    }

    /** A GET over HTTP, as a web page or another device sends it; gives the answer's body. */
    public static String get(TestServer rule, String pathAndQuery) throws Exception {
        Request request = new Request.Builder().url(rule.server.getBaseUrl() + pathAndQuery).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** A request over HTTP, as another device or the company's web page sends it; gives the answer's body. */
    public static String post(TestServer rule, String path, String token, FormBody form) throws Exception {
        Request.Builder request = new Request.Builder().url(rule.server.getBaseUrl() + path).post(form);
        if (token != null) {
            request.header("Authorization", "bearer " + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The last message the server pushed to this device. */
    public static String lastPushToThisDevice(TestServer rule) {
        List<String> pushes = rule.server.pushesTo(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));
        if (pushes.isEmpty()) {
            throw new AssertionError("nothing pushed to this device");
        }
        return pushes.get(pushes.size() - 1);
    }
}
