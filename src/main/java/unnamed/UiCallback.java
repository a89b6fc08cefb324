package unnamed;

/**
 * 账号和 VPN 界面交给证书下载流程的加载界面。
 * AccountActivity also answers the retry and loading-state calls; the VPN screen keeps the
 * defaults.
 */
public interface UiCallback extends LoadingView {

    default void retryQrCodeFetch() {
    }

    default int getLoadingType() {
        return 0;
    }

    default void onLoadingAction(int action) {
    }
}
