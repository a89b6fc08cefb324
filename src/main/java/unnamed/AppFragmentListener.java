package unnamed;

/**
 * VPN 连接状态的监听。实现者只覆盖自己关心的回调，其余为空实现。
 */
public interface AppFragmentListener {
    /**
     * VPN 已就绪
     */
    default void onVpnReady() {
    }

    /**
     * VPN 状态变化
     */
    default void onVpnStateChanged(int state) {
    }

    /**
     * VPN 已连接
     */
    default void onVpnConnected() {
    }

    /**
     * VPN 连接结果
     */
    default void onVpnConnectResult(int resultCode) {
    }
}
