/*
 * Checks PasswordValidator against the app's string resources. One password meets every rule; each
 * failing case breaks exactly one rule and must report that rule's message; lengths 10 and 20 are
 * accepted while 9 and null are rejected.
 */
package com.mm.neopanicguard.neopg.registration.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.mm.neopanicguard.neopg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordValidatorTest {

    /**
     * The messages are compared as resolved strings, so the validator and the test read the same
     * resources.
     */
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void acceptsAPasswordThatMeetsEveryRule() {
        assertTrue(new PasswordValidator(resources).isValid("Secret#2024"));
    }

    @Test
    public void reportsTheFirstRuleThatFails() {
        // Each string breaks only one rule. "Ab1#" has a capital, a digit and a special character
        // but only 4 characters, so the minimum-length message must come back.
        assertFailsWith("Ab1#", R.string.password_field_error_min);
        assertFailsWith("Abcdefghij1#abcdefghij", R.string.password_field_error_max);
        assertFailsWith("secret#2024", R.string.password_field_error_capital);
        assertFailsWith("Secret#word", R.string.password_field_error_number);
        assertFailsWith("Secret2024x", R.string.password_field_error_special);
    }

    @Test
    public void lengthBoundsAreInclusive() {
        // 10 and 20 characters are accepted and 9 is rejected, so the bounds hold at both ends;
        // the max case above has 22 characters.
        assertTrue(new PasswordValidator(resources).isValid("Abcdefg1#x"));
        assertTrue(new PasswordValidator(resources).isValid("Abcdefghijklmnop1#xy"));
        assertFalse(new PasswordValidator(resources).isValid("Abcdefg1#"));
        // null is rejected rather than throwing.
        assertFalse(new PasswordValidator(resources).isValid(null));
    }

    private void assertFailsWith(String password, int message) {
        // A new validator is used for each check, so getErrorMessage reflects only this isValid
        // call.
        PasswordValidator validator = new PasswordValidator(resources);
        assertFalse(validator.isValid(password));
        assertEquals(resources.getString(message), validator.getErrorMessage());
    }
}
