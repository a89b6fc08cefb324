/*
 * Immutable result of one fingerprint operation; Authenticator fills responseData only with code
 * 100 and errorMessage only with failure codes, leaving the other null.
 */
package unnamed;

/**
 * 指纹器件一次操作的结果：100 成功，102 取消，103 失败，113 超时，129 被系统锁定。
 */
class AuthResult {
    private final int resultCode;
    private final String responseData;
    private final String errorMessage;

    AuthResult(int resultCode, String responseData, String errorMessage) {
        this.resultCode = resultCode;
        this.responseData = responseData;
        this.errorMessage = errorMessage;
    }

    int getResultCode() {
        return resultCode;
    }

    String getResponseData() {
        return responseData;
    }

    String getErrorMessage() {
        return errorMessage;
    }
}
