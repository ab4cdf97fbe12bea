/*
 * Checks under Robolectric that an unlocked achievement shows up in the intent of the achievements
 * screen, which is started with RC_ACHIEVEMENT_UI. Also checks that logEvent reaches analytics
 * with the event name and its single float parameter.
 */
package com.norrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AchievementAndAnalyticsTest {
    @Test
    public void unlockedAchievementIsOnTheAchievementsScreen() {
        ShadowActivity activity = shadowOf(TestApp.start(null).get());
        StaticHelper.unlockAchievement("first_royal_flush");
        StaticHelper.showAchievements();
        TestApp.js();
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        assertEquals(GameServiceHelper.RC_ACHIEVEMENT_UI, screen.requestCode);
        assertTrue(screen.intent.getStringArrayListExtra("unlocked").contains("first_royal_flush"));
    }

    @Test
    public void eventReachesAnalyticsWithItsParameter() {
        TestApp.start(null);
        StaticHelper.logEvent("lobby", "chips", 2.5f);
        // The expected line shows the screen as the event name and the key and value inside the
        // Bundle.
        assertEquals("logEvent: lobby Bundle[{chips=2.5}]", TestApp.log("FirebaseAnalytics").get(0));
    }
}
