/*
 * Checks login and master-password input. validateAccountAndPassword and the two boolean checks
 * show a toast for the first problem they find and return false. checkMasterPasswordStrength
 * instead returns the warning text for the caller to show. The two length rules differ: the
 * strength check requires 8 to 25 characters, while the length check accepts 6 to 30.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.meltera.enterprisetwo.R;

import java.util.Arrays;

public class PasswordValidator {

    /**
     * Matching is exact and case-sensitive, so "Password" or "qwerty1" are not caught.
     */
    private static final String[] COMMON_PASSWORDS = {"123456", "password", "12345", "12345678", "qwerty", "123456789", "1234", "baseball", "dragon", "football"};

    public static boolean validateAccountAndPassword(Context context, String account, String password) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil2.showToastRes(context, R.string.account_empty);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil2.showToastRes(context, R.string.password_empty);
            return false;
        }
        return true;
    }

    /**
     * @return return null if valid, else warning message.
     */
    public static String checkMasterPasswordStrength(Context context, String pwd) {
        // A null or empty password counts as acceptable here, unlike in checkMasterPasswordLength,
        // so emptiness must be checked separately.
        if (TextUtils.isEmpty(pwd)) {
            return null;
        }
        // A 7-character password fails here, while 8 and 25 characters pass.
        if (pwd.length() > 25 || pwd.length() < 8) {
            return context.getString(R.string.master_psw_len_error);
        }

        if (Arrays.asList(COMMON_PASSWORDS).contains(pwd)) {
            return context.getString(R.string.master_psw_too_simple);
        }
        return null;
    }

    public static boolean checkMasterPasswordLength(Context context, String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil2.showToastRes(context, R.string.master_psw_empty);
            return false;
        }

        // Limits are inclusive: 6 and 30 pass. A 7-character password passes here but fails the
        // strength check.
        if (pwd.length() > 30 || pwd.length() < 6) {
            ToastUtil2.showToastRes(context, R.string.master_psw_len_error);
            return false;
        }

        return true;
    }

    /**
     * @return return true if it clears common password
     */
    public static boolean checkNotCommonPassword(Context context, String pwd) {
        // A null pwd matches no entry, so it passes this check.
        if (Arrays.asList(COMMON_PASSWORDS).contains(pwd)) {
            ToastUtil2.showToastRes(context, R.string.master_psw_too_simple);
            return false;
        }

        return true;
    }
}
