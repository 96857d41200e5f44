/*
 * Builds requests for a live lesson and its replay list. Each method passes
 * ModelProvider.addRequest a Gson TypeToken that names the response type, puts its own listener in
 * both listener positions, and returns that listener for the caller to attach callbacks to.
 */
package com.weldemex.bowen.model;

import android.content.Context;

import com.weldemex.bowen.model.entity.LiveLesson;
import com.weldemex.bowen.model.entity.LiveReplayItem;
import com.weldemex.kuozhi.v3.model.provider.ModelProvider;
import com.weldemex.kuozhi.v3.model.provider.ProviderListener;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LiveProvider extends ModelProvider {

    public LiveProvider(Context context) {
        super(context);
    }

    public ProviderListener getLiveLesson(RequestUrl url) {
        final ProviderListener<LiveLesson> listener = new ProviderListener<LiveLesson>() {
        };
        // The anonymous TypeToken subclass keeps the generic type at runtime, which Gson needs in
        // order to parse a JSON array into List<LiveReplayItem>.
        addRequest(url, new TypeToken<LiveLesson>() {
        }, listener, listener);
        return listener;
    }

    public ProviderListener getLiveReplay(RequestUrl url) {
        final ProviderListener<List<LiveReplayItem>> listener = new ProviderListener<List<LiveReplayItem>>() {
        };
        addRequest(url, new TypeToken<List<LiveReplayItem>>() {
        }, listener, listener);
        return listener;
    }
}
