/*
 * Exercises StudentSubscribeInfoActivity, an appointment screen that either edits a new request or
 * shows a stored item read-only. On the edit screen source_type 2 books and source_type 3
 * publishes, and the submit button's label and state depend on the item's status and the viewer.
 * Each test gets its own TestSchool in start and stops it in stop. screen builds the activity from
 * the extras appointmentItem_id, view_type and source_type. fill drives the real date, time and
 * hour pickers. Results are read from toasts, the submit button and the next started activity.
 * Payments go through CustomWebViewActivity, whose "App" JavaScript bridge is called directly to
 * send pay_success or to open this screen with a web page's extras.
 */
package com.weldemex;

import static com.weldemex.TestSchool.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sun.net.httpserver.HttpServer;
import com.weldemex.bowen.R;
import com.weldemex.bowen.StudentSubscribeInfoActivity;
import com.weldemex.kuozhi.CustomWebViewActivity;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.ui.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SubscribeInfoTest {
    private TestSchool school;

    @Before
    public void start() throws Exception {
        school = TestSchool.start();
    }

    @After
    public void stop() {
        school.stop();
    }

    @Test
    public void studentRequestOpensPayPageAndPaySuccessIsHandledOnReturn() throws Exception {
        school.login("student-token");
        // Item 0 with view_type 1 is the empty booking form; the author row stays hidden since
        // there is no stored item.
        ActivityController<StudentSubscribeInfoActivity> controller = screen(new Intent(), 0, 1, 2);
        Activity s = controller.get();
        assertEquals("预约", text(s, R.id.sub_submit));
        assertEquals(View.GONE, s.findViewById(R.id.sub_author_layout).getVisibility());
        // Tomorrow at 10:00; with 3 hours the stored item must end at 13:00, checked later against
        // day(1, 13).
        Calendar start = day(1, 10);
        fill(s, "讲解三角函数", "50", start, 3);
        assertEquals(format("yyyy年M月d日 HH:00", start), text(s, R.id.sub_time));
        assertEquals("3小时", text(s, R.id.sub_total_time));
        s.findViewById(R.id.sub_submit).performClick();

        // Submitting does not finish the form; it opens the pay page for number 8 and stays open.
        Intent pay = StartTest.nextStarted(s);
        assertEquals(CustomWebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(payUrl(8), pay.getStringExtra("web_url"));
        // The form is paused so pay_success arrives in the background; the three assertions show
        // nothing happens until resume, when the toast, finish and single page reload all occur.
        controller.pause();
        Activity web = page(pay);
        bridge(web).sendMessage("pay_success");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertEquals(0, reloads(web));
        controller.resume();
        assertEquals("发布预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertEquals(1, reloads(web));

        // The new booking is stored as item 14, viewed by the student still signed in. The stored
        // time uses a different format from the editing field: start date and hour, then "~" and
        // the end.
        Activity stored = view(14, null);
        assertEquals(format("yyyy年 M月d日HH:00~", start) + format("M月d日HH:00", day(1, 13)),
                text(stored, R.id.sub_time));
        // The typed "50" comes back as "50.0元", so the price is shown as a decimal number.
        assertEquals("50.0元", text(stored, R.id.sub_price));
    }

    @Test
    public void viewShowsItemReadOnlyAndTeacherAcceptsRequest() throws Exception {
        Activity s = view(10, "teacher-token");
        assertEquals("求老师讲解微积分", text(s, R.id.sub_content));
        assertEquals(format("yyyy年 M月d日HH:00~", day(3, 19)) + format("M月d日HH:00", day(3, 21)),
                text(s, R.id.sub_time));
        assertEquals("90.0元", text(s, R.id.sub_price));
        // Publish time is three days ago at 20:00; the span from 19:00 to 21:00 yields "2小时".
        assertEquals(format("yyyy年M月d日 HH:00", day(-3, 20)), text(s, R.id.sub_publish_time));
        assertEquals("2小时", text(s, R.id.sub_total_time));
        // The publisher's name loads by a separate call after the item, hence the wait. With no
        // avatar the default drawable resource is used.
        waitFor(() -> text(s, R.id.sub_author_name).equals("小明"));
        ImageView avatar = (ImageView) s.findViewById(R.id.sub_author_avatar);
        assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        for (int id : new int[] {R.id.sub_content, R.id.sub_time, R.id.sub_price, R.id.sub_total_time}) {
            assertFalse(s.findViewById(id).isEnabled());
        }
        assertButton(s, "接受预约", true);

        s.findViewById(R.id.sub_submit).performClick();
        waitFor(() -> text(s, R.id.sub_submit).equals("已预约"));
        assertButton(s, "已预约", false);
        // A fresh view of item 10 by the same teacher reads the accepted status back from the
        // school.
        assertButton(view(10, null), "已预约", false);
    }

    @Test
    public void buttonFollowsStatusAndViewer() throws Exception {
        assertButton(view(13, "teacher-token"), "已预约", false);
        // A null token keeps whoever signed in last, so this is the teacher viewing item 1.
        assertHidden(view(1, null));
        assertButton(view(7, "teacher2-token"), "已关闭", false);
        Activity own = view(2, "student-token");
        assertButton(own, "去支付", true);
        own.findViewById(R.id.sub_submit).performClick();
        // The owner's pay button opens the pay page for number 1.
        assertEquals(payUrl(1), StartTest.nextStarted(own).getStringExtra("web_url"));
        assertHidden(view(10, null));
        assertHidden(view(2, "student2-token"));

        // A saved token with nobody signed in yet.
        TestSchool.setting("token", "teacher-token");
        // The teacher's token is still saved, yet the button is hidden, so visibility follows the
        // signed-in user rather than the saved token.
        WeldemexApp.app.loginUser = null;
        assertHidden(view(10, null));
    }

    @Test
    public void failedOrEmptyAnswersCloseTheLoadingDialog() throws Exception {
        // The request is accepted on another screen first, so this accept is refused.
        Activity first = view(10, "teacher-token"), late = view(10, null);
        first.findViewById(R.id.sub_submit).performClick();
        waitFor(() -> text(first, R.id.sub_submit).equals("已预约"));
        // Both screens were built before the accept, so late still shows the accept button; the
        // school refuses it, the loading dialog closes and the button stays enabled.
        late.findViewById(R.id.sub_submit).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertButton(late, "接受预约", true);
        // No pairs: the school check passes and every other call gets a 500, so loading item 10
        // fails yet still closes the loading dialog.
        HttpServer down = TestSchool.answering();
        screen(new Intent(), 10, 0, 2);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        down.stop(0);

        // Empty bodies for the publisher, a publish and a booking.
        String time = "\"2100-01-04T09:00:00\"";
        // The single item returned has equal start and end times; the bodies for the publisher and
        // for a publish or booking are empty.
        HttpServer empty = TestSchool.answering("/api/appointments", "", "/api/user/21", "",
                "/api/appointmentItems", "{\"resources\":[{\"startTime\":" + time + ",\"endTime\":" + time
                        + ",\"appointment\":{\"userId\":21,\"context\":\"求讲解\",\"createdTime\":" + time + "}}]}");
        Activity item = view(10, null);
        // view only waits for the item text; the sleep and idle give the empty publisher answer
        // time to arrive, after which the name is still blank.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(item, R.id.sub_author_name));
        for (int source = 2; source <= 3; source++) {
            Activity s = screen(new Intent(), 0, 1, source).get();
            fill(s, "周末答疑", "100", day(3, 9), 2);
            s.findViewById(R.id.sub_submit).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Each source shows its own failure toast.
            assertEquals(source == 2 ? "预约失败" : "发布预约失败", ShadowToast.getTextOfLatestToast());
        }
        empty.stop(0);
    }

    @Test
    public void inputRulesShowOnlyTheFirstFailureInOrder() throws Exception {
        school.login("student-token");
        Activity s = screen(new Intent(), 0, 1, 2).get();
        String late = "预约时间必须大于当前时间一小时";
        fill(s, "abc", "0", null, 0);
        assertEquals("预约内容不能少于4个字符!", rejected(s));
        fill(s, "abcd", "0.009", null, 0);
        assertEquals("时薪不能小于0.01元!", rejected(s));
        fill(s, "abcd", "0.01", null, 0);
        assertEquals(late, rejected(s));
        fill(s, "abcd", "2600", null, 4);
        assertEquals("总价不能大于一万元!", rejected(s));
        fill(s, "abcd", "2500", null, 0);
        assertEquals(late, rejected(s));
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MINUTE, 59);
        fill(s, "abcd", "2500", now, 0);
        assertEquals(late, rejected(s));

        Calendar next = Calendar.getInstance();
        next.add(Calendar.HOUR_OF_DAY, 1);
        next.set(Calendar.MINUTE, 0);
        fill(s, "abcd", "2500", next, 0);
        s.findViewById(R.id.sub_submit).performClick();
        assertEquals(payUrl(8), StartTest.nextStarted(s).getStringExtra("web_url"));
    }

    @Test
    public void teacherPublishesAndRefusedPublishKeepsScreenOpen() throws Exception {
        // The web page is opened first so its reload count shows that a successful publish
        // refreshes it once.
        school.login("teacher-token");
        Activity web = page(new Intent().putExtra("web_url", payUrl(1)));
        Activity s = screen(new Intent(), 0, 1, 3).get();
        assertEquals("发布", text(s, R.id.sub_submit));
        fill(s, "周末答疑", "100", day(3, 9), 2);
        s.findViewById(R.id.sub_submit).performClick();
        waitFor(s::isFinishing);
        assertEquals("发布预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, reloads(web));

        // A blank text passes the length rule; the server refuses it.
        Activity refused = screen(new Intent(), 0, 1, 3).get();
        // Four spaces meet the four-character rule.
        fill(refused, "    ", "100", day(3, 9), 2);
        refused.findViewById(R.id.sub_submit).performClick();
        // Taken right after the click so the wait watches this loading dialog and not a later one.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(refused.isFinishing());
        // The one toast is the earlier success; the refusal adds none and triggers no reload.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, reloads(web));
    }

    @Test
    public void webPageExtrasOverrideTypedOnes() throws Exception {
        school.login("teacher-token");
        Activity web = page(new Intent().putExtra("web_url", payUrl(1)));
        bridge(web).runPlugin("StudentSubscribeInfoActivity", "{\"edit\":true,\"type\":\"teacher\"}");
        // screen puts conflicting extras onto the web page's intent. In each case the JSON's type,
        // edit flag and item id win, so the screen reads them ahead of these three extras.
        Activity teacher = screen(StartTest.nextStarted(web), 0, 0, 2).get();
        assertEquals("发布", text(teacher, R.id.sub_submit));

        bridge(web).runPlugin("StudentSubscribeInfoActivity", "{\"edit\":true,\"type\":\"student\"}");
        assertEquals("预约", text(screen(StartTest.nextStarted(web), 0, 1, 3).get(), R.id.sub_submit));

        bridge(web).runPlugin("StudentSubscribeInfoActivity", "{\"edit\":false,\"appointmentItemId\":\"10\"}");
        Activity item = screen(StartTest.nextStarted(web), 13, 1, 3).get();
        waitFor(() -> text(item, R.id.sub_content).equals("求老师讲解微积分"));
        assertFalse(item.findViewById(R.id.sub_content).isEnabled());
        assertButton(item, "接受预约", true);
    }

    /**
     * setClass keeps any extras already on the intent, which the web-page test relies on; the
     * controller is returned so callers can pause and resume.
     */
    private static ActivityController<StudentSubscribeInfoActivity> screen(Intent intent, int item, int viewType,
                                                                         int sourceType) {
        intent.setClass(RuntimeEnvironment.getApplication(), StudentSubscribeInfoActivity.class)
                .putExtra("appointmentItem_id", item).putExtra("view_type", viewType)
                .putExtra("source_type", sourceType);
        return Robolectric.buildActivity(StudentSubscribeInfoActivity.class, intent).setup();
    }

    /**
     * A null token keeps the current sign-in. The wait covers the asynchronous item load, since
     * content is empty until the item arrives.
     */
    private Activity view(int item, String token) throws Exception {
        if (token != null) {
            school.login(token);
        }
        Activity s = screen(new Intent(), item, 0, 2).get();
        waitFor(() -> text(s, R.id.sub_content).length() > 0);
        return s;
    }

    /**
     * A null start skips the date and time dialog and hours 0 skips the hour picker, so earlier
     * values on the same screen remain.
     */
    private static void fill(Activity s, String content, String price, Calendar start, int hours) {
        ((EditText) s.findViewById(R.id.sub_content)).setText(content);
        ((EditText) s.findViewById(R.id.sub_price)).setText(price);
        if (start != null) {
            s.findViewById(R.id.sub_time).performClick();
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(start.get(Calendar.YEAR),
                    start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
            TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
            time.setHour(start.get(Calendar.HOUR_OF_DAY));
            time.setMinute(start.get(Calendar.MINUTE));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (hours > 0) {
            s.findViewById(R.id.sub_total_time).performClick();
            ViewGroup frame = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            NumberPicker picker = (NumberPicker) frame.getChildAt(0);
            // The hour picker is the first child of the dialog's content; its change listener is
            // called directly with an old value of 1 and the new hours.
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, hours);
        }
    }

    /**
     * Counting toasts before and after makes a repeated identical message still count as a new
     * rejection.
     */
    private static String rejected(Activity s) {
        int shown = ShadowToast.shownToastCount();
        s.findViewById(R.id.sub_submit).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertButton(Activity s, String text, boolean enabled) {
        View button = s.findViewById(R.id.sub_submit);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(text, text(s, R.id.sub_submit));
        assertEquals(enabled, button.isEnabled());
    }

    private static void assertHidden(Activity s) {
        assertEquals(View.GONE, s.findViewById(R.id.sub_submit).getVisibility());
    }

    /**
     * The course number goes into the hash route of the host's mobile page.
     */
    private static String payUrl(int course) {
        return TestSchool.setting("host") + "/mapi_v2/mobile/main#/coursepay/" + course + "/course";
    }

    private static Activity page(Intent intent) {
        return Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity page) {
        // The WebView is the first child of the page's content view.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebViewActivity.JavaScriptBridge bridge(Activity page) {
        return (WebViewActivity.JavaScriptBridge) shadowOf(webView(page)).getJavascriptInterface("App");
    }

    private static int reloads(Activity page) {
        return shadowOf(webView(page)).getReloadInvocations();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Moves by whole days, then sets the hour and zeroes the minutes; seconds are left as they
     * are.
     */
    private static Calendar day(int offset, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    private static String format(String pattern, Calendar time) {
        return new SimpleDateFormat(pattern).format(time.getTime());
    }
}
