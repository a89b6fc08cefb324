/*
 * Tests the invite screen of a logged-in admin. The mail tab refuses an empty address, then sends
 * one invitation mail that the server records, clears the field and shows the success toast, also
 * after the access token has gone stale. The QR tab's image is read back from what Glide placed in
 * the view, decoded with ZXing and fed as a scan result to a fresh binding screen. That screen
 * must open the invite registration screen carrying the inviting admin and the company id, and a
 * local poll helper drives the main looper while the asynchronous requests finish.
 */
package com.meltera.enterprisetwo.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.net.response.LoginResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.ApiConfig;
import unnamed.AppPrefs;
import unnamed.HttpUrlPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InviteActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Bound to the seed company and logged in as its admin (the stores a login fills). */
    @Before
    public void loggedInAsAdmin() throws Exception {
        // Scan data, base URL and API config all point at the test server, so the screens'
        // requests reach it; the stored full name reappears in the QR caption checked below.
        String host = server.server.getBaseUrl();
        ScanData data = new ScanData();
        data.enterpriseHost = host;
        data.enterpriseId = "xinghe";
        data.enterpriseFullName = "星河科技有限公司";
        AppPrefs.saveScanData(app, data);
        HttpUrlPrefs.setHttpUrl(app, host);
        ApiConfig.setEnterpriseName(host);
        // The login request goes straight to the server, not through a screen.
        String body = "{\"username\":\"lisi\",\"password\":\"Ls@123456\",\"enterpriseId\":\"xinghe\"}";
        Request login = new Request.Builder().url(ApiConfig.loginUrl)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(login).execute()) {
            LoginResponse answer = new Gson().fromJson(response.body().string(), LoginResponse.class);
            AccessTokenDto.storeAccessTokenDtoInfo(app, answer.accessTokenDto);
        }
    }

    /**
     * Polls for up to 10 s, idling the main looper and sleeping 20 ms between checks; it returns
     * quietly on timeout, leaving the failure to the caller's assertions.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the latest toast has exactly this text; an earlier toast with the same text
     * would satisfy it at once.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void anInvitationIsMailedToTheAddressTyped() throws Exception {
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView qrText = (TextView) activity.findViewById(R.id.qrcode_text);
        assertEquals("扫描二维码加入星河科技有限公司", qrText.getText().toString());

        EditText email = (EditText) activity.findViewById(R.id.invite_email);
        // Pressing send with the field empty only shows the prompt toast.
        activity.findViewById(R.id.commit_invite_but).performClick();
        assertEquals(app.getString(R.string.please_tel_or_email), ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper();
        email.setText("wangwu@xinghe.example");
        activity.findViewById(R.id.commit_invite_but).performClick();
        String sent = app.getString(R.string.invite_success);
        waitForToast(sent);

        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        // Exactly one mail: the empty attempt sent none, and the message body is the app's
        // registration text.
        assertEquals(1, server.server.mailOutbox().size());
        Map<String, Object> mail = server.server.mailOutbox().get(0);
        assertEquals("wangwu@xinghe.example", mail.get("to"));
        assertEquals(app.getString(R.string.regist_app), mail.get("message"));
        // The field is emptied after a successful send.
        assertTrue(email.getText().toString().isEmpty());
    }

    /** An access token that has run out is renewed, and the address typed is still the one invited. */
    @Test
    public void anInvitationIsMailedAfterTheTokenIsRenewed() throws Exception {
        // This test also logs in through the helper, on top of the setup's login.
        LoggedInUser.login(server.server, "lisi", "Ls@123456");
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        final ImageView qr = (ImageView) activity.findViewById(R.id.qrcode_image);
        // The screen is given time to load the QR, so its own requests finish with the valid token
        // before the token is spoiled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(qr) != null;
            }
        });
        AccessTokenDto token = AccessTokenDto.getAccessTokenDto(app);
        // Only the stored access token is changed; the invitation request made next must renew it
        // and still mail the address typed.
        token.accessToken = "expired";
        AccessTokenDto.storeAccessTokenDtoInfo(app, token);

        ((EditText) activity.findViewById(R.id.invite_email)).setText("wangwu@xinghe.example");
        activity.findViewById(R.id.commit_invite_but).performClick();
        String sent = app.getString(R.string.invite_success);
        waitForToast(sent);

        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.server.mailOutbox().size());
        assertEquals("wangwu@xinghe.example", server.server.mailOutbox().get(0).get("to"));
    }

    /** The image Glide loaded into the view, also while it fades in (squared); null before. */
    private static GlideBitmapDrawable loaded(ImageView view) {
        // During a crossfade Glide shows a TransitionDrawable whose layer 1 holds the incoming
        // image; getCurrent unwraps it.
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1).getCurrent();
        }
        // Anything else, such as a placeholder or no drawable, gives null, which keeps the poll
        // going.
        return shown instanceof GlideBitmapDrawable ? (GlideBitmapDrawable) shown : null;
    }

    /** The QR tab shows a new invitation from the admin, which the binding screen of a new phone accepts. */
    @Test
    public void theInvitationQrIsAcceptedByANewPhone() throws Exception {
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        final ImageView qr = (ImageView) activity.findViewById(R.id.qrcode_image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(qr) != null;
            }
        });
        // The bitmap's ARGB pixels are copied row by row, with a stride equal to the width, into
        // the luminance source ZXing decodes.
        Bitmap image = loaded(qr).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, so it does not search for
        // it in a larger picture.
        String qrText = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();

        // Permissions and a subscriber id are set before the binding screen starts, so it starts
        // with them already available.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        final BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        bind.findViewById(R.id.first_login_btn_scan).performClick();
        // The scan screen is never run: its started-for-result intent is answered directly with
        // the decoded QR text under RESULT_SCAN, as the scanner returns it.
        Intent scan = shadowOf(bind).getNextStartedActivityForResult().intent;
        shadowOf(bind).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT_SCAN", qrText));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        Intent register = shadowOf(bind).getNextStartedActivity();
        // Other activities may have been started first, so the queue is read until the
        // registration screen appears; if it never does, register ends null and the next line
        // throws.
        while (register != null && !InviteRegisterActivity.class.getName().equals(register.getComponent().getClassName())) {
            register = shadowOf(bind).getNextStartedActivity();
        }
        // The registration intent must name the admin who made the invitation and the company id.
        assertEquals("lisi", register.getStringExtra("creator"));
        assertEquals("xinghe", register.getStringExtra("enterpriseId"));
    }
}
