/*
 * Process-wide state for the app: a static handle to itself, the Gson instance, the plugin engine,
 * one Volley queue and the private "setting" store. Callers build a RequestUrl with bindUrl or
 * bindNewUrl, which prefix the current host and can attach the stored token as a header, then send
 * it with postUrl or addRequest. saveToken and removeToken keep the stored token and loginUser in
 * step, and the register methods forward screens to the MessageEngine singleton.
 */
package com.weldemex.kuozhi.v3;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.v3.core.CoreEngine;
import com.weldemex.kuozhi.v3.core.MessageEngine;
import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.result.UserResult;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;

import java.util.Map;

/**
 * The school's base URL is the setting "host" (SharedPreferences "setting"), read again whenever
 * it changes; without it, R.string.school_host.
 */
public class WeldemexApp extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    public static WeldemexApp app;

    public User loginUser;
    public String host;
    public Gson gson;
    public CoreEngine mEngine;

    private RequestQueue mQueue;
    private SharedPreferences mSetting;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        gson = new Gson();
        mEngine = CoreEngine.create(this);
        mQueue = Volley.newRequestQueue(this);
        mSetting = getSharedPreferences("setting", MODE_PRIVATE);
        mSetting.registerOnSharedPreferenceChangeListener(this);
        // Registering a listener does not report values already stored, so host is filled once by
        // hand here.
        onSharedPreferenceChanged(mSetting, "host");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences setting, String key) {
        // The key is ignored: any change, even to "token", re-reads host.
        host = setting.getString("host", getString(R.string.school_host));
    }

    public RequestUrl bindUrl(String method, boolean addToken) {
        // bindUrl("User/login", false) gives host + "/mapi_v2/User/login".
        return bindNewUrl("/mapi_v2/" + method, addToken);
    }

    public RequestUrl bindNewUrl(String path, boolean addToken) {
        RequestUrl requestUrl = new RequestUrl(host + path);
        if (addToken) {
            // The token is read when the URL is built, not when it is sent; with none stored the
            // header is an empty string.
            requestUrl.heads.put("X-Auth-Token", mSetting.getString("token", ""));
        }
        return requestUrl;
    }

    public void postUrl(RequestUrl requestUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addRequest(Request.Method.POST, requestUrl, listener, errorListener);
    }

    public void addRequest(int method, final RequestUrl requestUrl, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        mQueue.add(new StringRequest(method, requestUrl.url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley puts these params into the body only for POST and PUT, so a GET needs
                // them in the url already.
                return requestUrl.params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return requestUrl.heads;
            }
        });
    }

    public void saveToken(UserResult userResult) {
        mSetting.edit().putString("token", userResult.token).apply();
        // loginUser lives only in memory; the stored token survives a restart, loginUser does not.
        loginUser = userResult.user;
    }

    public void removeToken() {
        mSetting.edit().remove("token").apply();
        loginUser = null;
    }

    /**
     * No push service is here: only the bound user id is kept, as the setting "bind_user_id".
     */
    public void pushRegister(Bundle bundle) {
        mSetting.edit().putString("bind_user_id", bundle.getString("bind_user_id")).apply();
    }

    public void registMsgSource(ActionBarBaseActivity source) {
        MessageEngine.getInstance().registMessageSource(source);
    }

    public void unRegistMsgSource(ActionBarBaseActivity source) {
        MessageEngine.getInstance().unRegistMessageSource(source);
    }
}
