/*
 * Robolectric tests for the in-app web page: a login screen runs the WebViewActivity plugin, the
 * started intent must name CustomWebViewActivity, and that activity is built from the same intent
 * so its WebView can be checked through its shadow. The first test calls the JavaScript bridge
 * registered as App from a background thread, then checks the native screen it starts and a single
 * page reload. The second sends two engine messages and checks that only one of them reloads the
 * page.
 */
package com.weldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.weldemex.bowen.StudentSubscribeInfoActivity;
import com.weldemex.kuozhi.CustomWebViewActivity;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.core.MessageEngine;
import com.weldemex.kuozhi.v3.ui.LoginActivity;
import com.weldemex.kuozhi.v3.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * getLastLoadedUrl must equal this string exactly, so web_url has to reach the page unchanged,
     * fragment included.
     */
    private static final String URL = "http://127.0.0.1/mapi_v2/mobile/main#/coursepay/1/course";

    private static Activity openPage() throws Exception {
        TestSchool.forgetScreens();
        Activity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WeldemexApp.app.mEngine.runNormalPlugin("WebViewActivity", from, intent -> intent.putExtra("web_url", URL));
        Intent intent = StartTest.nextStarted(from);
        assertEquals(CustomWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
    }

    /**
     * Assumes the WebView is the first child of the content frame; any other layout fails the
     * cast.
     */
    private static WebView page(Activity web) {
        return (WebView) web.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
    }

    @Test
    public void pageOpensPluginsAndSendsMessagesThroughTheBridge() throws Exception {
        Activity web = openPage();
        WebView view = page(web);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        ShadowWebView page = shadowOf(view);
        assertEquals(URL, page.getLastLoadedUrl());

        WebViewActivity.JavaScriptBridge app = (WebViewActivity.JavaScriptBridge) page.getJavascriptInterface("App");
        // A real WebView calls bridge methods off the main thread, so the script runs on its own
        // thread; join lets both calls finish before the checks.
        Thread script = new Thread(() -> {
            app.runPlugin("StudentSubscribeInfoActivity",
                    "{\"edit\":true,\"appointmentItemId\":\"12\",\"type\":\"student\"}");
            app.sendMessage("subscribe_course");
        });
        script.start();
        script.join();
        // The JSON fields arrive as typed extras: true as a boolean, "12" and "student" as
        // strings.
        Intent info = StartTest.nextStarted(web);
        assertEquals(StudentSubscribeInfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("edit", false));
        assertEquals("12", info.getStringExtra("appointmentItemId"));
        assertEquals("student", info.getStringExtra("type"));
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void pageReloadsOnlyOnSubscribeMessages() throws Exception {
        ShadowWebView page = shadowOf(page(openPage()));
        MessageEngine.getInstance().sendMsg("publish_subscribe", null);
        MessageEngine.getInstance().sendMsg("pay_success", null);
        // Idling runs any work the messages posted to the main looper, so every reload they cause
        // has happened before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getReloadInvocations());
    }
}
