/*
 * Exercises PasswordValidator against the Robolectric application: each check accepts a valid
 * account pair or master password, and each refusal is confirmed by the toast it shows or, for the
 * live strength hint, by the message string it returns, with null meaning no hint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltera.enterprisetwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PasswordValidatorTest {

    /**
     * The same application resolves the expected strings, so the assertions compare against
     * whatever the resources hold rather than literal text.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void acceptsAGoodPasswordAndRefusesEachKind() {
        assertTrue(PasswordValidator.validateAccountAndPassword(app, "zhangsan", "Zs@123456"));
        assertTrue(PasswordValidator.checkMasterPasswordLength(app, "Mp@2026xyz"));
        assertTrue(PasswordValidator.checkNotCommonPassword(app, "Mp@2026xyz"));
        assertNull(PasswordValidator.checkMasterPasswordStrength(app, "Mp@2026xyz"));

        // Each refusal is checked right after its call, since ShadowToast reports only the latest
        // toast.
        assertFalse(PasswordValidator.validateAccountAndPassword(app, "", "Zs@123456"));
        assertEquals(app.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(PasswordValidator.validateAccountAndPassword(app, "zhangsan", ""));
        assertEquals(app.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());

        assertFalse(PasswordValidator.checkMasterPasswordLength(app, ""));
        assertEquals(app.getString(R.string.master_psw_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(PasswordValidator.checkMasterPasswordLength(app, "12345"));
        assertEquals(app.getString(R.string.master_psw_len_error), ShadowToast.getTextOfLatestToast());
        // 31 characters, past the upper bound; only the refusal is asserted here, not the toast
        // text.
        assertFalse(PasswordValidator.checkMasterPasswordLength(app, "a234567890b234567890c234567890d"));
        assertFalse(PasswordValidator.checkNotCommonPassword(app, "password"));
        assertEquals(app.getString(R.string.master_psw_too_simple), ShadowToast.getTextOfLatestToast());

        // The live hint: 8 to 25 characters and not a common password; nothing typed yet is no hint.
        assertNull(PasswordValidator.checkMasterPasswordStrength(app, ""));
        // Seven characters, one short of the eight-character minimum.
        assertEquals(app.getString(R.string.master_psw_len_error), PasswordValidator.checkMasterPasswordStrength(app, "Ab@1234"));
        // 26 characters, one past the 25-character maximum.
        assertEquals(app.getString(R.string.master_psw_len_error),
                PasswordValidator.checkMasterPasswordStrength(app, "Ab@12345678901234567890123"));
        // Eight digits meet the length rule, so this refusal comes from the common-password check.
        assertEquals(app.getString(R.string.master_psw_too_simple), PasswordValidator.checkMasterPasswordStrength(app, "12345678"));
    }
}
