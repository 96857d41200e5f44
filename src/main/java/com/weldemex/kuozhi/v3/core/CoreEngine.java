/*
 * Maps plugin names to activity class names, parsed once from R.array.plugins when the engine is
 * created, and starts those activities by name. Each run method goes through createIntent, which
 * sets the class and lets an optional PluginRunCallback fill the Intent before it is started,
 * plainly or for a result.
 */
package com.weldemex.kuozhi.v3.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.v3.listener.PluginRunCallback;

import java.util.HashMap;

/**
 * Starts the activity registered under a plugin name (R.array.plugins, "name=class").
 */
public class CoreEngine {
    private HashMap<String, String> mPlugins = new HashMap<>();

    private CoreEngine(Context context) {
        for (String plugin : context.getResources().getStringArray(R.array.plugins)) {
            // Each entry needs an "=": "name=pkg.Cls" yields the key name; an entry without one
            // has no second part and the next line throws. A repeated name keeps its last class.
            String[] nameAndClass = plugin.split("=");
            mPlugins.put(nameAndClass[0], nameAndClass[1]);
        }
    }

    public static CoreEngine create(Context context) {
        return new CoreEngine(context);
    }

    public void runNormalPlugin(String name, Context context, PluginRunCallback callback) {
        context.startActivity(createIntent(name, context, callback));
    }

    public void runNormalPluginWithBundle(String name, Context context, final Bundle bundle) {
        runNormalPlugin(name, context, new PluginRunCallback() {
            @Override
            public void setIntentDate(Intent startIntent) {
                startIntent.putExtras(bundle);
            }
        });
    }

    public void runNormalPluginForResult(String name, Activity activity, int requestCode, PluginRunCallback callback) {
        activity.startActivityForResult(createIntent(name, activity, callback), requestCode);
    }

    private Intent createIntent(String name, Context context, PluginRunCallback callback) {
        Intent intent = new Intent();
        // The name must be registered; the class is looked up in the context's package.
        intent.setClassName(context, mPlugins.get(name));
        if (callback != null) {
            callback.setIntentDate(intent);
        }
        return intent;
    }
}
