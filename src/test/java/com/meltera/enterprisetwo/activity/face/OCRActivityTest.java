/*
 * Robolectric tests of the real-name verification flow. A system property set for the whole class
 * makes the company ask for real names, and it is cleared after the last test. Each test logs in
 * and initialises the certificate library from the stored binding. The first test goes from the
 * security centre row through the liveness screens to OCRActivity, writes a card photo where the
 * camera would leave it, waits for the fields to be read and submits. The second cancels the
 * camera and checks that the card image is untouched. MediaScanner answers the media store call
 * made when the photo file is handed over.
 */
package com.meltera.enterprisetwo.activity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.meltera.certificateloginlibrary.certificatelogin.CertificateLogin;
import com.meltera.certificateloginlibrary.certificatelogin.LiveBodyResultActivity;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.set.SecurityCenterActivity;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.minivision.livebodylibrary.MiniVisionLivebodyActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.HttpUrlPrefs;

/**
 * Real-name verification from the security centre, for a company that asks for it: liveness, the
 * identity card photographed and read, the name and number submitted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OCRActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @BeforeClass
    public static void companyAsksForRealNames() {
        // Set before any test in the class runs, so every login and server request sees it.
        System.setProperty("identityserver.enableRealName", "true");
    }

    @AfterClass
    public static void companySettingBack() {
        System.clearProperty("identityserver.enableRealName");
    }

    /** The system's media store as far as a camera request with a file Uri needs it: the file is scanned as it is. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void realNameVerificationEndsInItsSuccessMessage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        // As the main screen sets the certificate library up from the stored binding.
        CertificateLogin.init(app, AppPrefs.getEnterpriseName(app), AppPrefs.getDeviceId(app),
                HttpUrlPrefs.getHttpUrl(app), AppPrefs.getEnterpriseId(app));
        ActivityController<SecurityCenterActivity> controller = Robolectric.buildActivity(SecurityCenterActivity.class).setup();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The security centre fetches the company setting after setup; the test waits
                // until it is stored, then pauses and resumes the screen so the row is shown.
                return AppPreferences.loadEnableRealName(app).isEnableRealName();
            }
        });
        SecurityCenterActivity centre = controller.pause().resume().get();
        View row = centre.findViewById(R.id.rl_auth_real_name);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();

        Intent transit = shadowOf(centre).getNextStartedActivity();
        LiveBodyResultActivity liveBody = Robolectric.buildActivity(LiveBodyResultActivity.class, transit).setup().get();
        // The transit screen starts liveness detection; that screen's result code and intent are
        // passed back unchanged, whatever they are.
        Intent detection = shadowOf(liveBody).getNextStartedActivity();
        MiniVisionLivebodyActivity liveness = Robolectric.buildActivity(MiniVisionLivebodyActivity.class, detection).setup().get();
        shadowOf(liveBody).receiveResult(detection, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        // The next start after the liveness result must be OCRActivity.
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(OCRActivity.class.getName(), next.getComponent().getClassName());
        final OCRActivity ocr = Robolectric.buildActivity(OCRActivity.class, next).setup().get();

        // The camera app leaves the card's photo where the screen asked for it.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        ocr.findViewById(R.id.iv_makephoto1).performClick();
        Intent camera = shadowOf(ocr).getNextStartedActivity();
        Bitmap card = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.LTGRAY);
        // The file must exist before the result arrives; with a null data intent the photo can
        // only be found by its path.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "CARD/CARD1.jpg"))) {
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(ocr).receiveResult(camera, Activity.RESULT_OK, null);
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until et_secret_net_app is non-empty, then checks the name field.
                return ((EditText) ocr.findViewById(R.id.et_secret_net_app)).getText().length() > 0;
            }
        });
        assertEquals("张三", ((EditText) ocr.findViewById(R.id.et_username_net_app)).getText().toString());

        ocr.findViewById(R.id.btn_face_submit).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success shows as this toast; after it the screen is finishing and the stored
                // user carries the real-name flag.
                return "实名认证成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(ocr.isFinishing());
        assertTrue(IDPUser.getIDPUser(app).realNameFlag);
    }

    /** The camera cancelled: an earlier card photo still on the phone is neither shown nor read. */
    @Test
    public void aCancelledCardPhotoIsNotRead() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        CertificateLogin.init(app, AppPrefs.getEnterpriseName(app), AppPrefs.getDeviceId(app),
                HttpUrlPrefs.getHttpUrl(app), AppPrefs.getEnterpriseId(app));
        // Built straight from a plain Intent, skipping the security centre and liveness steps.
        OCRActivity ocr = Robolectric.buildActivity(OCRActivity.class, new Intent(app, OCRActivity.class)).setup().get();
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        ocr.findViewById(R.id.iv_makephoto1).performClick();
        Intent camera = shadowOf(ocr).getNextStartedActivity();
        // An earlier photo already sits at the path the camera would use.
        Bitmap earlier = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "CARD/CARD1.jpg"))) {
            earlier.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageView card = (ImageView) ocr.findViewById(R.id.iv_card1);
        // Kept for an identity check: assertSame passes only if the view still holds this very
        // drawable object.
        Drawable placeholder = card.getDrawable();

        // RESULT_CANCELED with no data: the screen must ignore the file on disk.
        shadowOf(ocr).receiveResult(camera, Activity.RESULT_CANCELED, null);

        assertSame(placeholder, card.getDrawable());
    }
}
