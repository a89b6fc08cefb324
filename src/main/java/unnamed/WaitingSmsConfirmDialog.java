package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.meltera.enterprisetwo.R;

/**
 * 等待短信确认的对话框
 */
public class WaitingSmsConfirmDialog extends BaseDialog {
    private Context context;
    private DialogManager.HintCallback listener;

    @Override
    public AlertDialog createDialog() {
        android.view.LayoutInflater inflater = android.view.LayoutInflater
                .from(context);
        View layout = inflater.inflate(R.layout.dialog_waiting_confrim_loading_sms, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();

        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // WRAP_CONTENT in both directions, unlike the full-width dialogs, so the window sizes to
        // its layout.
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Outside taps are ignored, but back press is not blocked and calls no callback.
        dialog.setCanceledOnTouchOutside(false);


        // The only wired control. createDialog reads context and listener, so both must be set
        // before initDialog builds the dialog.
        Button btn = (Button) layout.findViewById(R.id.sms_btn_waiting_confirm);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel runs before dismiss.
                listener.onCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
