/*
 * Forced-update prompt with a fixed title, the given content and network state text, and one
 * update button. The ignore checkbox and cancel button are hidden, and back press and outside taps
 * are disabled. Tapping update, which calls onConfirm and then dismisses, is the only way out. The
 * class keeps its own dialog field, set in createDialog and read by isVisible, alongside the
 * reference that BaseDialog manages.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

/**
 * 强制更新版本时弹出该对话框，要求用户进行升级
 * 只有升级按钮提供onConfirm 的回调
 *
 */
public class UpdateForceDialog extends BaseDialog {
    private Context context;
    private String content;
    private String netState;
    private DialogManager.HintCallback listener;

    /**
     * Set in createDialog and never cleared, unlike BaseDialog's reference, so isVisible answers
     * from the dialog's own showing state.
     */
    AlertDialog dialog = null;

    public UpdateForceDialog(Context context,String content,String netState,DialogManager.HintCallback listener) {
        this.context = context;
        this.content = content;
        this.listener = listener;
        this.netState = netState;
        // Last, because createDialog reads these fields.
        initDialog();
    }

    @Override
    public AlertDialog createDialog() {
        android.view.LayoutInflater inflater = android.view.LayoutInflater
                .from(context);
        View layout = inflater.inflate(R.layout.layout_dialog_update_app_version, null);
        // No window size is set, so the dialog keeps the width given by the context's default
        // alert theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_update_app_version_title);
        tvTitle.setText(R.string.force_update_app_version_title);
        //内容
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_dialog_update_app_version_content);
        tvContent.setText(content);
        //隐藏忽略此版本的选项
        CheckBox cbxIgnore = (CheckBox) layout.findViewById(R.id.cbx_ignore_apk_version);
        // The layout is shared with the optional-update dialog. Hiding the checkbox and cancel
        // button here removes every choice except update.
        cbxIgnore.setVisibility(View.GONE);
        //网络状态
        TextView tvNetStateView = (TextView) layout.findViewById(R.id.tv_dialog_update_app_version_net_state);
        tvNetStateView.setText(netState);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel_update_app_version_dialog);
        tvCancel.setVisibility(View.GONE);
        TextView tvUpdate = (TextView) layout.findViewById(R.id.tv_update_app_version_dialog);
        tvUpdate.setText(R.string.update_app_version);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Returns false before createDialog has run, and otherwise the current showing state. After
     * dismiss this is false.
     */
    public boolean isVisible() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }
}
