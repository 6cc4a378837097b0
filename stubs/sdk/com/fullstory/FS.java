/*
 * Stand-in for the FullStory session-recording SDK (not served by any registry here): the members
 * the app calls, writing what they would record to the log.
 */
package com.fullstory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

public final class FS {
    private FS() {
    }

    public static void log_d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public static void trackWebView(WebView webView) {
        Log.d("FS", "tracking web view " + webView.getUrl());
    }

    public static Drawable Resources_getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
