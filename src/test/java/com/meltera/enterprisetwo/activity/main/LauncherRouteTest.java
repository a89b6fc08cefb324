/*
 * Checks where the launcher entry sends the user for each stored state: guide not yet seen, guide
 * seen but device unbound, bound but logged out, and logged in. launch resolves the launcher
 * activity through the package manager instead of naming it. It then creates that activity and, as
 * the system would, either destroys it when it finished in onCreate or carries it on to visible.
 * guideSeen and loginStatus write the stored values these routes depend on, and nextStarted reads
 * the next activity started from the application. A final test walks the guide's last page to the
 * binding screen.
 */
package com.meltera.enterprisetwo.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.GuideActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;
import unnamed.DeviceIdUtils;
import unnamed.SplashStore;

/**
 * The launcher's routes, from the MAIN/LAUNCHER intent as the home screen sends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LauncherRouteTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Like the system: an activity that finishes in onCreate is destroyed without being shown.
     */
    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        // setPackage limits resolution to this app, so resolveActivity returns the app's own
        // MAIN/LAUNCHER activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        // The class is only known as a name string, hence the unchecked cast; only create runs at
        // first, so the finishing state can be inspected.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.activityInfo.name), main).create();
        // A routing launcher finishes during onCreate and is destroyed at once; any other launcher
        // goes through start, postCreate, resume and visible, the way a shown screen does.
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    private String nextStarted() {
        // Activities started from any screen are read from the application's shadow queue; null
        // means nothing was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void guideSeen() {
        // Stores the current version code as the seen guide page;
        // guideLastPageGoesToBindingOnFreshInstall expects the guide to store the same value.
        SplashStore.setGuidePage(app, DeviceIdUtils.getVersionCode(app));
    }

    private void loginStatus(boolean loggedIn) {
        AppPreferences.putBoolean(app, "islogin_status", loggedIn);
    }

    @Test
    public void firstRunShowsGuide() throws Exception {
        loginStatus(false);
        // With neither the guide mark nor a binding, the launcher finishes and starts
        // GuideActivity.
        assertTrue(launch().isFinishing());
        assertEquals(GuideActivity.class.getName(), nextStarted());
    }

    @Test
    public void guideSeenButUnboundShowsBinding() throws Exception {
        loginStatus(false);
        guideSeen();
        assertTrue(launch().isFinishing());
        assertEquals(BindDeviceActivity.class.getName(), nextStarted());
    }

    @Test
    public void boundButLoggedOutShowsLogin() throws Exception {
        loginStatus(false);
        // Binding to the server without logging in routes to AccountActivity.
        LoggedInUser.bind(server.server, app);
        assertTrue(launch().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInStaysOnMainTabs() throws Exception {
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        Activity main = launch();
        // Fifty rounds of idling with 20 ms sleeps give about a second for replies to arrive and
        // run on the main looper before the checks.
        for (int i = 0; i < 50; i++) { // the screen's requests are answered meanwhile
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(main.isFinishing());
        assertNull(nextStarted());
        ViewPager pager = (ViewPager) main.findViewById(R.id.main2_vp);
        // The main pager has three pages; rb_otp selects index 1 and rb_setting selects index 2.
        assertEquals(3, pager.getAdapter().getCount());
        ((RadioButton) main.findViewById(R.id.rb_otp)).performClick();
        assertEquals(1, pager.getCurrentItem());
        ((RadioButton) main.findViewById(R.id.rb_setting)).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void guideLastPageGoesToBindingOnFreshInstall() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide_bg);
        // Index 3 is the page holding img_goon; clicking it must start binding and store the
        // current version code as the seen guide page.
        pager.setCurrentItem(3);
        pager.findViewById(R.id.img_goon).performClick();
        assertEquals(BindDeviceActivity.class.getName(), nextStarted());
        assertEquals(DeviceIdUtils.getVersionCode(app), SplashStore.getGuidePage(app));
    }
}
