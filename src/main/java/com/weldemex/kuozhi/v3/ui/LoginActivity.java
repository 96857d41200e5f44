/*
 * A button press posts the two fields as form params "_username" and "_password" to host +
 * "/mapi_v2/User/login", without a token header, while a loading dialog shows. On success the
 * answer is parsed into a UserResult and stored, registered screens are told through
 * MessageEngine, and the activity closes. On failure a toast shows the server's message. Both
 * paths dismiss the dialog first.
 */
package com.weldemex.kuozhi.v3.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.trinea.android.common.util.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.v3.core.MessageEngine;
import com.weldemex.kuozhi.v3.model.result.UserResult;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;

import java.nio.charset.Charset;

/**
 * Signs in against the school server, keeps the token and sends "login_success".
 */
public class LoginActivity extends ActionBarBaseActivity {
    private EditText mUsernameEdt;
    private EditText mPasswordEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setBackMode("返回", "登录");
        mUsernameEdt = (EditText) findViewById(R.id.login_username);
        mPasswordEdt = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        RequestUrl url = app.bindUrl("User/login", false);
        url.setParams(new String[]{
                "_username", mUsernameEdt.getText().toString(),
                "_password", mPasswordEdt.getText().toString()
        });
        final LoadDialog loadDialog = LoadDialog.create(this);
        loadDialog.show();
        app.postUrl(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadDialog.dismiss();
                // Stored before the message goes out, so receivers already see loginUser and later
                // bindUrl(..., true) calls carry the new token.
                app.saveToken(app.gson.fromJson(response, UserResult.class));
                MessageEngine.getInstance().sendMsg("login_success", null);
                // finish comes after the broadcast, which runs synchronously on this thread.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadDialog.dismiss();
                ToastUtils.show(mContext, getErrorMessage(error));
            }
        });
    }

    /**
     * The server refuses with {"error": {"message": ...}}; no answer at all means no connection.
     */
    private String getErrorMessage(VolleyError error) {
        // networkResponse is null when no HTTP answer came back, such as on a timeout or with no
        // connection.
        if (error.networkResponse == null) {
            return "无法连接到服务器";
        }
        // The body is decoded as UTF-8 whatever the response headers say.
        String body = new String(error.networkResponse.data, Charset.forName("UTF-8"));
        return app.gson.fromJson(body, JsonObject.class).getAsJsonObject("error").get("message").getAsString();
    }
}
