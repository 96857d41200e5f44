/*
 * Exercises the discovery screens under Robolectric against a TestSchool server: the main page's
 * two card sections and the full teacher and request grids. Card taps open the login screen until
 * a token is logged in, and afterwards open the course or request screens with their ids as
 * extras. The shared pages helper checks the pull-to-refresh contract. The first page holds 15
 * items, pull-up loads the rest and then turns pull-up off, pull-down resets the grid, and a page
 * that fails leaves the list unchanged.
 */
package com.weldemex;

import static com.weldemex.StartTest.nextStarted;
import static com.weldemex.TestSchool.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.weldemex.bowen.R;
import com.weldemex.bowen.StudentSubscribeInfoActivity;
import com.weldemex.bowen.StudentSubscribeListActivity;
import com.weldemex.bowen.SubscribeTeacherCourseActivity;
import com.weldemex.bowen.SubscribeTeacherListActivity;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.sys.RequestUrl;
import com.weldemex.kuozhi.v3.ui.DefaultPageActivity;
import com.weldemex.kuozhi.v3.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Test
    public void mainPageShowsTeachersAndRequestsThatOpenTheirScreens() throws Exception {
        TestSchool school = TestSchool.start();
        DefaultPageActivity page = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.find_list);
        // The list's first two rows are the card sections, each with its own title, grid and more
        // button.
        View teacherRow = list.getChildAt(0), requestRow = list.getChildAt(1);
        GridView teachers = (GridView) teacherRow.findViewById(R.id.find_card_grid);
        GridView requests = (GridView) requestRow.findViewById(R.id.find_card_grid);
        // Both grids fill after their requests return, so the test waits for three cards in each.
        waitFor(() -> teachers.getChildCount() == 3 && requests.getChildCount() == 3);
        assertEquals("跟老师约课", text(teacherRow, R.id.find_card_title));
        assertEquals("学员要约课", text(requestRow, R.id.find_card_title));
        assertEquals(3, requests.getNumColumns());
        View teacher = teachers.getChildAt(0), request = requests.getChildAt(0);
        assertEquals("王老师", text(teacher, R.id.rec_name));
        assertEquals("教师", text(teacher, R.id.rec_title));
        assertEquals(R.drawable.default_avatar, shadowOf(((ImageView) teacher.findViewById(R.id.rec_avatar)).getDrawable()).getCreatedFromResId());
        assertEquals("化学实验答疑", text(request, R.id.sub_title));
        // The date is formatted with the China locale as month, day and weekday name for two days
        // ahead, and the card shows the time range on a second line.
        String day = LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("M月d日 E", Locale.CHINA));
        assertEquals(day + "\n18:00 ~ 19:00", text(request, R.id.sub_info));

        // Before login each card tap opens LoginActivity instead of its target screen.
        tap(teachers, 0);
        opens(page, LoginActivity.class);
        tap(requests, 0);
        opens(page, LoginActivity.class);
        school.login("student-token");
        tap(teachers, 0);
        Intent course = opens(page, SubscribeTeacherCourseActivity.class);
        assertEquals(1, course.getIntExtra("id", 0));
        assertEquals("王老师", course.getStringExtra("title"));
        tap(requests, 0);
        Intent info = opens(page, StudentSubscribeInfoActivity.class);
        assertEquals(13, info.getIntExtra("appointmentItem_id", 0));
        assertEquals(2, info.getIntExtra("source_type", 0));
        teacherRow.findViewById(R.id.find_card_more).performClick();
        opens(page, SubscribeTeacherListActivity.class);
        requestRow.findViewById(R.id.find_card_more).performClick();
        opens(page, StudentSubscribeListActivity.class);
        school.stop();
    }

    @Test
    public void teacherGridPagesOpensCoursesAndItsMenuOpensPublishingAndBooking() throws Exception {
        TestSchool school = TestSchool.start();
        SubscribeTeacherListActivity activity = Robolectric.buildActivity(SubscribeTeacherListActivity.class).setup().get();
        // 19 teachers in all, of which the first page shows 15.
        GridView grid = pages(activity, 19);
        assertEquals("王老师", text(grid.getChildAt(0), R.id.rec_name));
        assertEquals("约课成功2人", text(grid.getChildAt(0), R.id.rec_subscribe_count));

        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        // Before login the menu item that opens publishing and booking is hidden.
        assertFalse(menu.findItem(R.id.subscribe_course_btn).isVisible());
        tap(grid, 0);
        opens(activity, LoginActivity.class);
        school.login("teacher-token");
        tap(grid, 0);
        Intent course = opens(activity, SubscribeTeacherCourseActivity.class);
        assertEquals(1, course.getIntExtra("id", 0));
        assertEquals("王老师", course.getStringExtra("title"));

        // Invalidating the menu rebuilds it so that its visibility reflects the teacher login;
        // waitFor covers the rebuild happening later.
        activity.invalidateOptionsMenu();
        waitFor(() -> menu.findItem(R.id.subscribe_course_btn).isVisible());
        // Entry i is expected to open the info screen with view_type 1 and source_type 3 - i,
        // which gives 3 for publish and 2 for subscribe.
        int[] entries = {R.id.item_publish, R.id.item_subscibe};
        for (int i = 0; i < 2; i++) {
            menu.performIdentifierAction(R.id.subscribe_course_btn, 0);
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(entries[i]).performClick();
            assertFalse(popup.isShowing());
            Intent edit = opens(activity, StudentSubscribeInfoActivity.class);
            assertEquals(1, edit.getIntExtra("view_type", 0));
            assertEquals(3 - i, edit.getIntExtra("source_type", 0));
        }
        // As a student the popup still opens, but its publish entry is hidden.
        school.login("student-token");
        menu.performIdentifierAction(R.id.subscribe_course_btn, 0);
        assertEquals(View.GONE, shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_publish).getVisibility());
        school.stop();
    }

    @Test
    public void requestGridPagesAndOpensRequests() throws Exception {
        TestSchool school = TestSchool.start();
        WeldemexApp app = WeldemexApp.app;
        int[] made = {0};
        // Twelve new requests bring the total to 16, so the second page adds exactly one item
        // after the first 15.
        for (int i = 0; i < 12; i++) {
            RequestUrl url = app.bindNewUrl("/api/appointments", false);
            url.heads.put("X-Auth-Token", "student2-token");
            // startTime and endTime are epoch seconds one hour apart.
            url.setParams(new String[] {"type", "student", "context", "练口语", "price", "50",
                    "startTime", "3600", "endTime", "7200"});
            app.postUrl(url, response -> made[0]++, null);
        }
        waitFor(() -> made[0] == 12);
        StudentSubscribeListActivity activity = Robolectric.buildActivity(StudentSubscribeListActivity.class).setup().get();
        GridView grid = pages(activity, 16);
        assertEquals("练口语", text(grid.getChildAt(0), R.id.sub_title));

        tap(grid, 0);
        opens(activity, LoginActivity.class);
        school.login("student-token");
        tap(grid, 0);
        Intent info = opens(activity, StudentSubscribeInfoActivity.class);
        assertEquals(25, info.getIntExtra("appointmentItem_id", 0));
        assertEquals(2, info.getIntExtra("source_type", 0));
        school.stop();
    }

    private static GridView pages(Activity activity, int all) throws Exception {
        PullToRefreshGridView view = (PullToRefreshGridView) activity.findViewById(R.id.gridview);
        GridView grid = view.getRefreshableView();
        waitFor(() -> grid.getChildCount() > 0);
        // The load indicator must be hidden once items are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.load).getVisibility());
        assertEquals(15, grid.getCount());
        assertEquals(Mode.BOTH, view.getMode());
        // The refresh listener is read from the library's private field so the test can call the
        // pull callbacks directly instead of simulating gestures.
        OnRefreshListener2<GridView> listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
        // setRefreshing(false) enters the refreshing state without scrolling, so isRefreshing
        // turns false only when the screen ends the load.
        view.setRefreshing(false);
        listener.onPullUpToRefresh(view);
        waitFor(() -> !view.isRefreshing());
        assertEquals(all, grid.getCount());
        // After the last page the mode drops to PULL_FROM_START, which turns off further pull-up.
        assertEquals(Mode.PULL_FROM_START, view.getMode());
        view.setRefreshing(false);
        listener.onPullDownToRefresh(view);
        // Pull-down empties the grid at once, before the first page comes back.
        assertEquals(0, grid.getCount());
        waitFor(() -> !view.isRefreshing());
        assertEquals(15, grid.getCount());
        assertEquals(Mode.BOTH, view.getMode());

        // A page that fails to load still stops the indicator.
        String host = TestSchool.setting("host");
        HttpServer failing = TestSchool.answering();
        view.setRefreshing(false);
        listener.onPullUpToRefresh(view);
        waitFor(() -> !view.isRefreshing());
        // After the failed page the count stays 15, so nothing was appended.
        assertEquals(15, grid.getCount());
        failing.stop(0);
        TestSchool.setting("host", host);
        return grid;
    }

    private static void tap(GridView grid, int position) {
        // position is passed as both the position and the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static Intent opens(Activity activity, Class<?> screen) throws Exception {
        Intent intent = nextStarted(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View card, int id) {
        TextView view = (TextView) card.findViewById(id);
        // A hidden view yields null, so comparing a card's text also checks that it is visible.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
