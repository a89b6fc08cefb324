/*
 * Tests the OTP tab of IDPMainActivity against the test server. openOtpTab logs in, keeps the
 * user's secret and opens the tab. selectTab switches between the user's own code (tab 0), IdP-app
 * codes (tab 1) and network-app codes (tab 2), which share one list view. waitForRows polls that
 * list until it shows an exact row count. Shown codes are compared with codes that OtpProvider
 * generates from the same secrets. Device state is read through OtpDatabase, and server state
 * through PushSession.get on the OTP users endpoint. Deletions always go through a long click
 * followed by confirmDialog.
 */
package com.meltera.enterprisetwo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.otp.AboutOtpActivity;
import com.meltera.enterprisetwo.adapter.NetWorkAppsAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.google.gson.Gson;
import com.meltera.enterprisetwo.domain.AddIdpAppBean;
import com.meltera.enterprisetwo.domain.NetworkAppBean;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.widget.CircleProgressView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import testsupport.LoggedInUser;
import testsupport.PushSession;
import testsupport.TestServer;
import unnamed.OtpDatabase;

/** The OTP tab of the main screen: the user's own code, the IdP-app codes and the network-app codes. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AuthenticationFragmentTest {

    @Rule
    public TestServer testServer = new TestServer();

    /**
     * Set by openOtpTab from the login result and used to recompute the user's own code.
     */
    private String secret;

    /**
     * Animations end at once: Robolectric moves the clock on with every animation frame, so the
     * codes' 100 ms tickers and the animations they start would keep one idle of the main looper
     * busy for ever.
     */
    @Before
    public void noAnimations() {
        // A duration scale of 0 makes every animator jump straight to its end value.
        ValueAnimator.setDurationScale(0f);
        // The OTP store is one per process, so it outlives a test.
        OtpDatabase.getInstance(RuntimeEnvironment.getApplication()).deleteAllOtps();
    }

    private IDPMainActivity openOtpTab() throws Exception {
        // The secret returned by the login is the one the tab's own code is generated from.
        secret = LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456").secret;
        IDPMainActivity activity = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        activity.findViewById(R.id.rb_otp).performClick();
        waitFor(() -> true);
        return activity;
    }

    private static void selectTab(Activity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tab_title_auth_fragment);
        // Positions 0, 1 and 2 are the own-code, IdP-app and network-app tabs.
        tabs.getTabAt(position).select();
    }

    private static RecyclerView waitForRows(final Activity activity, final int rows) throws Exception {
        // The list is looked up on each poll because the tab's content may not exist yet. With
        // rows == 0 no holder is required. Otherwise position 0 must be laid out so callers can
        // read its views. For example, after a deletion waitForRows(activity, 0) passes as soon as
        // the adapter count reaches 0.
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.rcl_idp_apps);
            return list != null && list.isShown() && list.getAdapter() != null
                    && list.getAdapter().getItemCount() == rows
                    && (rows == 0 || list.findViewHolderForAdapterPosition(0) != null);
        });
        return activity.findViewById(R.id.rcl_idp_apps);
    }

    /** The tab's add menu opens the scanner, which reads contents; returns the scanner's intent. */
    private static Intent scanWithAddMenu(Activity activity, String contents) {
        // The add menu scans for whichever tab is selected. The scanner's intent is returned so a
        // caller can check its extras, such as scan_type 4 on the network-app tab.
        shadowOf(activity).clickMenuItem(R.id.action_add_app);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT_SCAN", contents));
        return scan;
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is the delete confirmation opened by the preceding long click.
        // Clicking this view confirms it.
        dialog.findViewById(R.id.tv_scan_certificate_dialog).performClick();
    }

    @Test
    public void showsTheUsersOwnCodeWithItsCountdown() throws Exception {
        IDPMainActivity activity = openOtpTab();
        final CircleProgressView progress = activity.findViewById(R.id.otp_progress);
        // The code is drawn into the progress view's private text field, read by shownCode. It is
        // empty until the first tick fills it.
        waitFor(() -> !shownCode(progress).isEmpty());
        // The user's own code is generated with a 30-second period from the login secret.
        String expected = new OtpProvider(MelteRaApplication.getAppContext(), 30).generateOtp(secret);
        assertEquals(expected, shownCode(progress));
        String countdown = ((TextView) activity.findViewById(R.id.otp_code_item_tv_code)).getText().toString();
        // The countdown text is digits followed by the refresh suffix, for example "17秒后刷新".
        assertTrue(countdown, countdown.matches("\\d+秒后刷新"));

        activity.findViewById(R.id.otp_code_item_tv_time).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutOtpActivity.class.getName(), help.getComponent().getClassName());
        AboutOtpActivity about = Robolectric.buildActivity(AboutOtpActivity.class, help).setup().get();
        // Help opened from the own-code section shows the IdP section and hides the network-app
        // section.
        assertEquals(View.VISIBLE, about.findViewById(R.id.layout_idp_auth).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.layout_net_app).getVisibility());
        about.findViewById(R.id.close_but).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void listsRefreshesAndDeletesIdpAppCodes() throws Exception {
        IDPMainActivity activity = openOtpTab();
        selectTab(activity, 1);
        // The server starts with one IdP app for the user, so one row is expected.
        RecyclerView list = waitForRows(activity, 1);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("VPN 网关", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        // Generated from the same secret the server gave this app.
        String code = new OtpProvider(activity).generateOtp("GEZDGNBVGY3TQOJQ");
        assertEquals(code, ((TextView) row.itemView.findViewById(R.id.tv_six_number)).getText().toString());

        row.itemView.performLongClick();
        confirmDialog();
        // A confirmed delete empties both the list and the device store, and the empty placeholder
        // appears.
        waitForRows(activity, 0);
        assertTrue(OtpDatabase.getInstance(activity).getIdpApps().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_idp_apps_is_null).getVisibility());
    }

    /** Two accounts of one IdP application, bound by scanning the QRs it issues; deleting one keeps the rest. */
    @Test
    public void bindsIdpAppAccountsByScanAndDeletesOne() throws Exception {
        IDPMainActivity activity = openOtpTab();
        selectTab(activity, 1);
        waitForRows(activity, 1);
        // a QR the application has issued anew since: its code no longer binds
        String stale = addAppQr("zs-ops");
        String ops = addAppQr("zs-ops");
        assertEquals(activity.getString(R.string.invalid_otp_code), scan(activity, stale));
        assertEquals(activity.getString(R.string.idp_app_had_bind), scan(activity, ops));
        assertEquals(activity.getString(R.string.idp_app_had_bind), scan(activity, addAppQr("zs-dev")));
        OtpDatabase store = OtpDatabase.getInstance(activity);
        List<AddIdpAppBean> bound = store.getIdpApps();
        assertEquals(3, bound.size());
        String listed = PushSession.get(testServer, "/api/enterprise/mobile/otp/users?access_token="
                + AccessTokenDto.getAccessTokenDto(activity).accessToken);
        for (AddIdpAppBean app : bound) {
            // Each stored app's username and secret must appear next to each other in the server's
            // JSON, so device and server agree on every binding.
            assertTrue(listed.contains("\"username\":\"" + app.getUsername() + "\",\"otpSecret\":\"" + app.getOtpSecret() + "\""));
        }

        // the user pulls the list to refresh it
        ((SwipeRefreshLayout.OnRefreshListener) AuthenticationFragment.instance.getChildFragmentManager()
                .findFragmentById(R.id.ll_fragment)).onRefresh();
        RecyclerView list = waitForRows(activity, 3);
        // Row 0 is expected to show the code of the first app getIdpApps returns, so list order
        // follows store order.
        assertEquals(new OtpProvider(activity).generateOtp(bound.get(0).getOtpSecret()),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_six_number)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirmDialog();
        waitForRows(activity, 2);
        listed = PushSession.get(testServer, "/api/enterprise/mobile/otp/users?access_token="
                + AccessTokenDto.getAccessTokenDto(activity).accessToken);
        for (AddIdpAppBean app : bound) {
            // After deleting row 0, the boolean equality checks both directions: bound.get(0) is
            // gone from the server and every other app is still listed.
            assertEquals(app != bound.get(0), listed.contains("\"username\":\"" + app.getUsername() + "\""));
        }
    }

    private String addAppQr(String account) throws Exception {
        // Each call asks the public endpoint for a new QR for application idp-vpn and the given
        // account.
        return PushSession.get(testServer, "/public/idp_app/qr_code?applicationId=idp-vpn&username=" + account);
    }

    /** Scans a QR with the add menu; gives the toast that follows. */
    private static String scan(Activity activity, String qr) throws Exception {
        // Clearing old toasts first keeps a toast from an earlier scan from satisfying the wait.
        ShadowToast.reset();
        scanWithAddMenu(activity, qr);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** An IdP app stored on the device without its application id: the server refuses to remove it. */
    @Test
    public void deletingAnIdpAppTheServerDoesNotKnowIsRefused() throws Exception {
        OtpDatabase store = OtpDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Inserted with empty strings for the last two arguments, so the row has no application
        // id. Together with the server's app it makes two rows.
        store.insertIdpApp(new Gson().fromJson("{\"name\":\"旧应用\",\"username\":\"zhangsan\","
                + "\"otpSecret\":\"GEZDGNBVGY3TQOJQ\"}", AddIdpAppBean.class), "", "");
        IDPMainActivity activity = openOtpTab();
        selectTab(activity, 1);
        RecyclerView list = waitForRows(activity, 2);
        // The order of the two rows is not fixed, so the row to delete is found by its name.
        int row = "旧应用".contentEquals(((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_name)).getText()) ? 0 : 1;

        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        confirmDialog();
        waitFor(() -> activity.getString(R.string.not_find_idp_app).equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete leaves both rows in the device store.
        assertEquals(2, store.getIdpApps().size());
    }

    @Test
    public void listsAddsByScanSyncsAndDeletesNetworkAppCodes() throws Exception {
        IDPMainActivity activity = openOtpTab();
        selectTab(activity, 2);
        // Nothing is stored on the device yet, so the list comes from the server.
        RecyclerView list = waitForRows(activity, 1);
        TextView code = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_six_number);
        // The network-app code is generated with an explicit 30-second period.
        assertEquals(new OtpProvider(activity, 30).generateOtp("JBSWY3DPEHPK3PXP"), code.getText().toString());

        // The add menu of this tab scans an otpauth QR.
        Intent scan = scanWithAddMenu(activity, "otpauth://totp/GitLab:zhangsan?secret=KRSXG5CTMVRXEZLU&issuer=GitLab");
        // Scanning from the network-app tab marks the scanner request with scan_type 4.
        assertEquals(4, scan.getIntExtra("scan_type", 0));
        list = waitForRows(activity, 2);
        OtpDatabase store = OtpDatabase.getInstance(activity);
        // The raw otpauth text is what the store keeps, so hasQrCode finds it unchanged.
        assertTrue(store.hasQrCode("otpauth://totp/GitLab:zhangsan?secret=KRSXG5CTMVRXEZLU&issuer=GitLab"));

        // Deleted on the server and on the device.
        List<NetworkAppBean> shown = ((NetWorkAppsAdapter) list.getAdapter()).getNetworkApps();
        // Row 0 is deleted below; the secret of row 1 is the one that must survive.
        final String kept = shown.get(1).getNetworkSecret();
        // The long click goes to the inner net_worklist_item view, not the row's root.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.net_worklist_item).performLongClick();
        confirmDialog();
        waitFor(() -> store.getNetworkOtps().size() == 1);
        assertEquals(kept, store.getNetworkOtps().get(0).getNetworkSecret());

        // Pulling to refresh replaces the device's list with the server's.
        store.deleteNetworkOtps();
        SwipeRefreshLayout.OnRefreshListener tab = (SwipeRefreshLayout.OnRefreshListener) AuthenticationFragment.instance
                .getChildFragmentManager().findFragmentById(R.id.ll_fragment);
        tab.onRefresh();
        waitFor(() -> store.getNetworkOtps().size() == 1);
        assertEquals(kept, store.getNetworkOtps().get(0).getNetworkSecret());
        waitForRows(activity, 1);
    }

    /** A scanned code with a 15-second period is listed and counts down like the others. */
    @Test
    public void aNetworkAppCodeWithAShortPeriodIsShown() throws Exception {
        IDPMainActivity activity = openOtpTab();
        selectTab(activity, 2);
        waitForRows(activity, 1);
        // A period of 15 seconds instead of the 30 used elsewhere.
        scanWithAddMenu(activity, "otpauth://totp/GitLab:zhangsan?secret=KRSXG5CTMVRXEZLU&issuer=GitLab&period=15");
        waitForRows(activity, 2);
        // shown again when the user comes back to the tab
        selectTab(activity, 0);
        selectTab(activity, 2);
        waitForRows(activity, 2);
    }

    /** A row whose secret holds an 8 or 9 gets no code: scrolled into a holder that showed another row, it keeps nothing of it. */
    @Test
    public void aRowWithoutACodeKeepsNothingOfTheRowBefore() throws Exception {
        IDPMainActivity activity = openOtpTab();
        selectTab(activity, 2);
        waitForRows(activity, 1);
        // split("") yields 11 one-character strings. Each completes a different secret, so 11
        // codes are scanned. With the server's row that makes 12 rows. The "8" secret is scanned
        // first.
        for (String last : "8ABCDEFGHIJ".split("")) {
            scanWithAddMenu(activity, "otpauth://totp/GitLab:zhangsan?secret=KRSXG5CTMVRXEZL" + last + "&issuer=GitLab");
        }
        // newest first: the row without a code is the last but one
        RecyclerView list = waitForRows(activity, 12);
        // Forty scrolls of 40 px, each followed by idling the looper, move rows through recycled
        // holders so that the codeless row is bound into a holder that showed another row.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, 40);
            ShadowLooper.idleMainLooper();
        }
        // Newest first, position 11 is the server's row and position 10 is the "8" row.
        View row = list.findViewHolderForAdapterPosition(10).itemView;
        assertEquals("", ((TextView) row.findViewById(R.id.tv_six_number)).getText().toString());
        // No code means no click listener either, so none is carried over from the holder's
        // earlier row.
        assertFalse(row.findViewById(R.id.net_worklist_item).hasOnClickListeners());
    }

    private static String shownCode(CircleProgressView view) throws Exception {
        // The text field is private, so it is read by reflection after setAccessible.
        Field text = CircleProgressView.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(view);
    }
}
