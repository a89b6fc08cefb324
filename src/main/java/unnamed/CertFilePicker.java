package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user pick a certificate file; the result comes back to the activity's
 * onActivityResult with request code 1.
 */
public class CertFilePicker {

    private static final int REQUEST_CODE = 1;

    public static void launch(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
    }
}
