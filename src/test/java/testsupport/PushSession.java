package testsupport;

import android.app.Application;
import android.content.Intent;

import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.service.PushMessageHandleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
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
            AppPreferences.putString2(app, "uuid", UuidGenerator.generate());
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
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        Intent serviceIntent;
        do {
            serviceIntent = shadowApp.getNextStartedService();
        } while (serviceIntent != null && serviceIntent.getStringExtra("message") == null);
        if (serviceIntent == null) {
            return null;
        }
        Robolectric.buildService(PushMessageHandleService.class, serviceIntent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return shadowApp.getNextStartedActivity();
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
