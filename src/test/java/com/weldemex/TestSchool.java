package com.weldemex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.core.MessageEngine;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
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

    /**
     * Points the app at a school of its own that answers the school check, each path ending in one
     * of the keys with the body after it, and any other call with a server error.
     */
    public static HttpServer answering(String... pathsAndBodies) throws Exception {
        HttpServer school = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        school.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.endsWith("/School/getSchoolSite") ? "" : null;
            for (int i = 0; i < pathsAndBodies.length; i += 2) {
                body = path.endsWith(pathsAndBodies[i]) ? pathsAndBodies[i + 1] : body;
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        school.start();
        setting("host", "http://127.0.0.1:" + school.getAddress().getPort());
        return school;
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
