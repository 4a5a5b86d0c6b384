/*
 * Lays out activity_contacts2, hides the action bar when there is one, and on first creation adds
 * Settings2Fragment to fragment_container.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.settings;

import android.os.Bundle;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.BaseActivity;

/**
 * Side-menu settings: hosts Settings2Fragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts2);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // only when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, Settings2Fragment.newInstance())
                    .commit();
        }
    }
}
