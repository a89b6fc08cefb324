/*
 * Tests the version screen, which shows the client version and a server version fetched after
 * login. It also tests update checking, which either toasts that the client is current or shows an
 * update dialog. ServerData.set changes the server's version reply between steps, so one test can
 * see both a newer and a forced version. checkForUpdate tells the two outcomes apart by comparing
 * the latest dialog before and after the click.
 */
package com.meltera.enterprisetwo.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.service.DownFileService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.ServerData;
import testsupport.TestServer;
import unnamed.AppPreferences;

/** Client and server versions, and checking for an update (the app is 2.4.0). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VersionInfoActivityTest {

    @Rule
    public TestServer testServer = new TestServer();

    /**
     * Waits until the server version view is visible, which happens once the server's version
     * reply has been applied.
     */
    private VersionInfoActivity start() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        final VersionInfoActivity activity = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.tv_server_version).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    private static Dialog checkForUpdate(VersionInfoActivity activity) throws Exception {
        // The previous dialog is kept for comparison, and toasts are reset so an earlier toast
        // cannot satisfy the poll.
        final Dialog before = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        activity.findViewById(R.id.tv_check_new_version).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before || ShadowToast.getLatestToast() != null;
            }
        });
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null when no new dialog appeared, meaning the click only showed a toast.
        return latest == before ? null : latest;
    }

    @Test
    public void showsBothVersionsAndSaysWhenUpToDate() throws Exception {
        VersionInfoActivity activity = start();
        assertTrue(((TextView) activity.findViewById(R.id.tv_version)).getText().toString().endsWith("2.4.0"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_server_version)).getText().toString().endsWith("3.2.0"));

        // By default the server offers no newer client version, so only the up-to-date toast
        // appears.
        assertNull(checkForUpdate(activity));
        assertEquals(activity.getString(R.string.is_new_apk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionIsOfferedAndAForcedOneIsRemembered() throws Exception {
        // 2.5.0 is newer than the client's 2.4.0, so the next check offers an update.
        ServerData.set(testServer.server, "version", "newVersion", "2.5.0");
        VersionInfoActivity activity = start();
        Dialog offer = checkForUpdate(activity);
        assertEquals("修复已知问题",
                ((TextView) offer.findViewById(R.id.tv_dialog_update_app_version_content)).getText().toString());
        // A plain offer does not set forceApkVersion; only a forced update stores it.
        assertEquals("", AppPreferences.getString(activity, "forceApkVersion"));
        offer.dismiss();

        // With forceUpdate set, the dialog is shown and the offered version 2.5.0 is saved as
        // forceApkVersion.
        ServerData.set(testServer.server, "version", "forceUpdate", true);
        Dialog forced = checkForUpdate(activity);
        assertTrue(forced.isShowing());
        assertEquals("2.5.0", AppPreferences.getString(activity, "forceApkVersion"));
    }

    /** A version published to the server: offered, its APK downloaded from the server, then handed to the installer. */
    @Test
    public void aPublishedVersionIsDownloadedAndInstalled() throws Exception {
        // A temporary APK with known content is published so that the server's update reply points
        // at it.
        File apk = File.createTempFile("published", ".apk");
        Files.write(apk.toPath(), "APK of 2.5.0".getBytes(StandardCharsets.UTF_8));
        testServer.server.publishVersion("2.5.0", apk);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        final VersionInfoActivity activity = start();
        // The dialog's update button starts DownFileService; Robolectric only records that start,
        // so the service is built and started by hand with the recorded intent.
        checkForUpdate(activity).findViewById(R.id.tv_update_app_version_dialog).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownFileService.class, download).create().startCommand(0, 1);
        // Polls until the download is written and the installer activity has been started.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved as the app's name plus .apk under an IDaaS folder in external
        // storage, and its bytes must match the published file.
        File downloaded = new File(Environment.getExternalStorageDirectory(), "IDaaS/" + activity.getString(R.string.app_name) + ".apk");
        assertEquals("APK of 2.5.0", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }
}
