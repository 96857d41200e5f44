/* Stand-in for the Gensee SDK, which is not available here: a live room that keeps its views and params; joins nothing. */
package com.gensee.player;

import android.content.Context;

import com.gensee.entity.InitParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

public class Player {

    private InitParam param;
    private GSVideoView videoView;
    private GSDocViewGx docView;

    public Player() {
    }

    public void join(Context context, InitParam param) {
        this.param = param;
    }

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        this.docView = docView;
    }

    public void leave() {
    }

    public void release(Context context) {
        videoView = null;
        docView = null;
        param = null;
    }
}
