/*
 * Shows short or long toasts from text or a string resource on any thread. Every public method
 * funnels into one helper, which posts the work to the main looper when it is called from another
 * thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil2 {

    /**
     * Created at class load on the main looper, so it can be built from any thread and always runs
     * posted work there.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showToast(Context context, String msg) {
        make(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, int resId) {
        // The resource string is resolved on the calling thread before any posting.
        make(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        make(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLongToastRes(Context context, int resId) {
        make(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * A toast needs a looper thread, so calls from other threads are posted to the main one.
     */
    private static void make(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
