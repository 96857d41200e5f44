/*
 * Stores the launching intent, then posts to School/getSchoolSite to check the server; a subclass
 * decides what startApp and showSchoolErrorDlg do. An "init_app" message reruns the same check.
 */
package com.weldemex.kuozhi.v3.ui;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.v3.model.sys.WidgetMessage;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;

/**
 * The launcher's base: checks that the school server answers, then starts the app.
 */
public abstract class StartActivity extends ActionBarBaseActivity {
    protected Intent mCurrentIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mCurrentIntent = getIntent();
        initApp();
    }

    protected void initApp() {
        app.postUrl(app.bindUrl("School/getSchoolSite", false), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is ignored: any successful answer counts.
                startApp();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSchoolErrorDlg();
            }
        });
    }

    protected abstract void startApp();

    protected abstract void showSchoolErrorDlg();

    @Override
    public void invoke(WidgetMessage message) {
        // super runs first, so the base handling happens before the retry.
        super.invoke(message);
        if ("init_app".equals(message.type.type)) {
            // Each retry sends a new request; earlier ones are not cancelled.
            initApp();
        }
    }
}
