package com.weldemex.kuozhi.v3.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.sys.MessageType;
import com.weldemex.kuozhi.v3.model.sys.WidgetMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. A registered screen receives the messages whose types getMsgTypes()
 * lists through invoke(); getRunStatus() is RUN_STATUS_BACKGROUND between onPause and onResume.
 */
public class ActionBarBaseActivity extends AppCompatActivity {
    public static final int RUN_STATUS_FOREGROUND = 0;
    public static final int RUN_STATUS_BACKGROUND = 8;

    protected WeldemexApp app;
    protected Context mContext;
    protected ActionBarBaseActivity mActivity;

    private int mRunStatus = RUN_STATUS_FOREGROUND;
    private List<WidgetMessage> mUIMessages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (WeldemexApp) getApplication();
        mContext = this;
        mActivity = this;
    }

    /**
     * Shows the title and an up button, described by back, that closes the screen.
     */
    public void setBackMode(String back, String title) {
        // The window title, not the bar's own, so that a later setTitle still shows in the bar.
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeActionContentDescription(back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public MessageType[] getMsgTypes() {
        return new MessageType[0];
    }

    /**
     * The base lists no message type, so it has nothing to handle.
     */
    public void invoke(WidgetMessage message) {
    }

    public int getRunStatus() {
        return mRunStatus;
    }

    public void saveMessage(WidgetMessage message) {
        mUIMessages.add(message);
    }

    /**
     * Invokes, in order, the messages kept while the screen was in the background.
     */
    public void invokeUIMessage() {
        List<WidgetMessage> messages = mUIMessages;
        mUIMessages = new ArrayList<>();
        for (WidgetMessage message : messages) {
            invoke(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRunStatus = RUN_STATUS_FOREGROUND;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRunStatus = RUN_STATUS_BACKGROUND;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.unRegistMsgSource(this);
    }
}
