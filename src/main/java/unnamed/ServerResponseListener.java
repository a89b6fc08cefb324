/*
 * Its one method receives the server's code, its message and the IFAA process step it answers.
 */
package unnamed;

import com.valmeza.etas.IfaaCommon;

/**
 * IFAA 服务器返回结果的回调。
 */
public interface ServerResponseListener {
    void onServerResponse(int responseCode, String msg, IfaaCommon.IFAAProcess ifaaProcess);
}
