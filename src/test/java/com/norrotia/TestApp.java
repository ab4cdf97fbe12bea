package com.norrotia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does, and reads what it logged and what the engine evaluated. */
class TestApp {
    // channel: what the channel's cache holds, or null to take it from the package
    static ActivityController<AppActivity> start(String channel) {
        FirebaseApp.clearInstancesForTest();
        StaticHelper.stChannel = channel;
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    static List<String> log(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    // the scripts that the engine has evaluated so far
    static List<String> js() {
        return log("Cocos2dxJavascriptJavaBridge");
    }

    static void waitForJs(String script) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (js().contains(script)) return;
            Thread.sleep(20);
        }
        fail("not evaluated: " + script + " in " + js());
    }
}
