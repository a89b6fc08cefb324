/*
 * Shows a title and message with a cancel button and an optional entry view. The constructor
 * stores its inputs, then BaseDialog.initDialog shows the dialog that createDialog builds. Tapping
 * the entry passes the app's back_login string to MessageCallback.onMessage and leaves the dialog
 * open. Cancel only dismisses and reports nothing to the caller. Cancelable is never changed here,
 * so back press can also close the dialog without a callback.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;

/**
 * 引导用户进入忘记密码的弹窗
 */
public class ForgetPasswordDialog extends BaseDialog {
    private Context context;
    private String title, content;
    /**
     * When false, the entry view is set to GONE, though its click listener is still attached
     * below.
     */
    private boolean showForgetEntry;
    private DialogManager.MessageCallback listener;

    public ForgetPasswordDialog(Context context, DialogManager.MessageCallback listener, String title, String content, boolean showForgetEntry) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.showForgetEntry = showForgetEntry;
        this.listener = listener;
        // Kept last, because createDialog reads every field set above.
        initDialog();
    }

    @Override
    public AlertDialog createDialog() {
        android.view.LayoutInflater inflater = android.view.LayoutInflater
                .from(context);
        View layout = inflater.inflate(R.layout.layout_dialog_forget_psw, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        //设置dialog铺满全屏
        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //标题
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_forget_psw_title);
        tvTitle.setText(title);
        //内容
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_dialog_forget_psw_content);
        tvContent.setText(content);
        //忘记密码入口
        TextView llForgetPSWEntry = (TextView) layout.findViewById(R.id.ll_forget_psw);
        // This only hides the entry. A true value leaves the layout's own visibility as it is.
        if (!showForgetEntry) {
            llForgetPSWEntry.setVisibility(View.GONE);
        }
        //取消
        TextView tvForgetPSW = (TextView) layout.findViewById(R.id.tv_cancel_forget_psw_dialog);
        // Cancel dismisses without any listener call, so the caller learns nothing from it.
        tvForgetPSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        llForgetPSWEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text comes from the application context, not the dialog's context, and the
                // dialog stays open after the call.
                listener.onMessage(MelteRaApplication.getAppContext().getString(R.string.back_login));
            }
        });
        return dialog;
    }
}
