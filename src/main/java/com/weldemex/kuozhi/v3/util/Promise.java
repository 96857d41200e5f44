package com.weldemex.kuozhi.v3.util;

import com.weldemex.kuozhi.v3.listener.PromiseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a value that arrives later. A callback added before or after resolve runs once with it.
 */
public class Promise {
    private boolean mResolved;
    private Object mValue;
    private List<PromiseCallback> mCallbacks = new ArrayList<>();

    public void resolve(Object value) {
        mResolved = true;
        mValue = value;
        List<PromiseCallback> callbacks = mCallbacks;
        mCallbacks = new ArrayList<>();
        for (PromiseCallback callback : callbacks) {
            callback.invoke(value);
        }
    }

    public void then(PromiseCallback callback) {
        if (mResolved) {
            callback.invoke(mValue);
        } else {
            mCallbacks.add(callback);
        }
    }
}
