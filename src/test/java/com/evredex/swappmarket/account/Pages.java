package com.evredex.swappmarket.account;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evredex.swappmarket.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The account web pages as a browser fetches them from the server replacement, and the screens' WebView. */
final class Pages {

    private Pages() {
    }

    static String get(String url) throws IOException {
        return fetch(url, null);
    }

    /** POSTs an url-encoded form body. */
    static String post(String url, String form) throws IOException {
        return fetch(url, form);
    }

    private static String fetch(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() != 200) {
                throw new IOException(url + ": HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }

    /** The WebView that BaseWebViewActivity puts into webview_fl. */
    static WebView webView(Activity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.webview_fl)).getChildAt(0);
    }
}
