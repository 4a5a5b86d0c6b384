/*
 * Builds a WebView in code, with JavaScript and DOM storage turned on, and loads the URL that
 * newInstance stored in its arguments. A load error on the main page asks a host that implements
 * OnErrorListener to go home.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows a web page inside the app. When the page cannot be loaded the host goes back home.
 */
public class WebPageFragment extends Fragment {
    private static final String URL = "url";

    public interface OnErrorListener {
        void goToHome();
    }

    /**
     * The URL is kept in the arguments bundle, so it survives when the fragment is recreated.
     */
    public static WebPageFragment newInstance(String url) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Only main-frame errors count; a failing image or script leaves the page on screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && getActivity() instanceof OnErrorListener) {
                    ((OnErrorListener) getActivity()).goToHome();
                }
            }
        });
        webView.loadUrl(requireArguments().getString(URL, ""));
        return webView;
    }
}
