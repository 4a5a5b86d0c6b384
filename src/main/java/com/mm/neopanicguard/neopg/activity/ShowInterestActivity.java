/*
 * The WebView turns on JavaScript and opens the register page when isRegister is set, or the
 * show-interest page otherwise.
 */
package com.mm.neopanicguard.neopg.activity;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mm.neopanicguard.neopg.R;

/**
 * Web page where a visitor registers, or shows interest in the service.
 */
public class ShowInterestActivity extends BaseActivity {

    WebView webView;

    boolean isRegister;

    void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void loadPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(isRegister ? R.string.register_url : R.string.show_interest_url));
    }
}
