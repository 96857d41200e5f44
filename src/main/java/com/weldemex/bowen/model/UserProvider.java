/*
 * Fetches one user's data through ModelProvider and parses the response as a User. The caller
 * attaches callbacks to the returned listener.
 */
package com.weldemex.bowen.model;

import android.content.Context;

import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.provider.ModelProvider;
import com.weldemex.kuozhi.v3.model.provider.ProviderListener;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.google.gson.reflect.TypeToken;

public class UserProvider extends ModelProvider {

    public UserProvider(Context context) {
        super(context);
    }

    /**
     * As in TeacherProvider, the listener is returned raw, so the User type is known only to the
     * request's TypeToken.
     */
    public ProviderListener getUserInfo(RequestUrl requestUrl) {
        final ProviderListener<User> listener = new ProviderListener<User>() {

        };
        addRequest(requestUrl, new TypeToken<User>() {
        }, listener, listener);
        return listener;
    }
}
