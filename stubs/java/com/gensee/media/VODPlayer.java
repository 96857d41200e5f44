/* Stand-in for the Gensee SDK, which is not available here: renders nothing. play answers on the main thread
 * with an empty replay (no video, length 0, no documents) that then starts; the controls report back at once. */
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

import java.util.ArrayList;
import java.util.List;

public class VODPlayer {

    private GSVideoView videoView;
    private GSDocViewGx docView;
    private String vodId;
    private OnVodPlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public VODPlayer() {
    }

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        this.docView = docView;
    }

    public void play(String vodId, OnVodPlayListener listener, String extra) {
        this.vodId = vodId;
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VODPlayer.this.listener != null) {
                    VODPlayer.this.listener.onInit(0, false, 0, new ArrayList<DocInfo>());
                    VODPlayer.this.listener.onVideoStart();
                }
            }
        });
    }

    public void seekTo(int ms) {
        if (listener != null) {
            listener.onSeek(ms);
        }
    }

    public void pause() {
        if (listener != null) {
            listener.onPlayPause();
        }
    }

    public void resume() {
        if (listener != null) {
            listener.onPlayResume();
        }
    }

    public void stop() {
        if (listener != null) {
            listener.onPlayStop();
        }
    }

    public void release() {
        listener = null;
        videoView = null;
        docView = null;
    }

    public interface OnVodPlayListener {
        void onInit(int ret, boolean haveVideo, int duration, List<DocInfo> docInfos);

        void onPlayStop();

        void onPosition(int position);

        void onVideoSize(int position, int videoWidth, int videoHeight);

        void onPageSize(int position, int width, int height);

        void onCaching(boolean isCaching);

        void onSeek(int position);

        void onAudioLevel(int level);

        void onError(int errCode);

        void onPlayPause();

        void onPlayResume();

        void onVideoStart();

        void onChat(List<ChatMsg> chatMsgs);
    }
}
