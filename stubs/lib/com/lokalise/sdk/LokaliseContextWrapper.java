// Stand-in for Lokalise's context wrapper (over-the-air strings need Lokalise's servers): with no
// downloaded strings the app's own resources stand, so the context is returned as it is.
package com.lokalise.sdk;

import android.content.Context;

public final class LokaliseContextWrapper {
    private LokaliseContextWrapper() {
    }

    public static Context wrap(Context context) {
        return context;
    }
}
