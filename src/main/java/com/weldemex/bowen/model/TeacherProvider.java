/*
 * Requests the recommended-teacher list through ModelProvider and parses it into a
 * RecTeacherListModel. The returned listener carries the result to the caller's callbacks.
 */
package com.weldemex.bowen.model;

import android.content.Context;

import com.weldemex.bowen.model.entity.RecTeacherListModel;
import com.weldemex.kuozhi.v3.model.provider.ModelProvider;
import com.weldemex.kuozhi.v3.model.provider.ProviderListener;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.google.gson.reflect.TypeToken;

public class TeacherProvider extends ModelProvider {

    public TeacherProvider(Context context) {
        super(context);
    }

    /**
     * The declared return type is the raw ProviderListener, so callers such as
     * SubscribeTeacherListActivity state the element type themselves, in
     * NormalCallback<RecTeacherListModel>.
     */
    public ProviderListener getRecTeacherList(RequestUrl requestUrl) {
        final ProviderListener<RecTeacherListModel> listener = new ProviderListener<RecTeacherListModel>() {

        };
        addRequest(requestUrl, new TypeToken<RecTeacherListModel>() {
        }, listener, listener);
        return listener;
    }
}
