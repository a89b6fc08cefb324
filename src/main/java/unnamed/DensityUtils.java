/*
 * Converts dp to whole pixels by scaling with densityDpi/160 and rounding; 10dp at 480dpi gives
 * 30.
 */
package unnamed;

import com.meltera.enterprisetwo.application.MelteRaApplication;

public class DensityUtils {
    public static int dpToPx(float dpValue) {
        final float scale = MelteRaApplication.getAppContext().getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dpValue * scale + 0.5f);
    }
}
