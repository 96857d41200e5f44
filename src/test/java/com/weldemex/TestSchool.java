package com.weldemex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.core.MessageEngine;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import school.SchoolServer;

/**
 * The stand-in school server on a free port, with the app's "host" setting pointed at it.
 */
public class TestSchool {
    public final SchoolServer server;

    /** With -Dschool.host=URL the tests use the server running there, else one of their own. */
    private TestSchool() throws Exception {
        forgetScreens();
        String host = System.getProperty("school.host");
        server = host == null ? SchoolServer.start(0, new File("stubs/server/school.json")) : null;
        setting("host", host == null ? "http://127.0.0.1:" + server.getPort() : host);
    }

    /** Screens left registered by an earlier test must not receive this test's messages. */
    public static void forgetScreens() {
        ReflectionHelpers.setStaticField(MessageEngine.class, "instance", null);
    }

    public static TestSchool start() throws Exception {
        return new TestSchool();
    }

    public static void setting(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString(key, value).commit();
    }

    public static String setting(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getString(key, null);
    }

    /** Signs in with a seed token through the app's own loginWithToken call. */
    public void login(String token) throws Exception {
        final WeldemexApp app = WeldemexApp.app;
        final String[] body = new String[1];
        setting("token", token);
        app.postUrl(app.bindUrl("User/loginWithToken", true), response -> body[0] = response, null);
        waitFor(() -> body[0] != null);
        app.saveToken(app.gson.fromJson(body[0], UserResult.class));
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds, so that the server's answers arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
