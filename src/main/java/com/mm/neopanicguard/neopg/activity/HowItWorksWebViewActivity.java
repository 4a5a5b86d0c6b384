/*
 * Shows the how-it-works page through WebViewActivity, putting the URL from string resources under
 * url_key before super.onCreate, and simply closes when asked to go home.
 */
package com.mm.neopanicguard.neopg.activity;

import android.os.Bundle;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registrationv2.journey.WebViewActivity;

/**
 * The "how it works" page of the Bluetooth panic button.
 */
public class HowItWorksWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url_key", getString(R.string.how_it_works_url));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void goToHome() {
        finish();
    }
}
