package com.meltera.enterprisetwo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import identityserver.IdentityServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestServer;

/**
 * The start command (README): plays the host's part and no more. It starts the identity-server
 * stand-in on this machine, launches the app from the MAIN/LAUNCHER intent as the home screen
 * does, starts each activity the app asks for, prints the screen reached and follows one step the
 * user would take. -Dstart.port=N picks the server's port, -Dstart.loggedIn=true first binds the
 * device and logs in as zhangsan through the app's own screens, then a web application asks for a
 * confirmation, which reaches the phone by push. The phone has an IMEI and its push client fetches
 * from the server (the setting jpush.server); the services the app starts are run.
 * -Dstart.newVersion=V publishes a newer version V on the stand-in, which the app's update check
 * then offers.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> front;

    /** What the run prints; the app's own logs go to target/start-app.log. */
    private final PrintStream out = System.out;

    @Test
    public void start() throws Exception {
        PrintStream log = new PrintStream(new FileOutputStream("target/start-app.log"), true, "UTF-8");
        System.setOut(log);
        System.setErr(log);
        System.setProperty("jzyt.app.key", TestServer.APP_KEY);
        System.setProperty("jzyt.value.Xh7Qm2Ka", "xinghe-company-qr-key");
        IdentityServer server = IdentityServer.start(Integer.getInteger("start.port", 0));
        // the demo links' server is the stand-in too
        System.setProperty("demo.login.url", server.getBaseUrl());
        out.println("== identity server stand-in at " + server.getBaseUrl());
        System.setProperty("jpush.server", server.getBaseUrl());
        TestServer.giveImei(TestServer.IMEI);
        // and a SIM card: the certificate download at login sends its subscriber id
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        if (System.getProperty("start.newVersion") != null) {
            // the build's package of the app stands for the newer version's APK
            server.publishVersion(System.getProperty("start.newVersion"), new File("target/android/resources.ap_"));
            out.println("== version " + System.getProperty("start.newVersion") + " published on the stand-in");
        }
        try {
            launch();
            show();
            // the user reads the guide to its last page and taps its button
            goOnFromGuide();
            show();
            if (Boolean.getBoolean("start.loggedIn")) {
                bind(server.bindingQrText());
                show();
                logIn("zhangsan", "Zs@123456");
                show();
                out.println("== user: leaves the app and starts it again from the launcher");
                front.pause().stop().destroy();
                front = null;
                launch();
                show();
                out.println("== user: taps the OTP tab");
                front.get().findViewById(R.id.rb_otp).performClick();
                show();
                out.println("== a web application asks zhangsan to confirm a login; the server pushes it");
                server.requestTwoFactor("zhangsan", "企业邮箱");
                waitForNextScreen(5000);
                show();
            }
        } finally {
            System.clearProperty("jpush.server");
            server.stop();
            System.setOut(out);
            System.setErr(out);
        }
    }

    /** The home screen's tap on the app's icon. */
    private void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);
    }

    /**
     * Starts an activity as the system would: the one in front is paused, the new one created; one
     * that finishes in onCreate is destroyed unshown, else it is resumed and the old one stopped
     * (and destroyed when it has finished).
     */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        out.println("-> " + intent.getComponent().getShortClassName());
        if (front != null) {
            front.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
            if (front != null && shadowOf(app).peekNextStartedActivity() == null) {
                front.resume();
            }
        } else {
            controller.start().postCreate(null).resume().visible();
            if (front != null) {
                front.stop();
                if (front.get().isFinishing()) {
                    front.destroy();
                }
            }
            front = controller;
        }
        follow();
    }

    /** Runs the services the app started, then starts whatever it asked for, until a screen stays. */
    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            if (service.getComponent() != null) {
                Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
                        .create().startCommand(0, 1);
            }
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(next);
        }
    }

    /** Idles the main thread until the app starts another screen or the time runs out. */
    private void waitForNextScreen(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(app).peekNextStartedActivity() != null || shadowOf(app).peekNextStartedService() != null) {
                break;
            }
            Thread.sleep(20);
        }
        follow();
    }

    private void goOnFromGuide() throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) front.get().findViewById(R.id.vp_guide_bg);
        if (pager == null) {
            return;
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        out.println("== user: taps the button on the guide's last page");
        pager.findViewById(R.id.img_goon).performClick();
        waitForNextScreen(1000);
    }

    /** The user taps "scan", grants the camera, and the camera reads the company's QR code. */
    private void bind(String qrText) throws Exception {
        out.println("== user: taps the scan button and scans the company's QR code");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        front.get().findViewById(R.id.first_login_btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(front.get()).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity(); // the camera screen: the host's part, not started here
        shadowOf(front.get()).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_SCAN", qrText));
        waitForNextScreen(10000);
    }

    private void logIn(String username, String password) throws Exception {
        out.println("== user: types " + username + " and the password, taps login");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) front.get().findViewById(R.id.login_et_account)).setText(username);
        ((EditText) front.get().findViewById(R.id.login_et_password)).setText(password);
        front.get().findViewById(R.id.tv_account_psw_login).performClick();
        waitForNextScreen(10000);
    }

    /** Prints the screen in front: its class and the texts the user can see. */
    private void show() {
        // the system draws frames meanwhile, which runs the screens' scroll animations
        View decor = front.get().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            decor.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
        out.println("== screen: " + front.get().getClass().getSimpleName());
        texts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("== dialog over it:");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private void texts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                out.println("   [" + view.getClass().getSimpleName() + "] " + shown.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }
}
