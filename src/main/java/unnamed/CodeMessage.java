/*
 * Holds an int status code and a message, set once. Only the code has a getter.
 */
package unnamed;

/**
 * 状态码和消息的bean
 */
public class CodeMessage {
    private int code;
    private String message;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
