package com.weldemex.kuozhi.v3.listener;

import android.content.Intent;

/**
 * Fills the Intent of a plugin before it starts.
 */
public interface PluginRunCallback {
    void setIntentDate(Intent startIntent);
}
