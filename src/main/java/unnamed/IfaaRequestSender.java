package unnamed;

/**
 * Pass an implementation to IfaaRegistrationTask to replace the default DefaultIfaaClient.
 */
public interface IfaaRequestSender {

    /**
     * 接入方用于接入的网络请求接口
     *
     * @param message             请求参数
     * @param serverResponseListener 回调函数
     */
    void sendRequest(RequestMessage message, ServerResponseListener serverResponseListener);
}
