/*
 * Drives the launcher screen under Robolectric to check what start-up does with an unreachable
 * host, a saved valid token, an unknown token and a failing sign-in call. Each test first calls
 * TestSchool.start or forgetScreens, which drops the MessageEngine singleton left by an earlier
 * test. It then points the "host" setting at a server and launches CustomStartActivity through the
 * package's launch intent. waitFor pumps the main looper until a dialog or the next started
 * activity appears. nextStarted is shared with SubscribeInfoTest.
 */
package com.weldemex;

import static com.weldemex.TestSchool.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.weldemex.bowen.R;
import com.weldemex.kuozhi.CustomStartActivity;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.core.MessageEngine;
import com.weldemex.kuozhi.v3.ui.DefaultPageActivity;
import com.weldemex.kuozhi.v3.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithSchoolUnreachableOffersExit() throws Exception {
        int port;
        // Binding port 0 takes a free port from the OS; closing the socket when the try block ends
        // leaves a port with nothing listening, so the app's school check finds no server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // No server is started here; only the registered screens are forgotten before the host is
        // pointed at the empty port.
        TestSchool.forgetScreens();
        TestSchool.setting("host", "http://127.0.0.1:" + port);
        CustomStartActivity activity = launch();

        // The failed check arrives asynchronously, so the looper is pumped until the dialog
        // exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法连接到服务器", shadowOf(dialog).getTitle().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button only dismisses the dialog; the two assertions after idling confirm
        // the dialog is gone but the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // "init_app" checks the school again; this time 退出 closes the screen.
        MessageEngine.getInstance().sendMsg("init_app", null);
        // getLatestAlertDialog stays non-null after the first dialog, so the wait compares by
        // identity to catch the dialog produced by the new check.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
    /**
     * Resolving the launcher intent from the package manager also checks that the launcher entry
     * targets CustomStartActivity; setup then runs create, start and resume.
     */
    private static CustomStartActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(CustomStartActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(CustomStartActivity.class, launch).setup().get();
    }

    /**
     * peekNextStartedActivity leaves the intent queued while waiting, and getNextStartedActivity
     * then removes it, so a second call on the same activity waits for a later start.
     */
    static Intent nextStarted(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void savedTokenSignsInAndOpensMainPage() throws Exception {
        TestSchool school = TestSchool.start();
        TestSchool.setting("token", "student-token");
        CustomStartActivity activity = launch();

        Intent main = nextStarted(activity);
        assertEquals(DefaultPageActivity.class.getName(), main.getComponent().getClassName());
        // The exact flag sum means the main page replaces the whole task and no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(activity.isFinishing());
        assertEquals("小明", WeldemexApp.app.loginUser.nickname);
        // The token is kept and bind_user_id becomes "21" from the school's answer.
        assertEquals("student-token", TestSchool.setting("token"));
        assertEquals("21", TestSchool.setting("bind_user_id"));
        school.stop();
    }

    @Test
    public void unknownTokenIsDroppedAndMainPageOpensAsGuest() throws Exception {
        TestSchool school = TestSchool.start();
        TestSchool.setting("token", "no-such-token");
        CustomStartActivity activity = launch();

        Intent main = nextStarted(activity);
        assertEquals(DefaultPageActivity.class.getName(), main.getComponent().getClassName());
        assertNull(WeldemexApp.app.loginUser);
        // The two settings are cleared differently: the token is removed (null), while
        // bind_user_id becomes an empty string.
        assertNull(TestSchool.setting("token"));
        assertEquals("", TestSchool.setting("bind_user_id"));
        school.stop();
    }

    @Test
    public void failedLoginCallOpensLoginWhereSigningInOpensMainPage() throws Exception {
        TestSchool school = TestSchool.start();
        // Kept so the login screen can be pointed back at the real school after the answering
        // servers replace the host.
        String schoolHost = TestSchool.setting("host");
        // A sign-in answer that is not JSON is handled like a failed call.
        HttpServer page = TestSchool.answering("/User/loginWithToken", "<html></html>");
        // A failed sign-in opens LoginActivity instead of the main page.
        assertEquals(LoginActivity.class.getName(), nextStarted(launch()).getComponent().getClassName());
        page.stop(0);
        // A school that answers the check and fails every other call with a server error.
        HttpServer failing = TestSchool.answering();
        CustomStartActivity start = launch();
        Intent loginIntent = nextStarted(start);
        failing.stop(0);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The start screen stays open behind the login screen; it finishes only after sign-in
        // succeeds.
        assertFalse(start.isFinishing());

        TestSchool.setting("host", schoolHost);
        // Built from the intent the start screen emitted, so any extras it carried reach the login
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("teacher");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(WeldemexApp.app.loginUser);

        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals("王老师", WeldemexApp.app.loginUser.nickname);
        assertNotNull(TestSchool.setting("token"));
        // The sign-in on the login screen reaches the start screen, which then opens the main page
        // and finishes.
        assertEquals(DefaultPageActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
        school.stop();
    }
}
