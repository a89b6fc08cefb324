/*
 * Callback contract that adds, on top of what FingerAuthImpl declares, handlers for per-item
 * results, messages keyed by result code, cancel, confirm and retry.
 */
package unnamed;

import com.meltera.certificateloginlibrary.callback.FingerAuthImpl;

public interface ResultCallback extends FingerAuthImpl {
    /**
     * 处理每一项数据
     */
    void handleItem(int resultCode, SecurityMethod.Callback callback);

    /**
     * 显示消息
     */
    void showMessage(int resultCode, String message);

    /**
     * 取消
     */
    void onCancel();

    /**
     * 确认
     */
    void onConfirm();

    /**
     * 重试
     */
    void onRetry();
}
