package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转
 */
public class ActivityNavigator {

    private static Class<? extends Activity> mainActivity;

    /**
     * Remembers which screen is the app's main one.
     */
    public static void setMainActivity(Activity activity, Class<? extends Activity> mainClass) {
        mainActivity = mainClass;
    }

    /**
     * Opens target from activity. Opening the main screen brings its running instance to the top
     * and closes the screens above it.
     */
    public static void open(Activity activity, Class<? extends Activity> target) {
        Intent intent = new Intent(activity, target);
        if (target.equals(mainActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }
}
