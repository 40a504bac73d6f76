/*
 * Ties a WebView's page loads to KolWebviewFragment's loading indicator, which is shown when a
 * page starts and dismissed when it finishes.
 */
package com.brileren.internal;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class KolWebPageClient extends WebViewClient {
    public final KolWebviewFragment callback;

    public KolWebPageClient(KolWebviewFragment callback) {
        this.callback = callback;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.callback.dismissLoading();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.callback.showLoading("", true);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets this WebView load each requested link itself instead of handing it
        // elsewhere.
        return false;
    }
}
