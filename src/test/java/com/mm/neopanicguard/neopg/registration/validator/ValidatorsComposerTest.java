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

/** The password field's check on the update-password and email-confirm screens. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsComposerTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();
    private final ValidatorsComposer<String> composer =
            new ValidatorsComposer<>(new NonEmptyValidator(resources), new PasswordValidator(resources));

    @Test
    public void theFirstFailingValidatorGivesTheMessage() {
        assertFalse(composer.isValid(""));
        assertEquals(resources.getString(R.string.enter_valid_data), composer.getErrorMessage());
        assertFalse(composer.isValid("Ab1#"));
        assertEquals(resources.getString(R.string.password_field_error_min), composer.getErrorMessage());
        assertTrue(composer.isValid("Secret#2024"));
    }
}
