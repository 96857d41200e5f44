/*
 * Checks the lesson playback flow under Robolectric. GenseePlayActivity checks the lesson id,
 * fetches the lesson and forwards to the live or replay player before finishing itself. The player
 * tests read private fields of the players and of the replay site through ReflectionHelpers to
 * check join parameters and release on teardown. They also call the replay screen's Gensee
 * callbacks directly to check history paging, error toasts, position saving and seeking. idle()
 * runs queued main-looper work before views are read.
 */
package com.weldemex;

import static com.weldemex.TestSchool.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.QAMsg;
import com.gensee.fragement.ChatFragment;
import com.gensee.fragement.QaFragment;
import com.weldemex.bowen.CustomDocFragment;
import com.weldemex.bowen.R;
import com.weldemex.bowen.model.entity.LiveLesson;
import com.weldemex.kuozhi.GenseeLivePlayerActivity;
import com.weldemex.kuozhi.GenseePlayActivity;
import com.weldemex.kuozhi.GenseeVodPlayerActivity;
import com.weldemex.kuozhi.v3.WeldemexApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenseeTest {

    private static GenseePlayActivity play(String lessonId) {
        return Robolectric.buildActivity(GenseePlayActivity.class,
                new Intent().putExtra("lessonId", lessonId)).setup().get();
    }

    /**
     * Every player screen in these tests is built from the intent GenseePlayActivity actually
     * started, after checking its target class and that the play screen finished.
     */
    private static Intent opened(String lessonId, Class<?> screen) throws Exception {
        GenseePlayActivity activity = play(lessonId);
        Intent next = StartTest.nextStarted(activity);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(GenseeVodPlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static GenseeVodPlayerActivity replay() throws Exception {
        return replay("2", "线性代数第一讲回放");
    }

    private static GenseeVodPlayerActivity replay(String lessonId, String subject) throws Exception {
        return replayScreen(lessonId, subject).get();
    }

    private static ActivityController<GenseeVodPlayerActivity> replayScreen(String lessonId, String subject)
            throws Exception {
        ActivityController<GenseeVodPlayerActivity> controller = Robolectric.buildActivity(
                GenseeVodPlayerActivity.class, opened(lessonId, GenseeVodPlayerActivity.class)).setup();
        // The title changes to the fetched lesson's subject, so matching it means loading has
        // finished.
        waitFor(() -> subject.equals(controller.get().getTitle()));
        return controller;
    }

    /**
     * A fresh instance of the replay screen only created, never started, exposes in lastPosition
     * what it loaded for that lessonId.
     */
    private static int savedPosition(String lessonId) {
        return getField(Robolectric.buildActivity(GenseeVodPlayerActivity.class,
                new Intent().putExtra("lessonId", lessonId)).create().get(), "lastPosition");
    }

    private static Object sdk(GenseeVodPlayerActivity a, String field) {
        return getField(getField(getField(a, "vodSite"), "lastParam"), field);
    }

    @Test
    public void playToastsBadIdsAndFailuresAndOpensReplayOrLiveRoom() throws Exception {
        TestSchool school = TestSchool.start();
        // Null, zero and negative ids are rejected before any request: the screen shows a toast,
        // opens no dialog and starts nothing.
        for (String bad : asList(null, "0", "-3")) {
            GenseePlayActivity activity = play(bad);
            assertEquals("直播课时信息不存在!", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // A valid id without login fails to fetch, toasts and finishes.
        GenseePlayActivity guest = play("1");
        waitFor(guest::isFinishing);
        assertEquals("获取直播信息失败!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guest).getNextStartedActivity());

        school.login("student-token");
        // Lesson 2 is forwarded to the replay player with its id, and lesson 1 to the live player
        // as a serialized LiveLesson.
        assertEquals("2", opened("2", GenseeVodPlayerActivity.class).getStringExtra("lessonId"));
        LiveLesson live = (LiveLesson) opened("1", GenseeLivePlayerActivity.class)
                .getSerializableExtra("lessonItem");
        assertEquals("12345678", live.roomNumber);
        assertEquals("小明", live.nickname);
        assertEquals("k-live-1", live.k);
        school.stop();
    }

    @Test
    public void liveRoomJoinsWithTheLessonShowsPagesAndReleasesOnLeave() throws Exception {
        TestSchool school = TestSchool.start();
        school.login("student-token");
        ActivityController<GenseeLivePlayerActivity> controller = Robolectric.buildActivity(
                GenseeLivePlayerActivity.class, opened("1", GenseeLivePlayerActivity.class)).setup();
        GenseeLivePlayerActivity a = controller.get();
        assertEquals("高等数学直播课", a.getSupportActionBar().getTitle());
        Object player = getField(a, "mPlayer");
        Object param = getField(player, "param");
        // The join parameters are the lesson's room number, its live token as join password, the
        // nickname, the domain and k.
        assertEquals(asList("12345678", "live1-token", "小明", "gensee.example.com", "k-live-1"),
                asList(getField(param, "number"), getField(param, "joinPwd"),
                        getField(param, "nickName"), getField(param, "domain"), getField(param, "k")));

        // The tabs and fragments are read only after idle, which runs the work the screen left
        // queued on the main looper.
        idle();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tablayout);
        List<Object> pages = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            pages.add(tabs.getTabAt(i).getText());
        }
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass());
        }
        assertEquals(asList("文档", "问答", "聊天", CustomDocFragment.class, QaFragment.class,
                ChatFragment.class), pages);
        assertTrue(getField(player, "docView") != null);

        // Tearing the screen down must clear param and docView on the player.
        controller.pause().stop().destroy();
        assertNull(getField(player, "param"));
        assertNull(getField(player, "docView"));
        school.stop();
    }

    @Test
    public void replayPlaysThroughTheSdkLoadsEveryHistoryPageAndToastsErrors() throws Exception {
        TestSchool school = TestSchool.start();
        school.login("student-token");
        GenseeVodPlayerActivity a = replay();
        assertEquals(asList("87654321", null, "replay1-token", "小明", "k-replay-1"),
                asList(sdk(a, "number"), sdk(a, "liveId"), sdk(a, "vodPwd"), sdk(a, "nickName"),
                        sdk(a, "k")));
        assertEquals("87654321", getField(getField(a, "mVodPlayer"), "vodId"));
        ImageView button = (ImageView) a.findViewById(R.id.play_btn);
        // Each click swaps the icon, starting from the pause icon after load.
        for (int icon : new int[] {R.drawable.video_pause, R.drawable.video_play, R.drawable.video_pause}) {
            idle();
            assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
            button.performClick();
        }

        Object site = getField(a, "vodSite");
        ChatMsg chat = new ChatMsg();
        setField(chat, "content", "你好");
        // A history batch that reports more pages leads the site to ask for the next page: page 1
        // leads to 2, and page 5 to 6.
        a.onChatHistory("87654321", asList(chat), 1, true);
        assertEquals(asList("87654321", 2), asList(getField(site, "lastVodId"), getField(site, "lastPage")));
        a.onQaHistory("87654321", asList(new QAMsg(), new QAMsg()), 5, true);
        assertEquals(6, (int) getField(site, "lastPage"));
        idle();
        // Chat and Q&A batches fill separate lists: one chat message and two questions.
        assertEquals(1, ((ListView) getField(a, "mChatView")).getAdapter().getCount());
        assertEquals(2, ((ListView) getField(a, "mQaView")).getAdapter().getCount());

        String[] errors = {"播放失败", "暂停失败", "恢复失败", "停止失败", "进度变化失败"};
        // Codes 1 to 5 map in order to the five messages, code c showing errors[c - 1].
        for (int code = 1; code <= 5; code++) {
            a.onError(code);
            idle();
            assertEquals(errors[code - 1], ShadowToast.getTextOfLatestToast());
        }
        a.onVodErr(16);
        assertEquals("点播密码错误", ShadowToast.getTextOfLatestToast());
        // Error 6 and replay error 99 have no message, so the toast count must not change.
        int shown = ShadowToast.shownToastCount();
        a.onError(6);
        a.onVodErr(99);
        idle();
        assertEquals(shown, ShadowToast.shownToastCount());
        school.stop();
    }

    @Test
    public void backSavesThePositionOfItsLessonAndALongReplayResumesOrRestartsAndSeeksOnDrag() throws Exception {
        TestSchool school = TestSchool.start();
        school.login("student-token");
        GenseeVodPlayerActivity first = replay();
        // 61000 ms is 1 minute 1 second.
        first.onPosition(61000);
        first.onBackPressed();
        assertTrue(first.isFinishing());
        // Back saves the position under lesson 2 only; lesson 3 still loads 0.
        assertEquals(asList(61000, 0), asList(savedPosition("2"), savedPosition("3")));

        // With no logged-in user the replay joins with the nickname "user", and its id goes into
        // liveId while number stays null.
        WeldemexApp.app.loginUser = null;
        ActivityController<GenseeVodPlayerActivity> controller = replayScreen("3", "概率论第一讲回放");
        GenseeVodPlayerActivity next = controller.get();
        assertEquals(asList(null, "123456789", "user", null, "123456789"),
                asList(sdk(next, "number"), sdk(next, "liveId"), sdk(next, "nickName"), sdk(next, "k"),
                        getField(getField(next, "mVodPlayer"), "vodId")));

        next.onPosition(61000);
        // The duration 3725000 ms is 1 h 2 min 5 s, and the earlier position of 61000 ms shows as
        // 00:01:01.
        next.onInit(0, true, 3725000, null);
        idle();
        SeekBar bar = (SeekBar) next.findViewById(R.id.media_progress);
        assertEquals(3725000, bar.getMax());
        assertEquals("01:02:05", text(next, R.id.time_total));
        assertEquals("00:01:01", text(next, R.id.time_current));
        // A drag by the user to 120000 ms updates the current time to 00:02:00.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 120000, true);
        idle();
        assertEquals("00:02:00", text(next, R.id.time_current));

        // A position 500 ms before the end makes init start from 00:00:00 instead of resuming.
        next.onPosition(3724500);
        next.onInit(0, true, 3725000, null);
        idle();
        assertEquals("00:00:00", text(next, R.id.time_current));

        // Leaving without the back key also releases the player.
        Object player = getField(next, "mVodPlayer");
        // Teardown must clear the replay player's listener field.
        controller.pause().stop().destroy();
        assertNull(getField(player, "listener"));
        school.stop();
    }
}
