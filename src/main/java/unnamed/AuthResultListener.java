package unnamed;

/**
 * 指纹器件（Authenticator）的状态和结果回调。
 * 状态：1 等待输入，2 输入中，103 不匹配，100 成功。
 */
interface AuthResultListener {
    void onAuthStatus(int status);

    void onAuthResult(AuthResult authResult);
}
