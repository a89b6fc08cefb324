/*
 * A single test covers the "me" tab: after logging in, it opens the setting page, checks the shown
 * user and company, and logs out through a confirm dialog. It then checks that the main screen
 * finishes and starts AccountActivity, that the stored token is cleared and the login flag is
 * false, and that the server now refuses the old token.
 */
package com.meltera.enterprisetwo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;

/** The "me" tab of the main screen: who is logged in, and logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingFragmentTest {

    @Rule
    public TestServer testServer = new TestServer();

    @Test
    public void showsTheUserAndLogsOutToTheLoginScreen() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        final IDPMainActivity main = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        // The setting page's views exist only after this button is clicked, so the user name view
        // is polled until it is non-null.
        main.findViewById(R.id.rb_setting).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.tv_set_username) != null;
            }
        });
        assertEquals("zhangsan", ((TextView) main.findViewById(R.id.tv_set_username)).getText().toString());
        assertEquals("星河科技有限公司", ((TextView) main.findViewById(R.id.tv_set_company_name)).getText().toString());
        // The token is saved before logout so it can be replayed against the server afterwards.
        String token = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;

        main.findViewById(R.id.setting_tv_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking this view in the latest dialog confirms the logout; without it the wait for
        // finishing never ends.
        dialog.findViewById(R.id.tv_scan_certificate_dialog).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // Local logout clears the stored token and sets the login flag to false.
        assertNull(AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken);
        assertFalse(AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "islogin_status"));
        // The server ended the session: the old token is refused.
        HttpURLConnection connection = (HttpURLConnection) new URL(testServer.server.getBaseUrl()
                + "/api/enterprise/mobile/applications").openConnection();
        connection.setRequestProperty("Authorization", "bearer " + token);
        assertEquals(401, connection.getResponseCode());
    }
}
