/*
 * Dispatcher screen for a live lesson. It reads the lessonId extra and fetches the lesson's live
 * data. It then opens the replay player when a replay is generated, or the live player otherwise,
 * and finishes itself. A loading dialog covers the request and is dismissed in both the success
 * and failure callbacks.
 */
package com.weldemex.kuozhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.trinea.android.common.util.ToastUtils;

import com.android.volley.VolleyError;
import com.weldemex.bowen.model.LiveProvider;
import com.weldemex.bowen.model.entity.LiveLesson;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.listener.NormalCallback;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.util.AppUtil;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;

public class GenseePlayActivity extends Activity {
    private WeldemexApp mApp;

    private ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.weldemex.bowen.R.layout.activity_gensee_layout);

        mContainer = (ViewGroup)findViewById(com.weldemex.bowen.R.id.activity_container);

        mApp = (WeldemexApp)getApplication();
        // The id arrives as a string extra; a parsed value of zero or below is treated as no
        // lesson.
        int lessonId = AppUtil.parseInt(getIntent().getStringExtra("lessonId"));

        if (lessonId <= 0) {
            // In that case no request is sent and the screen stays open with only a toast.
            ToastUtils.show(getBaseContext(), "直播课时信息不存在!");
        } else {
            getLiveInfo(lessonId);
        }
    }

    protected void getLiveInfo(final int lessonId) {
        final LoadDialog loadDialog = LoadDialog.create(this);
        loadDialog.show();

        LiveProvider liveProvider = new LiveProvider(getBaseContext());
        // Lesson 42, for example, requests /api/lessons/42/gensee/live.
        RequestUrl requestUrl = mApp.bindNewUrl(String.format("/api/lessons/%d/gensee/live", lessonId), true);
        liveProvider.getLiveLesson(requestUrl).success(new NormalCallback<LiveLesson>() {
            @Override
            public void success(LiveLesson response) {
                loadDialog.dismiss();

                // A null body is handled like a failed request: toast and close.
                if(response == null){
                    ToastUtils.show(getBaseContext(), "获取直播信息失败!");
                    finish();
                } else {
                    setTitle(response.title);

                    if ("generated".equals(response.replayStatus)) {
                        // 去播放回放
                        Intent intent = new Intent(getBaseContext(), GenseeVodPlayerActivity.class);
                        intent.putExtra("lessonId", String.valueOf(lessonId));
                        startActivity(intent);
                        // Finishing keeps this dispatcher out of the back stack, so back returns
                        // past it.
                        GenseePlayActivity.this.finish();
                    } else {
                        // 去播放直播
                        Intent intent = new Intent(getBaseContext(), GenseeLivePlayerActivity.class);
                        // The live player receives the whole fetched LiveLesson, including its
                        // room and token values.
                        intent.putExtra("lessonItem", response);
                        startActivity(intent);
                        GenseePlayActivity.this.finish();
                    }
                }
            }
        }).fail(new NormalCallback<VolleyError>() {
            @Override
            public void success(VolleyError error) {
                loadDialog.dismiss();
                ToastUtils.show(getBaseContext(), "获取直播信息失败!");
                finish();
            }
        });
    }
}
