/*
 * Shows a notice that the user must log in again, with a single re-login button. The constructor
 * stores the message text and the callback, then BaseDialog.initDialog builds the dialog through
 * createDialog and shows it. Back press and outside taps are both disabled, and the cancel button
 * is hidden. The only way out is the confirm button, which calls HintCallback.onConfirm and then
 * dismisses.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

/**
 * app密码发生变更时，弹出该dialog提示用户重新登陆
 */
public class AppPasswordAlterDialog extends BaseDialog {
    /**
     * Called by the confirm button. createDialog reads it, so it must be set before initDialog
     * runs.
     */
    private DialogManager.HintCallback listener;
    private Context context;
    private String content;

    public AppPasswordAlterDialog(Context context, String content, DialogManager.HintCallback listener) {
        this.context = context;
        this.content = content;
        this.listener = listener;
        // Must stay last, because createDialog reads context, content and listener.
        initDialog();
    }

    @Override
    public AlertDialog createDialog() {
        android.view.LayoutInflater inflater = android.view.LayoutInflater
                .from(context);
        View layout = inflater.inflate(R.layout.layout_dialog_app_password_alter, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        //设置dialog铺满全屏
        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft keyboard.
        dialog.getWindow().clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // With both settings, back press and outside taps leave the dialog showing.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_app_password_alter_title);
        tvTitle.setText(R.string.logout_notify);
        //弹窗内容
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_dialog_app_password_alter_content);
        tvContent.setText(content);
        //隐藏取消按钮
        TextView cancelApkUpdate = (TextView) layout.findViewById(R.id.tv_cancel_app_password_alter_dialog);
        cancelApkUpdate.setVisibility(View.GONE);
        TextView sureButton = (TextView) layout.findViewById(R.id.tv_app_password_alter_dialog);
        sureButton.setText(R.string.re_login);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so at that moment BaseDialog still holds its
                // reference.
                listener.onConfirm();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
