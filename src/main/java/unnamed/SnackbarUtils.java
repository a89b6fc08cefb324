/*
 * Shows long-duration Snackbar messages from string resources on a fixed background colour, with
 * the text resolved through the application context. showMessage builds the Snackbar, and
 * applyErrorStyle colours its view through the two private helpers.
 */
package unnamed;

import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.meltera.enterprisetwo.application.MelteRaApplication;

public class SnackbarUtils {

    /**
     * A null Snackbar yields a null view, so the styling helpers pass null through without
     * throwing.
     */
    private static View getSnackbarView(Snackbar snackbar) {
        View view = null;
        if (snackbar != null) {
            view = snackbar.getView();
        }
        return view;
    }

    private static Snackbar setSnackbarBackground(Snackbar snackbar, @ColorInt int color) {
        View snackbarView = getSnackbarView(snackbar);
        if (snackbarView != null) {
            snackbarView.setBackgroundColor(color); //设置背景颜色
        }
        return snackbar;
    }

    public static Snackbar applyErrorStyle(Snackbar snackbar) {
        // ARGB value whose alpha byte 0xFF makes the background fully opaque.
        return setSnackbarBackground(snackbar, 0xFFFFC107);
    }

    public static void showMessage(View parent, @StringRes int strResId) {
        // The text is resolved through the application context rather than the parent view's
        // context.
        Snackbar snackbar = Snackbar.make(parent,
                MelteRaApplication.getAppContext().getString(strResId), Snackbar.LENGTH_LONG);

        applyErrorStyle(snackbar).show();
    }
}
