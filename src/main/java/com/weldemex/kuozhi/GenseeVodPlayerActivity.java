/*
 * Plays a recorded lesson in a video view, with document, question-and-answer and chat pages below
 * it. onCreate initialises the VOD SDK and builds the widgets. onAttachedToWindow fetches replay
 * details for the lesson from the server. initVodParam asks VodSite for a vod object, and
 * onVodObject starts VODPlayer with the video and document views and pages in the chat and QA
 * history. Player callbacks are turned into myHandler messages that drive the seek bar, time
 * labels, play button and chapter list. The playback position is saved per lessonId on back press
 * and sought to again once the next playback initialises.
 */
package com.weldemex.kuozhi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.android.volley.VolleyError;
import com.weldemex.bowen.CustomDocFragment;
import com.weldemex.bowen.model.LiveProvider;
import com.weldemex.bowen.model.entity.LiveReplayItem;
import com.weldemex.kuozhi.v3.listener.NormalCallback;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;
import com.weldemex.kuozhi.v3.util.AppUtil;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;
import com.gensee.chat.msg.AbsChatMessage;
import com.gensee.chat.msg.PublicMessage;
import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.PageInfo;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.fragement.ChatFragment;
import com.gensee.fragement.QaFragment;
import com.gensee.media.VODPlayer;
import com.gensee.pdu.GSDocView;
import com.gensee.player.Player;
import com.gensee.playerdemo.LogCatService;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ChatImplAdapter;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSImplQaView;
import com.gensee.view.GSVideoView;
import com.gensee.view.xlistview.CustomXListView;
import com.gensee.view.xlistview.XListView;
import com.gensee.vod.VodSite;
import com.gensee.voddemo.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener three ways: VodSite reports to it through setVodListener,
 * VODPlayer through play(id, this, ""), and the document view events land in the GSDocView
 * callbacks.
 */
