/*
 * Two-button prompt with a title, a message and both button labels supplied by the caller. The
 * constructor stores them, then BaseDialog.initDialog shows the dialog that createDialog builds.
 * Cancel calls HintCallback.onCancel and confirm calls onConfirm, each before dismissing. A null
 * or empty title falls back to the reminder string.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

/**
 * 安全认证基本dialog，用户可取消或继续
 */
public class SecurityCancelOrGoOnDialog extends BaseDialog {
    private DialogManager.HintCallback listener;
    private String content;
    private String title;
    private Context context;
    private String cancelText;
    /**
     * Label for the confirm button, which reports onConfirm.
     */
    private String scanText;

    public SecurityCancelOrGoOnDialog(Context context, String title, String content, String cancelText, String scanText, DialogManager.HintCallback listener) {
        this.context = context;
        this.content = content;
        this.cancelText = cancelText;
        this.scanText = scanText;
        this.title = title;
        this.listener = listener;
        // Keep last, because createDialog reads every field set above.
        initDialog();
    }

    @Override
    public AlertDialog createDialog() {
        android.view.LayoutInflater inflater = android.view.LayoutInflater
                .from(context);
        View layout = inflater.inflate(R.layout.layout_dialog_security_cancel_or_goon, null);
        // No MyDialog style is passed here, so the builder uses the context's default alert dialog
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        //设置dialog铺满全屏
        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Outside taps are ignored, but cancelable keeps its default. Back press can therefore
        // close the dialog without calling either callback.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_update_app_version_title);
        // TextUtils.isEmpty covers both null and "". For example, a title of "" shows the reminder
        // string.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText(context.getString(R.string.reminder));
        }
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_hint_content);
        tvContent.setText(content);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel_certificate_dialog);
        tvCancel.setText(cancelText);
        TextView tvPsw = (TextView) layout.findViewById(R.id.tv_scan_certificate_dialog);
        tvPsw.setText(scanText);
        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, then dismiss. BaseDialog's dismiss listener then clears
                // its reference.
                listener.onCancel();
                dialog.dismiss();
            }
        });
        tvPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm path mirrors cancel: report first, then dismiss.
                listener.onConfirm();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
