/*
 * Abstract base for the lock methods, holding a title, open and cancelable flags, a context and an
 * optional push receiver. Subclasses supply open, verify, openWithOthers and verifyToClose. The
 * base supplies the shared flows: a confirm-to-close dialog, a check that asks an already-open
 * method to verify and close before this one opens, and saving the lock password for the current
 * user.
 */
package unnamed;

import android.content.Context;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.fingerprintutils.ETASFingerprint;
import com.meltera.enterprisetwo.receiver.MyPushMessageReceiver;

import java.util.List;

public abstract class SecurityMethod {
    private Context context;

    private String title;

    private boolean open;

    private boolean cancelable;

    public abstract void open();

    public abstract void verify(Callback callback);

    public abstract void openWithOthers(String title, List<SecurityMethod> otherSecurities);

    public abstract void verifyToClose(Callback callback);

    private SecurityCancelOrGoOnDialog confirmDialog;
    private SecurityCancelOrGoOnDialog otherConfirmDialog;
    MyPushMessageReceiver receiver;

    /**
     * Sets only the receiver, so title, flags and context stay unset and getContext returns null;
     * any method that starts a screen or builds a dialog needs the four-argument constructor.
     */
    public SecurityMethod(MyPushMessageReceiver receiver) {
        this.receiver = receiver;
    }

    public SecurityMethod(String title, boolean isOpen, boolean isCancelable, Context mContext) {
        this.title = title;
        this.open = isOpen;
        this.cancelable = isCancelable;
        this.context = mContext;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isOpen() {
        return open;
    }


    /**
     * Stores the pattern as the logged-in user's lock password; the callers here pass "0" after a
     * confirmed close.
     */
    void savePassword(String pattern) {
        new UserLoginAndLockManager(getContext()).saveLockPassword(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, pattern);

    }

    /**
     * On confirm, the dialog is dismissed. With the SDK flag set, the callback is handed to the
     * ETASFingerprint instance and this dialog reports nothing itself; otherwise "0" is saved and
     * success is reported at once. Cancel reports failure, and a null callback is tolerated on
     * both paths.
     */
    void showConfirmDialog(String content, final Callback callback, final ETASFingerprint useThirdFinger, final boolean useFingerprintSdk) {
        confirmDialog = new SecurityCancelOrGoOnDialog(getContext(), null, content
                , MelteRaApplication.getAppContext().getString(R.string.cancel)
                , MelteRaApplication.getAppContext().getString(R.string.confirm)
                , new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                if (useFingerprintSdk) {
                    useThirdFinger.setResultCallback(callback);
                } else {
                    savePassword("0");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Kept as a field so the dialog's confirm handler can close the method that was found open.
     */
    private SecurityMethod conflictingSecurity = null;

    void checkOtherSecurities(String receivedUnlockName, List<SecurityMethod> securities) {
        boolean checkOtherSecurityIsOpen = false;
        String notifyText = "checkOtherSecurityIsOpen";
        // Only the first open method in list order is handled, even when several are open.
        for (SecurityMethod security : securities) {
            if (security.isOpen()){
                checkOtherSecurityIsOpen = true;
                notifyText = String.format(MelteRaApplication.getAppContext().getString(R.string.cancel_other_security), receivedUnlockName, security.getTitle());
                conflictingSecurity = security;
                break;
            }
        }

        // When nothing is open, including when the list is empty, this method opens directly
        // without a dialog.
        if (checkOtherSecurityIsOpen) {
            otherConfirmDialog = new SecurityCancelOrGoOnDialog(getContext(), null, notifyText, MelteRaApplication.getAppContext()
                    .getString(R.string.cancel), MelteRaApplication.getAppContext().getString(R.string.title_continue), new DialogManager.HintCallback() {
                @Override
                public void onConfirm() {
                    if (otherConfirmDialog != null) {
                        otherConfirmDialog.dismiss();
                    }
                    if (conflictingSecurity != null) {
                        // This method opens only if the other one reports success; a failure does
                        // nothing here.
                        conflictingSecurity.verifyToClose(new Callback() {
                            @Override
                            public void onSuccess() {
                                open();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }

                @Override
                public void onCancel() {
                    if (otherConfirmDialog != null) {
                        otherConfirmDialog.dismiss();
                    }
                }
            });
        } else {
            open();
        }
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Routes messages to the receiver's normal handler; every subclass here except
     * NoneSecurityMethod overrides it to use the locked-state handler.
     */
    public void notifyReceiver() {
        if (receiver != null){
            receiver.handleReceivedMessage();
        }
    }
}
