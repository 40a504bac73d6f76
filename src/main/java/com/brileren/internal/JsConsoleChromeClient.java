/*
 * Forwards WebView JavaScript console messages to the debug log under the fragment's log tag.
 */
package com.brileren.internal;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class JsConsoleChromeClient extends WebChromeClient {
    public final LinkWebViewFragment callback;

    public JsConsoleChromeClient(LinkWebViewFragment callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = "JS Console: " + (consoleMessage != null ? consoleMessage.message() : null) +
            " -- line " + (consoleMessage != null ? Integer.valueOf(consoleMessage.lineNumber()) : null) +
            " of " + (consoleMessage != null ? consoleMessage.sourceId() : null);
        Log.d(callback.getLogTag(), message);
        // Returning true marks the message as handled by this client.
        return true;
    }
}
