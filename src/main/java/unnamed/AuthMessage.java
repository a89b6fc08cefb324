/*
 * One message for the fingerprint device; type and version are fixed at construction, while the
 * payload stays null until setPayload is called.
 */
package unnamed;

/**
 * 交给指纹器件的消息：type 2 注册，3 认证，4 注销；payload 为服务器下发的挑战内容。
 */
class AuthMessage {
    private final int type;
    private final int version;
    private String payload;

    AuthMessage(int type, int version) {
        this.type = type;
        this.version = version;
    }

    void setPayload(String payload) {
        this.payload = payload;
    }

    int getType() {
        return type;
    }

    int getVersion() {
        return version;
    }

    String getPayload() {
        return payload;
    }
}
