/*
 * Start screen that logs the user in with the stored token before opening the main page. startApp
 * posts the token login. A usable result saves the token and one without user or token clears it;
 * either way push registration runs and the main page opens. An unreadable reply or a failed
 * request opens the login screen instead. A login_success message also opens the main page, and a
 * server error shows a dialog whose exit button closes this screen.
 */
package com.weldemex.kuozhi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldemex.kuozhi.v3.listener.PluginRunCallback;
import com.weldemex.kuozhi.v3.model.result.UserResult;
import com.weldemex.kuozhi.v3.model.sys.MessageType;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.model.sys.WidgetMessage;
import com.weldemex.kuozhi.v3.ui.StartActivity;
import com.weldemex.kuozhi.v3.view.dialog.PopupDialog;
import com.google.gson.reflect.TypeToken;

public class CustomStartActivity extends StartActivity {
    private TextView mLoadTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startApp writes its status text to this view, so it depends on this lookup in onCreate.
        mLoadTextView = (TextView) findViewById(com.weldemex.bowen.R.id.loading_txt);
        // Registers this activity as a message source so the types from getMsgTypes can reach
        // invoke.
        app.registMsgSource(this);
    }


    @Override
    protected void showSchoolErrorDlg() {

        PopupDialog popupDialog = PopupDialog.createMuilt(this, "无法连接到服务器",
                "可能是由于网络连接异常或服务器故障! \n请检查网络设置", new PopupDialog.PopupClickListener() {
                    @Override
                    public void onClick(int button) {
                        // Only button 2 finishes the activity; other button codes leave it open.
                        if (button == 2) {
                            finish();
                        }
                    }
                });
        popupDialog.setOkText("退出");
        popupDialog.show();
    }

    @Override
    public MessageType[] getMsgTypes() {
        return new MessageType[]{
                new MessageType(MessageType.NONE, "init_app"),
                new MessageType("login_success")
        };
    }

    @Override
    public void invoke(WidgetMessage message) {
        // The base handling runs first; login_success then leaves the start screen for the main
        // page.
        super.invoke(message);
        if ("login_success".equals(message.type.type)) {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        app.mEngine.runNormalPlugin("DefaultPageActivity", this, new PluginRunCallback() {
            @Override
            public void setIntentDate(Intent startIntent) {
                if (mCurrentIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    // Launched from the launcher, the task is cleared so back cannot return here.
                    // Clearing the task needs a new task too. setFlags replaces any flags
                    // startIntent already had.
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                // All extras of the intent that opened this screen are passed on to the main page.
                startIntent.putExtras(mCurrentIntent);
            }
        });
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing after the launch keeps the start screen out of the back stack.
        finish();
    }

    @Override
    protected void startApp() {
        mLoadTextView.setText("登录用户中...");
        Log.d("ActionBarBaseActivity", "login user");
        RequestUrl url = app.bindUrl("User/loginWithToken", true);

        Response.Listener<String> testLoginListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    UserResult userResult = app.gson.fromJson(response, new TypeToken<UserResult>() {
                    }.getType());
                    Bundle bundle = new Bundle();
                    // A null result, a missing user or an empty token all count as logged out: the
                    // stored token is dropped and an empty bind_user_id is sent.
                    if (userResult == null || userResult.user == null || TextUtils.isEmpty(userResult.token)) {
                        bundle.putString("bind_user_id", "");
                        app.removeToken();
                    } else {
                        app.saveToken(userResult);
                        bundle.putString("bind_user_id", userResult.user.id + "");
                    }
                    // Push registration runs in both branches, before the main page opens.
                    app.pushRegister(bundle);
                    startMainActivity();
                } catch (Exception e) {
                    // A response that cannot be read is handled like a failed request.
                    Log.d("ActionBarBaseActivity", "" + e);
                    app.mEngine.runNormalPlugin("LoginActivity", mContext, null);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        };

        Response.ErrorListener testLoginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request sends the user to the login screen instead of the main page.
                app.mEngine.runNormalPlugin("LoginActivity", mContext, null);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
        app.postUrl(url, testLoginListener, testLoginErrorListener);
    }
}
