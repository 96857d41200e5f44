/*
 * Builds the join parameters from the LiveLesson extra, joins the room with a Player that draws
 * video into the layout's GSVideoView, and shows three tabbed pages that all receive the same
 * Player. The Player is created before the adapter because getItem reads mPlayer, and onDestroy
 * leaves the room before releasing the player.
 */
package com.weldemex.kuozhi;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.player.Player;
import com.gensee.view.GSVideoView;
import com.weldemex.bowen.model.entity.LiveLesson;
import com.weldemex.kuozhi.v3.ui.base.ActionBarBaseActivity;

/**
 * Joins the live room of the "lessonItem" extra, with its document, Q&A and chat pages.
 */
public class GenseeLivePlayerActivity extends ActionBarBaseActivity {
    private static final String[] PAGE_TITLES = {"文档", "问答", "聊天"};

    private Player mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present; without it lesson is null and the next line fails.
        LiveLesson lesson = (LiveLesson) getIntent().getSerializableExtra("lessonItem");
        setBackMode("返回", lesson.title);
        setContentView(com.weldemex.bowen.R.layout.activity_live_layout);

        mPlayer = new Player();
        mPlayer.setGSVideoView((GSVideoView) findViewById(com.weldemex.bowen.R.id.gsvideoview));
        InitParam initParam = new InitParam();
        initParam.setDomain(lesson.domain);
        initParam.setNumber(lesson.roomNumber);
        initParam.setJoinPwd(lesson.token);
        initParam.setNickName(lesson.nickname);
        initParam.setServiceType(ServiceType.ST_TRAINING);
        // k is only set when it has text; a null or empty value leaves the parameter untouched.
        if (!TextUtils.isEmpty(lesson.k)) {
            initParam.setK(lesson.k);
        }
        mPlayer.join(getApplicationContext(), initParam);

        ViewPager viewPager = (ViewPager) findViewById(com.weldemex.bowen.R.id.viewpager);
        // A limit equal to the page count keeps all three pages alive, so none is rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(PAGE_TITLES.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 follow the order of PAGE_TITLES.
                return GenseeVodPlayerActivity.PlaceholderFragment.newInstance(mPlayer, position);
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGE_TITLES[position];
            }
        });
        ((TabLayout) findViewById(com.weldemex.bowen.R.id.tablayout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        mPlayer.leave();
        // Uses the same application context that join received.
        mPlayer.release(getApplicationContext());
        super.onDestroy();
    }
}
