/*
 * Maps an integer lock type to a lock method bound to the shared receiver: 1 gesture, 2
 * fingerprint, 3 face, 4 voice print, 5 none and 6 WiFi. Any other value returns null, and the
 * methods it makes have no title, context or flags set.
 */
package unnamed;

import com.meltera.enterprisetwo.receiver.MyPushMessageReceiver;

public class SecurityMethodFactory {
    private MyPushMessageReceiver receiver;
    public SecurityMethodFactory(MyPushMessageReceiver receiver) {
        this.receiver = receiver;
    }
    public SecurityMethod createSecurityByType(int type) {
        switch (type) {
            case 1:
                return new GestureSecurityMethod(receiver);
            case 2:
                return new FingerprintSecurityMethod(receiver);
            case 3:
                return new FaceSecurityMethod(receiver);
            case 4:
                return new VoicePrintSecurityMethod(receiver);
            case 5:
                return new NoneSecurityMethod(receiver);
            case 6:
                return new WiFiSecurityMethod(receiver);
            default:
                return null;
        }
    }
}
