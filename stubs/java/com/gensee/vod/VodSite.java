/* Stand-in for the Gensee SDK, which is not available here: contacts no service. It keeps the last request and
 * answers it on the main thread: the vod id is the param's number, or its live id; there is no history. */
package com.gensee.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.taskret.OnTaskRet;

import java.util.ArrayList;
import java.util.List;

public class VodSite {

    private OnVodListener listener;
    private InitParam lastParam;
    private String lastVodId;
    private int lastPage;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context context, OnTaskRet onTaskRet) {
    }

    public VodSite(Context context) {
    }

    public void setVodListener(OnVodListener listener) {
        this.listener = listener;
    }

    public void getVodObject(InitParam param) {
        this.lastParam = param;
        final String vodId = param.getNumber() != null ? param.getNumber() : param.getLiveId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVodObject(vodId);
            }
        });
    }

    public void getChatHistory(final String vodId, final int page) {
        this.lastVodId = vodId;
        this.lastPage = page;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onChatHistory(vodId, new ArrayList<ChatMsg>(), page, false);
            }
        });
    }

    public void getQaHistory(final String vodId, final int page) {
        this.lastVodId = vodId;
        this.lastPage = page;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQaHistory(vodId, new ArrayList<QAMsg>(), page, false);
            }
        });
    }

    public interface OnVodListener {
        void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more);

        void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more);

        void onVodDetail(VodObject vodObj);

        void onVodErr(int errCode);

        void onVodObject(String vodId);
    }
}
