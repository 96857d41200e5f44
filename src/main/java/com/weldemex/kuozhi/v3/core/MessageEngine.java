/*
 * Lazily created singleton that keeps a duplicate-free list of screens and fans each message out
 * to them. sendMsg copies the list under the lock and delivers outside it, on the caller's thread,
 * so a receiver can register or unregister while a message is being delivered.
 */
package com.weldemex.kuozhi.v3.core;

import android.os.Bundle;

import com.weldemex.kuozhi.v3.model.sys.MessageType;
import com.weldemex.kuozhi.v3.model.sys.WidgetMessage;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a message to every registered screen whose getMsgTypes() holds its type.
 */
public class MessageEngine {
    private static MessageEngine instance;

    private List<ActionBarBaseActivity> mSources = new ArrayList<>();

    public static synchronized MessageEngine getInstance() {
        if (instance == null) {
            instance = new MessageEngine();
        }
        return instance;
    }

    public synchronized void registMessageSource(ActionBarBaseActivity source) {
        if (!mSources.contains(source)) {
            mSources.add(source);
        }
    }

    public synchronized void unRegistMessageSource(ActionBarBaseActivity source) {
        mSources.remove(source);
    }

    public void sendMsg(String type, Bundle data) {
        List<ActionBarBaseActivity> sources;
        synchronized (this) {
            sources = new ArrayList<>(mSources);
        }
        for (ActionBarBaseActivity source : sources) {
            // Every matching MessageType gets its own invoke, so a screen listing a type twice
            // receives the message twice, each time with the same Bundle.
            for (MessageType messageType : source.getMsgTypes()) {
                if (messageType.type.equals(type)) {
                    source.invoke(new WidgetMessage(messageType, data));
                }
            }
        }
    }
}
