/*
 * One-method callback for a single value; ProviderListener uses it for failures too.
 */
package com.weldemex.kuozhi.v3.listener;

public interface NormalCallback<T> {
    void success(T obj);
}
