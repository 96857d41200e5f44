/*
 * Typed request helper over WeldemexApp.addRequest: the app's Gson parses the raw string answer
 * into the TypeToken's type before the caller's listener sees it. The public addRequest sends GET
 * and addPostRequest sends POST; both funnel into the private overload.
 */
package com.weldemex.kuozhi.v3.model.provider;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;

/**
 * Sends a request and parses the body with Gson into the type of the token.
 */
public class ModelProvider {
    protected Context mContext;

    public ModelProvider(Context context) {
        mContext = context;
    }

    public <T> void addRequest(RequestUrl url, TypeToken<T> typeToken, Response.Listener<T> listener,
                               Response.ErrorListener errorListener) {
        addRequest(Request.Method.GET, url, typeToken, listener, errorListener);
    }

    public <T> void addPostRequest(RequestUrl url, TypeToken<T> typeToken, Response.Listener<T> listener,
                                   Response.ErrorListener errorListener) {
        addRequest(Request.Method.POST, url, typeToken, listener, errorListener);
    }

    private <T> void addRequest(int method, RequestUrl url, final TypeToken<T> typeToken,
                                final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // The context's application must be WeldemexApp, or this cast fails.
        final WeldemexApp app = (WeldemexApp) mContext.getApplicationContext();
        app.addRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T result;
                try {
                    // Malformed JSON raises JsonSyntaxException, a JsonParseException, and becomes
                    // a ParseError; an empty body parses to null and reaches the listener.
                    result = app.gson.fromJson(response, typeToken.getType());
                } catch (JsonParseException e) {
                    errorListener.onErrorResponse(new ParseError(e));
                    return;
                }
                // Kept outside the try, so an exception thrown by the listener is not reported as
                // a parse error.
                listener.onResponse(result);
            }
        }, errorListener);
    }
}
