/*
 * Exercises approving or refusing a PC web login from the phone. setUp logs a session in, then
 * decrypts one web-login QR from the server into login. open puts that login's code and state,
 * plus a web name, into the intent ScanLoginActivity reads. The first test feeds a scanned QR into
 * IDPMainActivity's activity result and expects a qr_scan_confirm call and a started
 * ScanLoginActivity with matching extras. The remaining tests click accept or reject and check the
 * single qr_scan_submit the server records. They also check that a second answer for the same
 * login fails, and that an unanswered screen closes after a minute without sending anything.
 */
package com.meltera.enterprisetwo.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import testsupport.LoggedInUser;
import testsupport.PushSession;
import testsupport.TestServer;
import unnamed.AesUtils;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScanLoginActivityTest {

    @Rule
    public TestServer rule = new TestServer();

    /** The PC login the server's QR holds: code, state and the web application's name. */
    private JSONObject login;

    @Before
    public void setUp() throws Exception {
        PushSession.bindAndLogin(rule);
        // The QR text is JSON with encrypted info and the authKey that decrypts it; the decrypted
        // object supplies the code and state that open and waitForAnswer both compare against.
        JSONObject qr = new JSONObject(rule.server.webLoginQrText("办公系统"));
        login = new JSONObject(AesUtils.decrypt(qr.getString("info"), qr.getString("authKey")));
    }

    /** Opened as the home screen opens it once the scanned PC login QR is confirmed. */
    private ScanLoginActivity open() throws Exception {
        // The screen reads the extras code, state and webname; webname is shown in web_name, as
        // acceptApprovesThePcLogin checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanLoginActivity.class);
        intent.putExtra("code", login.getString("code"));
        intent.putExtra("state", login.getString("state"));
        intent.putExtra("webname", "办公系统");
        return Robolectric.buildActivity(ScanLoginActivity.class, intent).setup().get();
    }

    private Map<String, Object> waitForAnswer(final ScanLoginActivity screen) throws Exception {
        // Waits until the server records an answer and the screen finishes. It then requires
        // exactly one answer, on the submit path, for the logged-in user, with this test's code
        // and state, so callers only need to check accept.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rule.server.scanConfirmations().isEmpty() && screen.isFinishing();
            }
        });
        List<Map<String, Object>> answers = rule.server.scanConfirmations();
        assertEquals(1, answers.size());
        Map<String, Object> answer = answers.get(0);
        assertEquals("/api/enterprise/mobile/qr_scan_submit", answer.get("path"));
        assertEquals("zhangsan", answer.get("username"));
        assertEquals(login.getString("code"), answer.get("code"));
        assertEquals(login.getString("state"), answer.get("state"));
        return answer;
    }

    @Test
    public void scanningAPcLoginQrOnTheMainScreenOpensTheConfirmation() throws Exception {
        final IDPMainActivity main = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        Intent scanned = new Intent();
        // The scan result travels under RESULT_SCAN as the raw QR text, as a scanner would return
        // it.
        scanned.putExtra("RESULT_SCAN", rule.server.webLoginQrText("办公系统"));

        main.onActivityResult(273, Activity.RESULT_OK, scanned);

        final Intent[] started = new Intent[1];
        // The main screen may start other activities as well, so each poll drains the
        // started-intent queue until a ScanLoginActivity intent appears; the one-element array
        // lets the anonymous Callable hand that intent back.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = Shadows.shadowOf(main).getNextStartedActivity();
                while (next != null && !ScanLoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                    next = Shadows.shadowOf(main).getNextStartedActivity();
                }
                started[0] = next;
                return next != null;
            }
        });
        // By this point, the main screen has confirmed the scan on the server, and the started
        // screen must carry the same code and state that were sent, plus the web name.
        Map<String, Object> confirm = rule.server.scanConfirmations().get(0);
        assertEquals("/api/enterprise/mobile/qr_scan_confirm", confirm.get("path"));
        assertEquals(confirm.get("code"), started[0].getStringExtra("code"));
        assertEquals(confirm.get("state"), started[0].getStringExtra("state"));
        assertEquals("办公系统", started[0].getStringExtra("webname"));
    }

    @Test
    public void acceptApprovesThePcLogin() throws Exception {
        ScanLoginActivity screen = open();
        assertEquals("办公系统", ((TextView) screen.findViewById(R.id.web_name)).getText().toString());

        screen.findViewById(R.id.scan_login_btn_accept).performClick();

        // The server records accept as the string "true" for the accept button.
        assertEquals("true", waitForAnswer(screen).get("accept"));
    }

    @Test
    public void rejectRefusesThePcLogin() throws Exception {
        ScanLoginActivity screen = open();

        screen.findViewById(R.id.scan_login_btn_reject).performClick();

        // The reject button sends the same submit call, with accept "false".
        assertEquals("false", waitForAnswer(screen).get("accept"));
    }

    @Test
    public void aPcLoginIsAnsweredOnlyOnce() throws Exception {
        // The first screen answers and passes waitForAnswer; a second screen for the same code and
        // state must then finish with the authorization_failed toast and leave the server's count
        // at one.
        ScanLoginActivity first = open();
        first.findViewById(R.id.scan_login_btn_accept).performClick();
        waitForAnswer(first);

        final ScanLoginActivity again = open();
        again.findViewById(R.id.scan_login_btn_accept).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertEquals(again.getString(R.string.authorization_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rule.server.scanConfirmations().size());
    }

    @Test
    public void theScreenClosesUnansweredAfterAMinute() throws Exception {
        ScanLoginActivity screen = open();

        // Advancing the main looper by 61 seconds, just past a minute, lets the screen's timeout
        // run; the screen must then be finishing with nothing sent.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        assertTrue(screen.isFinishing());
        assertTrue(rule.server.scanConfirmations().isEmpty());
    }
}
