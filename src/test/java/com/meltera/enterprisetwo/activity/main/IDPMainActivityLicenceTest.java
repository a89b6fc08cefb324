/*
 * Checks that the main screen opens ExpireActivity when the server's company record has ended, and
 * not otherwise. startAndFindExpiry logs in, builds IDPMainActivity, and polls until the stored
 * company profile reports SHA1 as its algorithm. It then lets the main looper run the decision and
 * searches the started intents for the expiry screen. The ended case changes the company's expiry
 * date and status on the server before that, then opens the expiry screen and checks that its back
 * button returns to AccountActivity with the token cleared.
 */
package com.meltera.enterprisetwo.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.ExpireActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.net.response.CompanyBaseInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.ServerData;
import testsupport.TestServer;

/** The main screen's check of the company's contract: an ended one opens the expiry screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IDPMainActivityLicenceTest {

    @Rule
    public TestServer testServer = new TestServer();

    /** Starts the main screen and returns the expiry screen it opened once the check is done, or null. */
    private Intent startAndFindExpiry() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        final IDPMainActivity main = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        // The check keeps the OTP settings of the company's profile, then decides on the screen.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "SHA1".equals(CompanyBaseInfoBean.getCompanyBaseInfoBean(main).getAlgorithm());
            }
        });
        // The short sleep gives the decision that follows the stored profile time to post its
        // work, and idling the main looper runs that work so any started activity is queued.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // Drains the started-intent queue and returns the first ExpireActivity intent, skipping
        // any other screens; null means the expiry screen was never started.
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null;
                started = shadowOf(main).getNextStartedActivity()) {
            if (ExpireActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void anEndedContractOpensTheExpiryScreenWhichLogsOut() throws Exception {
        // Both fields are edited on the server before login, so the main screen's check reads an
        // ended, disabled company.
        ServerData.set(testServer.server, "company", "expiredDate", "2025-06-30");
        ServerData.set(testServer.server, "company", "status", "DISABLED");
        Intent expiry = startAndFindExpiry();
        assertNotNull(expiry);

        ExpireActivity screen = Robolectric.buildActivity(ExpireActivity.class, expiry).setup().get();
        // The expiry screen shows the company's name and the expiry date set above.
        assertEquals("星河科技有限公司", ((TextView) screen.findViewById(R.id.company_name)).getText().toString());
        assertEquals("2025-06-30", ((TextView) screen.findViewById(R.id.expire_date)).getText().toString());
        // The left action-bar button logs out: it starts AccountActivity and leaves the stored
        // access token null.
        screen.findViewById(R.id.btn_actionbar_left).performClick();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken);
    }

    @Test
    public void aRunningContractDoesNot() throws Exception {
        // With the server's company data left as it is, the same steps start no expiry screen.
        assertNull(startAndFindExpiry());
    }
}
