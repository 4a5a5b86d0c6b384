/*
 * Checks an email string against the platform email-address pattern. When registration settings
 * list restricted domains, the address's domain must also be one of them. The domain list is read
 * once from the session in the constructor, so settings loaded later are not seen by an existing
 * instance.
 */
package com.mm.neopanicguard.neopg.registration.validator;

import android.content.Context;
import android.content.res.Resources;
import android.util.Patterns;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;

import java.util.List;

public class EmailValidator implements Validator<String> {

    private Resources resources;
    private List<String> domainsList;

    public EmailValidator(Context context) {
        resources = context.getResources();
        // Missing settings leave domainsList null, which isValid treats as no domain restriction.
        RegistrationSettings settings = Session.getInstance().getRegistrationSettings();
        if (settings != null) {
            domainsList = settings.getRestrictedDomains();
        }
    }

    @Override
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        // An empty or absent list accepts any address that matches the pattern.
        if (domainsList == null || domainsList.isEmpty()) {
            return isMatchesPattern(value);
        }
        return isMatchesPattern(value) && isEmailInDomainList(value);
    }

    private boolean isMatchesPattern(String payload) {
        return Patterns.EMAIL_ADDRESS.matcher(payload).matches();
    }

    /**
     * Matching is exact: the lower-cased text after the first '@' passes if it equals any list
     * entry, ignoring case. List entries are used as stored.
     */
    private boolean isEmailInDomainList(String payload) {
        String domain = payload.substring(payload.indexOf("@") + 1).toLowerCase();
        for (String allowedDomain : domainsList) {
            if (allowedDomain.equalsIgnoreCase(domain)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getErrorMessage() {
        // One fixed message covers both a bad format and a disallowed domain.
        return resources.getString(R.string.invalid_email_format);
    }
}
