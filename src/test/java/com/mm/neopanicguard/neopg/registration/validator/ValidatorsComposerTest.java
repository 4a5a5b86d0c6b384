/*
 * Checks how ValidatorsComposer combines a non-empty check and the password check, and that
 * EmailValidator follows the restricted domains in Session's registration settings. The second
 * test sets those settings on the shared Session instance and puts an empty one back at the end.
 */
package com.mm.neopanicguard.neopg.registration.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The password field's check on the update-password and email-confirm screens; the email's domain at registration. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsComposerTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();
    /**
     * The order matters: the non-empty check comes first, so an empty string reports its message
     * even though it would also fail the password's minimum length.
     */
    private final ValidatorsComposer<String> composer =
            new ValidatorsComposer<>(new NonEmptyValidator(resources), new PasswordValidator(resources));

    @Test
    public void theFirstFailingValidatorGivesTheMessage() {
        // "" fails the non-empty check, so the composer stops there with enter_valid_data.
        assertFalse(composer.isValid(""));
        assertEquals(resources.getString(R.string.enter_valid_data), composer.getErrorMessage());
        // "Ab1#" passes the non-empty check and fails the password's minimum length, so that
        // message replaces the earlier one.
        assertFalse(composer.isValid("Ab1#"));
        assertEquals(resources.getString(R.string.password_field_error_min), composer.getErrorMessage());
        assertTrue(composer.isValid("Secret#2024"));
    }

    @Test
    public void aRestrictedDomainTakesOnlyItsOwnAddresses() {
        RegistrationSettings restricted = new RegistrationSettings();
        // With one restricted domain, only addresses ending in that domain pass.
        restricted.registrationRestrictedDomains = java.util.List.of("acme.example");
        Session.getInstance().setRegistrationSettings(restricted);
        EmailValidator email = new EmailValidator(RuntimeEnvironment.getApplication());
        assertTrue(email.isValid("zoe@acme.example"));
        assertFalse(email.isValid("zoe@me.example"));
        // Puts empty settings back on the shared Session so that later tests see no domain
        // restriction.
        Session.getInstance().setRegistrationSettings(new RegistrationSettings());
    }
}
