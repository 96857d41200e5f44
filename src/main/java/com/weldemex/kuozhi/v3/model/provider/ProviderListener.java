/*
 * Acts as both Volley listeners for one request and forwards the outcome to callbacks set by the
 * chainable success and fail methods. An outcome with no callback set is dropped.
 */
package com.weldemex.kuozhi.v3.model.provider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldemex.kuozhi.v3.listener.NormalCallback;

/**
 * Receives a parsed answer or an error and hands it to the callback set for it.
 */
public class ProviderListener<T> implements Response.Listener<T>, Response.ErrorListener {
    private NormalCallback<T> mSuccessCallback;
    private NormalCallback<VolleyError> mFailCallback;

    public ProviderListener<T> success(NormalCallback<T> callback) {
        mSuccessCallback = callback;
        // Returning this allows success(...).fail(...) in one chain.
        return this;
    }

    public ProviderListener<T> fail(NormalCallback<VolleyError> callback) {
        mFailCallback = callback;
        return this;
    }

    @Override
    public void onResponse(T response) {
        if (mSuccessCallback != null) {
            mSuccessCallback.success(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mFailCallback != null) {
            // A failure goes through NormalCallback.success, the interface's only method.
            mFailCallback.success(error);
        }
    }
}
