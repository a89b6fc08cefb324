package unnamed;

/**
 * 账号和 VPN 界面交给证书下载流程的加载界面。
 */
public interface UiCallback extends LoadingView {
}
