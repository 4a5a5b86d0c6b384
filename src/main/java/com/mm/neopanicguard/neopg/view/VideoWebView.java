package com.mm.neopanicguard.neopg.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView that plays inline video and lets a page pick a file. The page's chooser is opened on
 * the hosting activity under request code 100, which ActionActivity_ hands to
 * ActionActivity.onAvatarChoose (Crop's pick code would reach the avatar crop instead).
 */
public class VideoWebView extends WebView {

    /**
     * The page's pending file chooser callback, or null when none is waiting.
     */
    public static ValueCallback<Uri[]> uploadMessage;

    public VideoWebView(Context context) {
        super(context);
        init();
    }

    public VideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser still open is cancelled, so each page request gets exactly one answer.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                }
                if (!(getContext() instanceof Activity)) {
                    uploadMessage = null;
                    return false;
                }
                uploadMessage = filePathCallback;
                ((Activity) getContext()).startActivityForResult(fileChooserParams.createIntent(), 100);
                return true;
            }
        });
    }
}
