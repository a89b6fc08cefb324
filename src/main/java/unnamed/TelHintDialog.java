/*
 * Shows a message with a single confirm button. The constructor stores its inputs, then
 * BaseDialog.initDialog shows what createDialog builds. Tapping confirm calls
 * HintCallback.onConfirm and then dismisses. No other button in the layout is wired here, so
 * confirm is the only path that reports to the caller.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

/**
 * 电话相关的提示对话框
 */
public class TelHintDialog extends BaseDialog {
    private Context context;
    private String hintContent;
    private String leftText;
    private String rightText;
    private String titleText;

    private DialogManager.HintCallback listener;

    public TelHintDialog(Context context, String titleText, String hintContent, String leftText, String rightText, DialogManager.HintCallback listener) {
        this.context = context;
        this.hintContent = hintContent;
        this.leftText = leftText;
        this.rightText = rightText;
        this.titleText = titleText;
        this.listener = listener;
        // Last, because createDialog reads the stored fields.
        initDialog();
    }

    @Override
    public AlertDialog createDialog() {
        android.view.LayoutInflater inflater = android.view.LayoutInflater
                .from(context);
        // A layout of its own, with no title view set here. Only the content text and the confirm
        // button are configured.
        View layout = inflater.inflate(R.layout.layout_dialog_tel, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        //设置dialog铺满全屏
        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Outside taps are ignored, but back press is not blocked. Closing that way calls no
        // callback.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_tel_hint_content);
        tvContent.setText(hintContent);
        //确定
        TextView tvOk = (TextView) layout.findViewById(R.id.tv_tel_ok_dialog);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it fires even if the caller also closes the
                // dialog.
                listener.onConfirm();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
