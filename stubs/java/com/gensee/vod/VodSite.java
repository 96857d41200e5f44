/* Stand-in for the Gensee SDK, which is not available here: keeps the listener and last request; contacts no service. */
package com.gensee.vod;

import android.content.Context;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.taskret.OnTaskRet;

import java.util.List;

public class VodSite {

    private OnVodListener listener;
    private InitParam lastParam;
    private String lastVodId;
    private int lastPage;

    public static void init(Context context, OnTaskRet onTaskRet) {
    }

    public VodSite(Context context) {
    }

    public void setVodListener(OnVodListener listener) {
        this.listener = listener;
    }

    public void getVodObject(InitParam param) {
        this.lastParam = param;
    }

    public void getChatHistory(String vodId, int page) {
        this.lastVodId = vodId;
        this.lastPage = page;
    }

    public void getQaHistory(String vodId, int page) {
        this.lastVodId = vodId;
        this.lastPage = page;
    }

    public interface OnVodListener {
        void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more);

        void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more);

        void onVodDetail(VodObject vodObj);

        void onVodErr(int errCode);

        void onVodObject(String vodId);
    }
}
