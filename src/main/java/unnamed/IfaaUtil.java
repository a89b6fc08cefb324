/*
 * Static helpers for the IFAA flow: a null check, a pass-through that hands a request message to
 * its sender, and a SHA-256 hex digest of this device's encoded auth data.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * IFAA 流程的公共方法。
 */
class IfaaUtil {

    static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * 通过网络传输对象发送请求，结果回调到 listener。
     */
    static void sendRequest(IfaaRequestSender sender, RequestMessage message, ServerResponseListener listener) {
        sender.sendRequest(message, listener);
    }

    /**
     * 本机认证数据的 SHA-256 摘要（十六进制），服务器据此识别已登记的指纹集合。
     */
    static String getAuthDataHash(Context context) {
        String authData = AuthDataEncoder.encode(context, null);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(authData.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff yields 0–255, so byte -1 prints as "ff" and 0x05 as "05"; the 32 digest
                // bytes give 64 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter.report(e);
            // The failure is reported and null returned, so callers must allow for a null hash.
            return null;
        }
    }
}
