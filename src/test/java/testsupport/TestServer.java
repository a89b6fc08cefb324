package testsupport;

import identityserver.IdentityServer;
import unnamed.VolleyProvider;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the identity-server stand-in on a free port of this machine for one test, and gives the
 * native-library stand-in (utils/JzytJin) its settings: the app's password key and the key of the
 * seed company's QR authKey (stubs/identityserver/SeedData). The phone has an IMEI, read as a
 * phone that granted READ_PHONE_STATE reads it (DeviceInfoUtils.getDeviceId).
 */
public class TestServer extends ExternalResource {
    public static final String APP_KEY = "test-app-key";
    public static final String IMEI = "860000000000011";
    public IdentityServer server;

    @Override
    protected void before() throws Throwable {
        // ButterKnife's click debouncing is one static switch, turned back on by a posted runnable:
        // a test that ends right after a click would leave it off for every later test in the JVM.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // EventBus's main-thread poster is one static object too: a main-thread event left queued when a
        // test ends (Robolectric drops the looper's queue) marks it busy, so no later one is delivered.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        giveImei(IMEI);
        System.setProperty("jzyt.app.key", APP_KEY);
        System.setProperty("jzyt.value.Xh7Qm2Ka", "xinghe-company-qr-key");
        server = IdentityServer.start(0);
        // the VPN-bound enterprise built into the binding screen points at this machine too
        System.setProperty("garsadex.enterprise.host", server.getBaseUrl());
        // and so does the demo server of the login and binding screens' demo links
        System.setProperty("demo.login.url", server.getBaseUrl());
    }

    /** The host's part: the phone's IMEI, with the permission to read it granted. */
    public static void giveImei(String imei) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    @Override
    protected void after() {
        // pushes from this server stop (PushSession.receivePush)
        System.clearProperty("jpush.server");
        // The request queue outlives the test: an answer still on its way would reach the next test.
        VolleyProvider.getQueue(RuntimeEnvironment.getApplication()).cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        server.stop();
    }
}
