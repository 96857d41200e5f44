/*
 * Hosts a JavaScript-enabled WebView and registers itself with MessageEngine so it can receive
 * messages. runPlugin parses its JSON before switching threads, so only building the Intent,
 * starting the plugin through the app's CoreEngine and sending messages happen on the UI thread.
 */
package com.weldemex.kuozhi.v3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.weldemex.kuozhi.v3.core.MessageEngine;
import com.weldemex.kuozhi.v3.listener.PluginRunCallback;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;

import java.util.Map;

/**
 * Loads the "web_url" extra. Its page reaches the app through the JavaScript object "App".
 */
public class WebViewActivity extends ActionBarBaseActivity {
    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of handing them to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JavaScriptBridge(), "App");
        mWebView.loadUrl(getIntent().getStringExtra("web_url"));
        // So messages sent through MessageEngine reach this screen's invoke.
        app.registMsgSource(this);
    }

    /**
     * Called by the page on a thread of its own; the work is done on the UI thread.
     */
    public class JavaScriptBridge {
        /**
         * Starts a registered plugin. extras is a JSON object: true/false become boolean extras,
         * other values String extras, e.g. {"edit": true, "appointmentItemId": "12"}.
         */
        @JavascriptInterface
        public void runPlugin(final String name, String extras) {
            // Parsed before switching threads; the callback reads params later on the UI thread.
            final JsonObject params = app.gson.fromJson(extras, JsonObject.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app.mEngine.runNormalPlugin(name, mActivity, new PluginRunCallback() {
                        @Override
                        public void setIntentDate(Intent startIntent) {
                            for (Map.Entry<String, JsonElement> param : params.entrySet()) {
                                // Each value must be a JSON primitive; an object or array throws
                                // here. Numbers travel as strings: {"id": 12} gives the String
                                // extra "12".
                                JsonPrimitive value = param.getValue().getAsJsonPrimitive();
                                if (value.isBoolean()) {
                                    startIntent.putExtra(param.getKey(), value.getAsBoolean());
                                } else {
                                    startIntent.putExtra(param.getKey(), value.getAsString());
                                }
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void sendMessage(final String type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sent with null data, so receivers must not expect a Bundle.
                    MessageEngine.getInstance().sendMsg(type, null);
                }
            });
        }
    }
}