public class GenseeVodPlayerActivity extends ActionBarBaseActivity implements
        VodSite.OnVodListener, VODPlayer.OnVodPlayListener, GSDocView.OnDocViewEventListener  {

    /**
     * Passed as the duration argument of Toast.makeText for the player error messages in
     * myHandler.
     */
    private static final int TOAST_DURATION = 2000;
    /**
     * Bundle key carrying the total duration from onInit to the MSG_ON_INIT case of myHandler.
     */
    private static final String DURATION = "DURATION";

    /**
     * what codes for myHandler, one per player callback. MSG_ON_PAUSE and MSG_ON_RESUME name the
     * button icon they show, so MSG_ON_PAUSE is sent when playback starts or resumes.
     */
    interface MSG {
        int MSG_ON_INIT = 1;
        int MSG_ON_STOP = 2;
        int MSG_ON_POSITION = 3;
        int MSG_ON_VIDEOSIZE = 4;
        int MSG_ON_PAGE = 5;
        int MSG_ON_SEEK = 6;
        int MSG_ON_AUDIOLEVEL = 7;
        int MSG_ON_ERROR = 8;
        int MSG_ON_PAUSE = 9;
        int MSG_ON_RESUME = 10;
    }

    /**
     * Both drawables are layered into the action bar background by setActionBarBackground.
     */
    private Drawable mColorDrawable = null;
    private Drawable mMarkDrawable = null;

    /**
     * Created in initWidget, started in initPlayer, and stopped and released by release().
     */
    private VODPlayer mVodPlayer;
    /**
     * Handed to InitParam.setServiceType in initVodParam.
     */
    private ServiceType serviceType = ServiceType.ST_TRAINING;

    /**
     * These four are copied from the first replay item in getLiveReplayInfo and read by
     * initVodParam.
     */
    private String mDomain;
    private String mNickname;
    private String mToken;
    private String mKey;

    private TextView mTotalView;
    private TextView mTimeView;
    private ImageView mPlayBtn;
    private SeekBar mSeekBar;


    /**
     * ON_GET_VODOBJ is the what value onVodObject sends to mHandler. It equals VODFILEID (both
     * 100), so that message takes mHandler's VODFILEID case with the vod id in msg.obj.
     */
    public interface RESULT {
        int DOWNLOAD_ERROR = 2;
        int DOWNLOAD_STOP = 3;
        int DOWNLOADER_INIT = 4;
        int DOWNLOAD_START = 5;
        int ON_GET_VODOBJ = 100;
    }

    private GSVideoView mGSVideoView;
    /**
     * Order matters: doc view, QA view, chat view sit at pager positions 0, 1 and 2, which must
     * agree with getPageTitle.
     */
    private List<View> mViewList;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private GSDocViewGx mGlDocView;
    private XListView mChatView;
    private ChatImplAdapter mChatImplAdapter;
    private GSImplQaView mQaView;


    private FragmentManager mFragmentManager;

    /**
     * Starts at 0, so a click before any player callback calls resume rather than pause.
     */
    private int mPlayState = 0;
    /**
     * Player time units, which the handlers divide by 1000 to show seconds. It is loaded from
     * preferences in initWidget, updated by onPosition, sought to in MSG_ON_INIT and saved in
     * onBackPressed.
     */
    private int lastPosition = 0;
    /**
     * While true, MSG_ON_POSITION only updates the time label and returns. MSG_ON_SEEK and an
     * untouched position update set it back to false.
     */
    private boolean isTouch = false;

    /**
     * A new VodSite is built on each initVodParam call. The chat and QA paging callbacks use it to
     * request further pages.
     */
    private VodSite vodSite;
    private String mRoomNumber;

    /**
     * Replaced by a new list in initPlayer, filled in MSG_ON_INIT and searched in MSG_ON_PAGE, so
     * initPlayer must have run before those messages arrive.
     */
    private List<ChapterInfo> chapterList;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackMode("返回","");
        setContentView(com.weldemex.bowen.R.layout.activity_vod_layout);
        preferences = getPreferences(MODE_PRIVATE);
        mFragmentManager = getSupportFragmentManager();
        // Initialises the VOD SDK before initVodParam creates a VodSite. The result callback is
        // ignored.
        VodSite.init(this, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean arg0, int arg1, String arg2) {
            }
        });
        setActionBarBackground();
        // Runs after setContentView because initWidget looks up views in that layout.
        initWidget();
    }

    /**
     * Stacks the colour layer under the mark layer. The colour layer's alpha is set to 0 after
     * composing, and because the LayerDrawable holds that same instance, only the mark shows at
     * first.
     */
    private void setActionBarBackground()
    {
        mMarkDrawable = getResources().getDrawable(com.weldemex.bowen.R.drawable.action_bar_bg_mark);
        mColorDrawable = getResources().getDrawable(R.drawable.action_bar_bg);

        LayerDrawable ld = new LayerDrawable(new Drawable[] {mColorDrawable, mMarkDrawable });
        mColorDrawable.setAlpha(0);
        getSupportActionBar().setBackgroundDrawable(ld);
    }


    /**
     * Builds the three pager pages from plain views, reads the saved position for this lesson, and
     * wires the seek bar and play button. The adapter gets a null Player because its pages come
     * from mViewList, not from fragments.
     */
    public void initWidget() {
        mVodPlayer = new VODPlayer();
        mViewList = new ArrayList<>();
        mGlDocView = new GSDocViewGx(mContext);
        mGlDocView.setBackgroundColor(Color.WHITE);

        mChatView = new CustomXListView(mContext);
        mChatImplAdapter = new ChatImplAdapter(mContext);
        mChatView.setAdapter(mChatImplAdapter);

        mQaView = new GSImplQaView(mContext);
        mQaView.setReadOnly();

        mViewList.add(mGlDocView);
        mViewList.add(mQaView);
        mViewList.add(mChatView);
        mSectionsPagerAdapter = new SectionsPagerAdapter(null);

        // Each lesson keeps its own saved position under its lessonId.
        lastPosition = getPreferences(MODE_PRIVATE).getInt("lastPos" + getIntent().getStringExtra("lessonId"), 0);//默认为播放到0秒位置

        mGSVideoView = (GSVideoView) findViewById(com.weldemex.bowen.R.id.gsvideoview);
        mViewPager = (ViewPager) findViewById(com.weldemex.bowen.R.id.viewpager);
        // A limit of 3 keeps all three pages attached. destroyItem removes nothing, so no page is
        // rebuilt when the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = (TabLayout) findViewById(com.weldemex.bowen.R.id.tablayout);
        mTabLayout.addTab(mTabLayout.newTab().setText("第一个"), true);
        mTabLayout.addTab(mTabLayout.newTab().setText("第二个"), false);
        mTabLayout.addTab(mTabLayout.newTab().setText("第三个"), false);
        // setupWithViewPager replaces the three tabs added above with tabs named by getPageTitle,
        // so the visible titles come from the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mSectionsPagerAdapter);

        mSeekBar=(SeekBar)findViewById(R.id.media_progress);
        mTimeView=(TextView)findViewById(R.id.time_current);
        mTotalView=(TextView)findViewById(R.id.time_total);
        mPlayBtn=(ImageView)findViewById(R.id.play_btn);

        mPlayBtn.setOnClickListener(mPlayClickListener);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }


    /**
     * Fetching here, after onCreate, means every view initWidget looked up already exists when the
     * replay callback fills them.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getLiveReplayInfo();
    }

    /**
     * Requests the lesson's replay list and starts the VOD lookup from its first entry. For
     * lessonId 42 the path is "/api/lessons/42/gensee/replay". The loading dialog is dismissed in
     * both the success and the fail callback.
     */
    private void getLiveReplayInfo() {
        LiveProvider liveProvider = new LiveProvider(mContext);
        int lessonId = AppUtil.parseInt(getIntent().getStringExtra("lessonId"));
        // An id of zero or below shows a toast and sends no request, so no playback starts.
        if (lessonId <= 0) {
            ToastUtils.show(getBaseContext(), "直播课时信息不存在!");
            return;
        }
        final LoadDialog loadDialog = LoadDialog.create(this);
        loadDialog.show();
        RequestUrl requestUrl = app.bindNewUrl(String.format("/api/lessons/%d/gensee/replay", lessonId), true);
        liveProvider.getLiveReplay(requestUrl)
                .success(new NormalCallback<List<LiveReplayItem>>() {
                    @Override
                    public void success(List<LiveReplayItem> liveReplayItems) {
                        loadDialog.dismiss();
                        // With a null or empty list the dialog closes and nothing else happens, so
                        // the player is never set up.
                        if (liveReplayItems == null || liveReplayItems.isEmpty()) {
                            return;
                        }
                        // Only the first replay item is used; any later items are ignored.
                        LiveReplayItem liveReplayItem = liveReplayItems.get(0);
                        setTitle(liveReplayItem.subject);
                        mRoomNumber = liveReplayItem.number;
                        // Falls back to "user" when nobody is logged in.
                        mNickname = app.loginUser != null ? app.loginUser.nickname : "user";
                        mDomain = liveReplayItem.domain;
                        mToken = liveReplayItem.token;
                        mKey= liveReplayItem.k;
                        initVodParam();
                    }
                }).fail(new NormalCallback<VolleyError>() {
            @Override
            public void success(VolleyError obj) {
                loadDialog.dismiss();
                ToastUtils.show(getBaseContext(), "获取直播信息失败!");
            }
        });
    }


    /**
     * Maps a VodSite error code to a message. Any code not listed returns "", which onVodErr takes
     * to mean no toast.
     */
    private String getErrMsg(int errorCode) {
        String msg = "";
        switch (errorCode) {
            case 14:
                msg = "调用getVodObject失败";
                break;
            case 15:
                msg = "点播编号不存在或点播不存在";
                break;
            case 16:
                msg = "点播密码错误";
                break;
            case 17:
                msg = "登录帐号或登录密码错误";
                break;
            case 18:
                msg = "不支持移动设备";
                break;
            case -100:
                msg = "domain 不正确";
                break;
            case -101:
                msg = "超时";
                break;
            case -103:
                msg = "站点不可用";
                break;
            case -104:
                msg = "无网络请检查网络连接";
                break;
            case -105:
                msg = "数据过期";
                break;
            case -106:
                msg = "请检查填写的serviceType";
                break;
            case -107:
                msg = "请检查参数";
                break;
        }
        return msg;
    }

    /**
     * Starts and stops LogCatService by explicit intent. Both helpers address the same component.
     */
    private void startLogService() {
        Intent intent = new Intent(this, LogCatService.class);
        startService(intent);
    }

    private void stopLogService() {
        Intent intent = new Intent(this, LogCatService.class);
        stopService(intent);
    }


    /**
     * Creates a fresh chapterList on every call, even for a null id, so the handler cases that
     * read it later find a list. A null id only shows a toast and nothing is played.
     */
    private void initPlayer(String id) {
        chapterList = new ArrayList<>();
        if (id == null) {
            Toast.makeText(this , "路径不对" , Toast.LENGTH_SHORT).show();
        } else {
            //设置显示的视频画面，必须要有GSVideoView控件，注意：一定要先调用设置显示区域接口
                mVodPlayer.setGSVideoView(mGSVideoView);
                //设置显示的文档显示控件，必须要有GSDocViewGx控件
                mVodPlayer.setGSDocViewGx(mGlDocView);
                //设置音视频回放的路径和观看主题
                mVodPlayer.play(id, this ,"");
        }


    }

    /**
     * 点播播放地址参数信息
     */
    protected void initVodParam() {

        // Requires mRoomNumber to have been set by getLiveReplayInfo's success callback, since
        // length() is called on it.
        InitParam initParam = new InitParam();

        initParam.setDomain("vod.example");

        // An 8-character value such as "12345678" is sent as a vod number. Any other length, for
        // example "abc", is sent as a live id.
        if(mRoomNumber.length() == 8) {//点播编号
            initParam.setNumber(mRoomNumber);
        } else {//直播Id
            initParam.setLiveId(mRoomNumber);
        }

        initParam.setLoginAccount("admin@school.example");
        initParam.setLoginPwd("YOUR_LOGIN_PASSWORD");

        // The replay item's token is used as the vod password.
        initParam.setVodPwd(mToken);

        initParam.setNickName(mNickname);

        initParam.setServiceType(serviceType);

        // k is set only when mKey is non-null and non-empty; otherwise InitParam keeps its own
        // default.
        if (!TextUtils.isEmpty(mKey)) {
            initParam.setK(mKey);
        }

        vodSite = new VodSite(this);
        // The listener is set before getVodObject so its result reaches onVodObject or onVodErr.
        vodSite.setVodListener(this); //设置回调处理
        vodSite.getVodObject(initParam);
    }

    private static final int VODFILEID = 100;
    /**
     * Receives the message posted by onVodObject and reads the vod id from msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VODFILEID:
                    String id = (String) msg.obj;

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Logs only.
     */
    public void onDLPrepare(String downLoadId) {
        GenseeLog.i("ActionBarBaseActivity","onDLPrepare downLoadId = " + downLoadId);
    }

    @Override
    public void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more) {
        GenseeLog.d("ActionBarBaseActivity","onChatHistory vodId = " + vodId + " " + list);
        insertChatMsgList(list);
        if (more) {
            vodSite.getChatHistory(vodId, pageIndex+1); //page>0
        }
    }

    /**
     * Converts each ChatMsg into a PublicMessage on the calling thread; only the adapter update is
     * posted to the UI thread.
     */
    private void insertChatMsgList(List<ChatMsg> list) {
        final List<AbsChatMessage> chatList = new ArrayList<AbsChatMessage>();
        for (ChatMsg chatMsg : list) {
            AbsChatMessage msg = new PublicMessage();
            msg.setRich(chatMsg.getRichText());
            msg.setText(chatMsg.getContent());
            msg.setSendUserId(chatMsg.getSenderId());
            msg.setSendUserName(chatMsg.getSender());
            msg.setTime(chatMsg.getTimeStamp());
            chatList.add(msg);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChatImplAdapter.notifyData(chatList);
            }
        });
    }
    @Override
    public void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more) {
        GenseeLog.d("ActionBarBaseActivity","onQaHistory vodId = " + vodId + " " + list);
        for (QAMsg msg : list) {
            mQaView.addMsg(msg);
        }
        if (more) {
            vodSite.getQaHistory(vodId, pageIndex + 1);
        }
    }

    @Override
    public void onVodDetail(VodObject vodObj) {
        GenseeLog.d("ActionBarBaseActivity","onVodDetail " + vodObj);
        if (null != vodObj) {
            vodObj.getDuration();
            vodObj.getEndTime();
            vodObj.getStartTime();
            vodObj.getStorage();
        }

    }

    @Override
    public void onVodErr(int errCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errTip = getErrMsg(errCode);
                if (!"".equals(errTip)) {
                    Toast.makeText(getBaseContext(), errTip, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onVodObject(String vodId) {
        GenseeLog.d("ActionBarBaseActivity","onVodObject vodId = " + vodId);
        mHandler.sendMessage(mHandler.obtainMessage(RESULT.ON_GET_VODOBJ,  vodId));
        initPlayer(vodId);
        vodSite.getChatHistory(vodId, 1);
        vodSite.getQaHistory(vodId, 1);
    }



    /**
     * Converts whole seconds to hh:mm:ss. 3725 gives "01:02:05". Hours do not wrap, so 90000 gives
     * "25:00:00".
     */
    private String getTime(int time) {
        String hour = String.format("%02d", time / 3600);
        String minute = String.format("%02d", (time % 3600) / 60);
        String second = String.format("%02d", (time % 3600) % 60);
        return hour + ":" + minute + ":" + second;
    }

    @Override
    public void onInit(int ret, boolean audio, int duration, List<DocInfo> docList) {
        if (lastPosition >= duration-1000) {
            lastPosition =0;//如果本地播放位置比总时长大，求证下
        }
        Message message = new Message();
        message.what = MSG.MSG_ON_INIT;
        message.obj = docList;
        Bundle data = new Bundle();
        data.putInt(DURATION, duration);
        message.setData(data);
        myHandler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onVideoStart() {
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_PAUSE, 0));
    }

    @Override
    public void onPlayStop() {
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_STOP, 0));
    }

    @Override
    public void onPosition(int time) {
        mSeekBar.setProgress(time);
        lastPosition = time;
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_POSITION, time));
    }

    @Override
    public void onVideoSize(int width, int height, int bitrate) {
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_VIDEOSIZE, 0));
    }

    @Override
    public void onCaching(boolean caching) {

    }

    @Override
    public void onSeek(int time) {
        Log.d("ActionBarBaseActivity","onSeek:" + time);
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_SEEK, time));
    }

    @Override
    public void onAudioLevel(int level) {
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_AUDIOLEVEL, level));
    }

    @Override
    public void onError(int error) {
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_ERROR, error));
    }

    @Override
    public void onPlayPause() {
        // Paused: MSG_ON_RESUME shows the play button, so the next click resumes.
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_RESUME, 0));
    }

    @Override
    public void onPlayResume() {
        // Playing again: MSG_ON_PAUSE shows the pause button, as onVideoStart does.
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_PAUSE, 0));
    }

    @Override
    public void onChat(List<ChatMsg> arg0) {

    }

    @Override
    public boolean onDoubleClicked(GSDocView arg0) {
        return false;
    }

    @Override
    public boolean onEndHDirection(GSDocView arg0, int arg1, int arg2) {
        return false;
    }

    @Override
    public void onPageSize(int index, int w, int h) {
        myHandler.sendMessage(myHandler.obtainMessage(MSG.MSG_ON_PAGE, index));
    }

    @Override
    public boolean onSingleClicked(GSDocView arg0) {
        return false;
    }

    /**
     * Null guards cover a call before initWidget has created the player.
     */
    private void stopPlay() {
        if (mVodPlayer != null)
            mVodPlayer.stop();
    }
    /**
     * Stops before releasing. Leaving by the back key reaches this from both onBackPressed and
     * onDestroy.
     */
    private void release() {
        stopPlay();
        if (mVodPlayer != null)
            mVodPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // Saved before release() so the last reported position is kept. commit() writes
        // synchronously. The key holds the lessonId, so only the same lesson resumes from it.
        getPreferences(MODE_PRIVATE).edit().putInt("lastPos" + getIntent().getStringExtra("lessonId"), lastPosition).commit();//播放到的位置,每次返回的时候记录
        release();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also reached without the back key, for example from the action bar's up button.
        release();
        super.onDestroy();
    }

    /**
     * Serves the three views in mViewList rather than fragments. instantiateItem returns the view
     * itself, so isViewFromObject can use identity.
     */
    public class SectionsPagerAdapter extends PagerAdapter {

        private Player mPlayer;

        public SectionsPagerAdapter(Player player) {
            this.mPlayer = player;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inserted at index 0 of the container; the pager places pages by their
            // own layout, not by child order.
            container.addView(mViewList.get(position),0);
            return mViewList.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 3 to match mViewList's size and the titles below.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 2 gets a null title.
            String pageTitle = null;
            switch (position) {
                case 0:
                    pageTitle = "文档";
                    break;
                case 1:
                    pageTitle = "问答";
                    break;
                case 2:
                    pageTitle = "聊天";
                    break;
            }
            return pageTitle;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns the fragment for the given section number.
         */
        public static Fragment newInstance(Player player, int sectionNumber) {
            // Section 0 gives the document fragment, 1 the QA fragment and 2 the chat fragment,
            // each built around the given player. Any other number returns null.
            Fragment fragment = null;
            switch (sectionNumber) {
                case 0:
                    fragment = new CustomDocFragment(player);
                    break;
                case 1:
                    fragment = new QaFragment(player);
                    break;
                case 2:
                    fragment = new ChatFragment(player);
                    break;
            }
            return fragment;
        }

        /**
         * The framework rebuilds fragments through a public no-argument constructor.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Shows the section number read from ARG_SECTION_NUMBER in the fragment's arguments,
            // formatted with section_format.
            View rootView = inflater.inflate(com.weldemex.bowen.R.layout.fragment_gensee_live_player, container, false);
            TextView textView = (TextView) rootView.findViewById(com.weldemex.bowen.R.id.section_label);
            textView.setText(getString(com.weldemex.bowen.R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }


    /**
     * Created on the main thread with the default constructor, so its cases run on that thread's
     * looper. It is the single place where player events change the seek bar, labels, button and
     * chapter list.
     */
    protected Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG.MSG_ON_INIT:
                    int duration = msg.getData().getInt(DURATION);
                    // The seek bar's maximum is the raw duration, so seek bar progress, onPosition
                    // values and seekTo all share one unit.
                    mSeekBar.setMax(duration);

                    // Divided only for the label. A duration of 125000 gives 125 seconds, shown as
                    // "00:02:05".
                    duration /= 1000;

                    GenseeLog.i("ActionBarBaseActivity","MSG_ON_INIT duration = " + duration );
                    mTotalView.setText(getTime(duration));
                    // Resumes from the saved position, or from 0 if onInit reset it.
                    mVodPlayer.seekTo(lastPosition);

                    //章节列表
                    if (chapterListAdapter != null) {
                        // Rebuilt only while chapterListAdapter is non-null. There is one entry
                        // per document page, so two documents with 3 and 2 pages give 5 entries. A
                        // document with a null or empty page list adds none.
                        chapterList.clear();
                        if (msg.obj != null) {
                            List<DocInfo> docInfoList = (List<DocInfo>) msg.obj;
                            for (DocInfo docInfo : docInfoList) {
                                List<PageInfo> pageInfoList = docInfo.getPages();
                                if (pageInfoList != null && pageInfoList.size() > 0) {
                                    for (PageInfo pageInfo : pageInfoList) {
                                        ChapterInfo chapterInfo = new ChapterInfo();
                                        chapterInfo.setDocId(docInfo.getDocId());
                                        chapterInfo.setDocName(docInfo.getDocName());
                                        chapterInfo.setDocPageNum(docInfo.getPageNum());
                                        chapterInfo.setDocType(docInfo.getType());
                                        chapterInfo.setPageTimeStamp(pageInfo.getTimeStamp());
                                        chapterInfo.setPageTitle(pageInfo.getTitle());
                                        chapterList.add(chapterInfo);
                                    }
                                }
                            }
                        }
                        chapterListAdapter.notifyData(chapterList);
                    }
                    break;

                case MSG.MSG_ON_PAGE: {
                    // The value arrives from onPageSize. The first chapter whose page timestamp
                    // equals it is selected, and the break stops the search there.
                    int time = (Integer) msg.obj;
                    int nSize = chapterList.size();
                    for (int i = 0; i < nSize; i++) {
                        ChapterInfo chapterInfo = chapterList.get(i);
                        if (chapterInfo.getPageTimeStamp() == time) {
                            if (chapterListAdapter != null)
                                chapterListAdapter.setSelectedPosition(i);
                            break;
                        }
                    }
                    break;
                }

                /**
                 * 时间戳同步
                 */
                case MSG.MSG_ON_POSITION: {
                    // While touching, only the label changes, and the return skips
                    // super.handleMessage.
                    if (isTouch) {
                        int pos = (Integer) msg.obj;
                        pos /= 1000;
                        mTimeView.setText(getTime(pos));
                        return;
                    }
                }
                // falls through: without touch, a position update is handled like a seek

                case MSG.MSG_ON_SEEK: {
                    // Reached by a seek, or by a position update while not touching. Either way
                    // the label moves to the new time, e.g. 65000 shows "00:01:05".
                    isTouch = false;
                    int pos = (Integer) msg.obj;
                    pos /= 1000;
                    mTimeView.setText(getTime(pos));
                    break;
                }

                case MSG.MSG_ON_ERROR: {
                    // Codes 1 to 5 stand for failed play, pause, resume, stop and seek; any other
                    // code shows nothing.
                    int error = (Integer)msg.obj;
                    switch (error) {
                        case 1:
                            Toast.makeText(getApplicationContext(), "播放失败", TOAST_DURATION).show();
                            break;
                        case 2:
                            Toast.makeText(getApplicationContext(), "暂停失败", TOAST_DURATION).show();
                            break;
                        case 3:
                            Toast.makeText(getApplicationContext(), "恢复失败", TOAST_DURATION).show();
                            break;
                        case 4:
                            Toast.makeText(getApplicationContext(), "停止失败", TOAST_DURATION).show();
                            break;
                        case 5:
                            Toast.makeText(getApplicationContext(), "进度变化失败", TOAST_DURATION).show();
                            break;
                    }
                    break;
                }

                case MSG.MSG_ON_PAUSE: {
                    // 1 marks playback as running, so the next click pauses.
                    mPlayState = 1;
                    mPlayBtn.setImageResource(com.weldemex.bowen.R.drawable.video_pause);
                    break;
                }

                case MSG.MSG_ON_RESUME: {
                    // 0 marks playback as paused, so the next click resumes.
                    mPlayState = 0;
                    mPlayBtn.setImageResource(com.weldemex.bowen.R.drawable.video_play);
                    break;
                }

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Seeks only for user drags, so the setProgress calls from onPosition cannot cause a seek.
     * Each progress step during a drag issues its own seekTo.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mVodPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * The click only sends pause or resume; the icon and mPlayState change later, when onPlayPause
     * or onPlayResume arrives through myHandler.
     */
    private View.OnClickListener mPlayClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // 1 (playing, pause button shown) is set by MSG_ON_PAUSE on start and resume, 0 (paused,
            // play button shown) by MSG_ON_RESUME on pause. A click pauses when the flag is 1 and
            // resumes otherwise.
            if (mPlayState==1) {
                mVodPlayer.pause();
            }else {
                mVodPlayer.resume();
            }

        }
    };


    /**
     * Null checks in MSG_ON_INIT and MSG_ON_PAGE guard every use of this field.
     */
    private ChapterListAdapter chapterListAdapter;

    /**
     * Lists one row per chapter page and highlights the row at selectedPosition.
     */
    private class ChapterListAdapter extends BaseAdapter {
        private List<ChapterInfo> pageList;
        private int selectedPosition = 0;

        public ChapterListAdapter() {
            pageList = new ArrayList<ChapterInfo>();
        }

        /**
         * Redraws the list so the highlight moves to the new row.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public void notifyData(List<ChapterInfo> list) {

            pageList.clear();
            // Copies the entries into the adapter's own list, so the clear of chapterList at the
            // next MSG_ON_INIT does not empty the adapter until notifyData runs again.
            pageList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public Object getItem(int position) {
            return pageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position; rows carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and builds a holder only for a new row; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(com.weldemex.bowen.R.layout.doc_list_item_ly, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.init((ChapterInfo) getItem(position), position);
            return convertView;
        }

        private class ViewHolder {
            private TextView tvChapter;
            private TextView tvTitle;
            private TextView tvTime;
            private LinearLayout lyChapter;

            /**
             * Converts milliseconds to hh:mm:ss. 3723500 gives 1 hour, a remainder of 123500 that
             * gives 2 minutes, and 3500 that gives 3 seconds: "01:02:03".
             */
            private String getChapterTime(long time) {
                String hour = String.format("%02d", time / (60 * 60 * 1000L));
                String minute = String.format("%02d", (time % (60 * 60 * 1000L)) / (60 * 1000L));
                String second = String.format("%02d", ((time % (60 * 60 * 1000L)) % (60 * 1000L)) / 1000L);
                return hour + ":" + minute + ":" + second;
            }

            public ViewHolder(View v) {
                tvChapter = (TextView) v.findViewById(com.weldemex.bowen.R.id.chapter_title);
                tvTitle = (TextView) v.findViewById(com.weldemex.bowen.R.id.doc_title);
                tvTime = (TextView) v.findViewById(com.weldemex.bowen.R.id.chapter_time);
                lyChapter = (LinearLayout) v.findViewById(com.weldemex.bowen.R.id.chapter_ly);
            }

            public void init(ChapterInfo chapterInfo, int position) {
                tvChapter.setText(chapterInfo.getPageTitle());
                tvTime.setText(getChapterTime(chapterInfo.getPageTimeStamp()));
                tvTitle.setText(chapterInfo.getDocName());
                // Both branches set a background because rows are recycled; without the else
                // branch a reused row would keep an old highlight.
                if (selectedPosition == position) {
                    lyChapter.setBackgroundResource(R.color.red);
                } else {
                    lyChapter.setBackgroundResource(R.color.transparent);
                }
            }
        }
    }


}
