/*
 * Builds a download progress dialog entirely in code: a centred message above a horizontal 0–100
 * bar, inside a plain Dialog that the constructor makes uncancellable and shows. Callers drive it
 * with updateProgress while downloading, then onDownloadComplete or onDownloadFailed, and finally
 * close. The failure path is what lets the user dismiss it. The constructor and close check the
 * host Activity's state before showing or dismissing.
 */
package com.meltera.enterprisetwo.dialog.implement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

/**
 * 安装包下载进度对话框: shown as soon as it is made, and it cannot be cancelled by the user.
 */
public class ApkDownloadDialog {

    private final Context context;
    private final Dialog dialog;
    private final TextView message;
    private final ProgressBar progressBar;

    public ApkDownloadDialog(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 20dp to pixels, rounding by adding 0.5 before truncating: density 1.33 gives
        // 26.6 + 0.5 = 27.1, so 27px.
        int pad = (int) (20 * density + 0.5f);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        message = new TextView(context);
        message.setText(R.string.download_apk);
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);

        // Passing the horizontal style attribute gives a determinate bar; the default ProgressBar
        // style is an indeterminate spinner that ignores setProgress.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Integer division, so a pad of 27 gives a 13px gap above the bar.
        lp.topMargin = pad / 2;
        layout.addView(progressBar, lp);

        dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A dialog shown for a finishing Activity has no window to attach to and would fail. Any
        // non-Activity context is always treated as alive.
        if (isAlive()) {
            dialog.show();
        }
    }

    /**
     * progress: 0 to 100.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // The percentage is appended to the message as given, e.g. "<download text> 42%", without
        // checking the 0–100 range.
        message.setText(context.getString(R.string.download_apk) + " " + progress + "%");
    }

    public void onDownloadComplete() {
        progressBar.setProgress(100);
        message.setText(R.string.download_success);
    }

    /**
     * The dialog stays open with the failure shown until closed; then it may be dismissed.
     */
    public void onDownloadFailed() {
        message.setText(R.string.download_fail);
        // Only after a failure can back or an outside touch dismiss the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void close() {
        // Dismisses only a showing dialog whose Activity, if any, is not yet destroyed. Otherwise
        // close does nothing.
        if (dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
            dialog.dismiss();
        }
    }

    private boolean isAlive() {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
