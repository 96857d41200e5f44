/*
 * Callback that takes a value and returns a Promise.
 */
package com.weldemex.kuozhi.v3.listener;

import com.weldemex.kuozhi.v3.util.Promise;

public interface PromiseCallback<T> {
    Promise invoke(T obj);
}
