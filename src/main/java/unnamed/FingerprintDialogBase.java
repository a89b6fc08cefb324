package unnamed;

/**
 * 指纹对话框（FingerAuthDialog）的基类。
 */
public abstract class FingerprintDialogBase {
}
