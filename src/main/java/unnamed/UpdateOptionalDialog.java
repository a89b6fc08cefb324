/*
 * Optional-update prompt showing the given content and network state text, with update and cancel
 * buttons and an ignore checkbox. The constructor stores its inputs, then BaseDialog.initDialog
 * shows the dialog that createDialog builds. Update reports ConnectionCallback.onConnect. Cancel
 * reports onRetry when ignore is checked and onDisconnect otherwise. Both buttons then dismiss.
 * Cancelable keeps its default, so back press can also close the dialog without any callback.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

/**
 * 有新版本时，此对话框提示用户进行升级，可选取消项
 * 升级按钮提供onConnect 的回调
 * 取消按钮提供onDisconnect 和onRetry（忽略此版本）的回调
 */
public class UpdateOptionalDialog extends BaseDialog {
    private Context context;
    private String content;
    // 专门显示网络状态
    private String netState;
    /**
     * A ConnectionCallback rather than a HintCallback, so its onConnect, onDisconnect and onRetry
     * carry the three outcomes.
     */
    private DialogManager.ConnectionCallback listener;

    public UpdateOptionalDialog(Context context,String content,String netState,DialogManager.ConnectionCallback listener) {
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
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        //设置dialog铺满全屏
        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_update_app_version_title);
        // The title comes from a resource, so callers supply only the content and network state.
        tvTitle.setText(R.string.update_app_version_title);
        //内容
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_dialog_update_app_version_content);
        tvContent.setText(content);
        //用户显示网络状态
        TextView tvNetState = (TextView) layout.findViewById(R.id.tv_dialog_update_app_version_net_state);
        tvNetState.setText(netState);
        //忽略此版本
        final CheckBox cbxIgnore = (CheckBox) layout.findViewById(R.id.cbx_ignore_apk_version);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel_update_app_version_dialog);
        // The layout is shared with the forced-update dialog, which hides this button. Here it
        // stays visible and gets the cancel label.
        tvCancel.setText(R.string.cancel);
        TextView tvUpdate = (TextView) layout.findViewById(R.id.tv_update_app_version_dialog);
        tvUpdate.setText(R.string.update_app_version);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cancel tap fires exactly one of onRetry (ignore) or onDisconnect, chosen by
                // the checkbox state at the moment of the tap.
                if (cbxIgnore.isChecked()) {
                    listener.onRetry();
                } else {
                    listener.onDisconnect();
                }
                dialog.dismiss();
            }
        });
        //升级
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConnect runs before dismiss. Tapping update never reports whether ignore was
                // checked.
                listener.onConnect();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
