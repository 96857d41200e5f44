/*
 * Drives the teacher booking screen under Robolectric. Most tests start a TestSchool server, open
 * the screen for a teacher id and wait for its loading dialog to close. They then page the
 * ViewPager with the left and right buttons, tick slot check boxes in a day's RadioGroup and
 * submit. Results are checked through toasts, the submit button's text and state, and the payment
 * page that submission starts. Failure cases point the app at a temporary HttpServer from
 * TestSchool.answering and afterwards restore the saved host setting.
 */
package com.weldemex;

import static com.weldemex.TestSchool.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weldemex.bowen.R;
import com.weldemex.bowen.SubscribeTeacherCourseActivity;
import com.weldemex.bowen.model.entity.AppointmentItem;
import com.weldemex.kuozhi.CustomWebViewActivity;
import com.weldemex.kuozhi.adapter.SubscribeCourseItemAdapter;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * setup runs the activity through create, start and resume before the screen is read.
     */
    private static Activity open(int teacher) throws Exception {
        return loaded(screen(teacher).setup());
    }

    private static ActivityController<SubscribeTeacherCourseActivity> screen(int teacher) {
        Class<SubscribeTeacherCourseActivity> type = SubscribeTeacherCourseActivity.class;
        // The id extra is what differs between tests that open different teachers; the title extra
        // is only the screen's title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("id", teacher).putExtra("title", "王老师");
        return Robolectric.buildActivity(type, intent);
    }

    private static Activity loaded(ActivityController<SubscribeTeacherCourseActivity> controller) throws Exception {
        // Relies on the loading dialog shown during the first request, because getLatestDialog
        // would be null if no dialog had been shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return controller.get();
    }

    /**
     * A student login is needed for the submit button to appear; the guests test finds it GONE
     * without login and for a teacher token.
     */
    private static TestSchool student() throws Exception {
        TestSchool school = TestSchool.start();
        school.login("student-token");
        return school;
    }

    private static ViewPager pager(Activity screen) {
        return screen.findViewById(R.id.container);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static TextView submit(Activity screen) {
        return screen.findViewById(R.id.sub_submit);
    }

    /**
     * Rebuilds the label the screen shows for the date today plus day and returns the slot group
     * of the page carrying it, or null when no held page matches.
     */
    private static RadioGroup slots(Activity screen, int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, day);
        // Calendar.MONTH is zero-based, hence the +1; DAY_OF_WEEK runs from 1 for Sunday to 7,
        // hence the -1. For example, a Tuesday has DAY_OF_WEEK 3 and picks the character at index
        // 2.
        String date = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 周"
                + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
        ViewGroup pager = pager(screen);
        // Only the pages the ViewPager currently holds as children are searched, which is why
        // tests turn to a page before reading its slots.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (date.equals(((TextView) page.findViewById(R.id.section_label)).getText().toString())) {
                return page.findViewById(R.id.subscribe_course_item_view);
            }
        }
        return null;
    }

    private static String payUrl(int course) {
        return WeldemexApp.app.host + "/mapi_v2/mobile/main#/coursepay/" + course + "/course";
    }

    /**
     * Books the first two slots of the day two days ahead, expects the payment page for course 8,
     * reports success through the page's bridge, and then expects both slots to be taken.
     */
    @Test
    public void studentBooksTwoSlotsPaysAndSeesThemTaken() throws Exception {
        TestSchool school = student();
        Activity screen = open(1);
        click(screen, R.id.subscribe_right_btn);
        click(screen, R.id.subscribe_right_btn);
        RadioGroup slots = slots(screen, 2);
        slots.getChildAt(0).performClick();
        slots.getChildAt(1).performClick();
        click(screen, R.id.sub_submit);

        Intent pay = StartTest.nextStarted(screen);
        assertEquals(CustomWebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(payUrl(8), pay.getStringExtra("web_url"));
        Activity web = Robolectric.buildActivity(CustomWebViewActivity.class, pay).setup().get();
        // The WebView is the first child of the content frame; the object registered under the
        // name App is called directly, as page script would call it.
        WebView page = (WebView) web.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        ((WebViewActivity.JavaScriptBridge) shadowOf(page).getJavascriptInterface("App")).sendMessage("pay_success");

        waitFor(() -> pager(screen).getAdapter().getCount() == 3);
        click(screen, R.id.subscribe_right_btn);
        click(screen, R.id.subscribe_right_btn);
        // A disabled check box marks a slot that can no longer be booked, like the middle slot in
        // the next test.
        assertFalse(slots(screen, 2).getChildAt(0).isEnabled());
        assertFalse(slots(screen, 2).getChildAt(1).isEnabled());
        school.stop();
    }

    /**
     * Page 0 is a past day whose two slots show but cannot be booked. On page 1 the three hourly
     * slots show, the middle one is disabled, and submit is enabled.
     */
    @Test
    public void pagesShowDatesAndSlotsAndTurnWithTheButtons() throws Exception {
        TestSchool school = student();
        Activity screen = open(1);
        assertEquals(3, pager(screen).getAdapter().getCount());
        assertEquals(2, slots(screen, -1).getChildCount());
        assertEquals("预约已过期", submit(screen).getText().toString());
        assertFalse(submit(screen).isEnabled());

        click(screen, R.id.subscribe_right_btn);
        assertEquals(1, pager(screen).getCurrentItem());
        assertEquals("预 约", submit(screen).getText().toString());
        assertTrue(submit(screen).isEnabled());
        RadioGroup slots = slots(screen, 1);
        String[] times = {"09:00~10:00", "10:00~11:00", "11:00~12:00"};
        for (int i = 0; i < 3; i++) {
            CheckBox slot = (CheckBox) slots.getChildAt(i);
            assertEquals(times[i], slot.getText().toString());
            // i != 1 is false only for the middle slot, so indices 0 and 2 must be enabled and
            // index 1 disabled.
            assertEquals(i != 1, slot.isEnabled());
        }

        click(screen, R.id.subscribe_left_btn);
        assertEquals(0, pager(screen).getCurrentItem());
        assertFalse(submit(screen).isEnabled());
        school.stop();
    }

    /**
     * Submitting with nothing ticked, or with a gap between ticks, must toast and start nothing. A
     * single tick books once the server answers properly.
     */
    @Test
    public void onlyConsecutiveTicksBook() throws Exception {
        TestSchool school = student();
        Activity screen = open(1);
        click(screen, R.id.subscribe_right_btn);
        click(screen, R.id.sub_submit);
        assertEquals("请选择连续的时间段", ShadowToast.getTextOfLatestToast());

        RadioGroup slots = slots(screen, 1);
        slots.getChildAt(0).performClick();
        slots.getChildAt(2).performClick();
        click(screen, R.id.sub_submit);
        // The count of two confirms the second submit raised its own toast instead of the first
        // toast being read again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请选择连续的时间段", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // Tapping slot 0 again unticks it and leaves only slot 2, a single slot, which counts as
        // consecutive.
        slots.getChildAt(0).performClick();
        // A booking that fails or comes back empty closes the loading dialog with a toast.
        String host = TestSchool.setting("host");
        // The first pass uses answering with no route; the second answers the booking path with an
        // empty JSON array.
        for (String answer : new String[] {null, "[]"}) {
            HttpServer other = answer == null ? TestSchool.answering()
                    : TestSchool.answering("/appointment/1", answer);
            click(screen, R.id.sub_submit);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("预约失败", ShadowToast.getTextOfLatestToast());
            other.stop(0);
        }
        // Restoring the saved host points requests back at the TestSchool server, so the same
        // single tick now reaches payment for course 8.
        TestSchool.setting("host", host);
        click(screen, R.id.sub_submit);
        assertEquals(payUrl(8), StartTest.nextStarted(screen).getStringExtra("web_url"));
        school.stop();
    }

    @Test
    public void pagesAndTicksSurviveRecreation() throws Exception {
        TestSchool school = student();
        ActivityController<SubscribeTeacherCourseActivity> controller = screen(1).setup();
        loaded(controller);
        // recreate returns the same controller, now holding the new activity instance, so loaded
        // waits for that instance's reload and returns it.
        Activity screen = loaded(controller.recreate());
        assertEquals(3, pager(screen).getAdapter().getCount());
        click(screen, R.id.subscribe_right_btn);
        slots(screen, 1).getChildAt(0).performClick();
        click(screen, R.id.sub_submit);
        assertEquals(payUrl(8), StartTest.nextStarted(screen).getStringExtra("web_url"));
        school.stop();
    }

    /**
     * Creates, as a second teacher, two one-hour appointments ending 20 and 40 minutes from now.
     * The first day's page must read expired while the next page can be booked, which puts the
     * cut-off between those two ends.
     */
    @Test
    public void bookingClosesThirtyMinutesBeforeTheEnd() throws Exception {
        TestSchool school = student();
        // Times are epoch seconds. For now = 100000 the ends are 101200 and 102400, and each start
        // is its end minus 3600: 97600 and 98800.
        long now = System.currentTimeMillis() / 1000;
        // A one-element array lets the lambdas, which may capture only effectively final locals,
        // count the replies.
        int[] done = {0};
        for (long end : new long[]{now + 20 * 60, now + 40 * 60}) {
            RequestUrl url = new RequestUrl(WeldemexApp.app.host + "/api/appointments");
            url.heads.put("X-Auth-Token", "teacher2-token");
            url.setParams(new String[]{"type", "teacher", "context", "口语", "price", "50",
                    "startTime", "" + (end - 3600), "endTime", "" + end});
            WeldemexApp.app.postUrl(url, response -> done[0]++, null);
        }
        // Both creations must be answered before the screen loads, or its list could miss them.
        waitFor(() -> done[0] == 2);

        Activity screen = open(2);
        assertEquals("预约已过期", submit(screen).getText().toString());
        click(screen, R.id.subscribe_right_btn);
        assertEquals("预 约", submit(screen).getText().toString());
        assertTrue(submit(screen).isEnabled());
        school.stop();
    }

    @Test
    public void guestsOwnersAndEmptySchedulesCannotBook() throws Exception {
        TestSchool school = TestSchool.start();
        assertEquals(View.GONE, submit(open(1)).getVisibility());

        open(3);
        assertEquals("没有可以预约的课程", ShadowToast.getTextOfLatestToast());

        // A list that fails to load closes the dialog; a day without slots books nothing.
        String host = TestSchool.setting("host");
        HttpServer other = TestSchool.answering();
        // A list that fails to load leaves the pager with no pages.
        assertEquals(0, pager(open(1)).getAdapter().getCount());
        other.stop(0);
        // The temporary server returns one appointment for user 1 whose start equals its end and
        // whose item list is empty, so its page shows a placeholder row instead of slots.
        String time = "\"2100-01-04T09:00:00\"";
        other = TestSchool.answering("/api/appointments", "{\"resources\":[{\"id\":9,\"userId\":1,\"startTime\":"
                + time + ",\"endTime\":" + time + ",\"appointmentItems\":[]}]}");
        Activity empty = open(1);
        // The page is read from the pager's first child because slots() matches labels against
        // today's date, and this day is far in the future.
        RadioGroup day = pager(empty).getChildAt(0).findViewById(R.id.subscribe_course_item_view);
        assertEquals("暂无约课", ((TextView) day.getChildAt(0)).getText().toString());
        click(empty, R.id.sub_submit);
        assertEquals("请选择连续的时间段", ShadowToast.getTextOfLatestToast());
        other.stop(0);
        TestSchool.setting("host", host);

        // A teacher token viewing teacher 1 covers the owners in the test's name, again with
        // submit hidden.
        school.login("teacher-token");
        assertEquals(View.GONE, submit(open(1)).getVisibility());
        school.stop();
    }

    /**
     * Each row keeps only the hour and minute of both ISO timestamps, joined by " ~ ", so 09:00
     * and 10:30 give "09:00 ~ 10:30".
     */
    @Test
    public void itemAdapterShowsTimeSpans() {
        SubscribeCourseItemAdapter adapter = new SubscribeCourseItemAdapter(RuntimeEnvironment.getApplication());
        AppointmentItem first = new AppointmentItem(), second = new AppointmentItem();
        first.startTime = "2030-01-02T09:00:00+08:00";
        first.endTime = second.startTime = "2030-01-02T10:30:00+08:00";
        second.endTime = "2030-01-02T15:00:00+08:00";
        adapter.addDataList(Arrays.asList(first, second));
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, null);
        assertEquals("09:00 ~ 10:30", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // Passing row back as convertView must return that same view, rebound to the second item's
        // times.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals("10:30 ~ 15:00", ((TextView) row.findViewById(R.id.text)).getText().toString());
    }
}
