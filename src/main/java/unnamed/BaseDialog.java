package unnamed;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * dialog的基类
 */
public abstract class BaseDialog {
    private AlertDialog dialog;

    /**
     * Subclasses call this from their constructors after storing their fields, because
     * createDialog reads those fields. The dialog shows as soon as it is built.
     */
    public void initDialog() {
        dialog = createDialog();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once this is null, show, dismiss and isShowing do nothing. A new instance is
                // needed to show the dialog again.
                BaseDialog.this.dialog = null;
                System.gc();
            }
        });
        // Callers only construct the dialog, so it is shown here.
        dialog.show();
    }
    /**
     * 显示对话框
     */
    public void show() {
        // This guard makes repeated show calls harmless.
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * 关闭对话框
     */
    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 子类实现
     */
    public abstract AlertDialog createDialog();
}
