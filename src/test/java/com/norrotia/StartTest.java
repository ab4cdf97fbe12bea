/*
 * Starts the activity as Android does and checks that AppHelper holds the activity and its frame
 * layout. It also checks that StaticHelper reports the screen size, version and package, and that
 * the back key reaches JS.
 */
package com.norrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startGivesAppHelperTheActivityAndAnswersTheBackKey() {
        AppActivity activity = TestApp.start(null).get();

        assertSame(activity, AppHelper.getInstance().getContext());
        assertSame(activity.mFrameLayout, AppHelper.getInstance().mFrameLayout);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, StaticHelper.getScreenWidth());
        // The height is only required to be positive, while the width must match the display's
        // width in pixels.
        assertTrue(StaticHelper.getScreenHeight() > 0);
        assertEquals("v1.0.5(6)", StaticHelper.getClientVersion());
        assertEquals("com.tortevan.omahapoker", StaticHelper.getUserInfo("Package"));
        // With no channel given, Channel reads as an empty string rather than null.
        assertEquals("", StaticHelper.getUserInfo("Channel"));

        // The activity passes the back key to JS as onAndroidBackPressed().
        activity.onBackPressed();
        assertTrue(TestApp.js().contains("onAndroidBackPressed()"));
        // the SSL provider check fails without Play services, and their error dialog shows
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
