/*
 * Unlocks Play Games achievements and opens their screen, building an achievements client on each
 * call from AppHelper's current activity.
 */
package com.norrotia;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;

public class GameServiceHelper {
    /**
     * The request code the achievements screen is started under, distinct from
     * FirebaseHelper.RC_GOOGLE_SIGN_IN (9001).
     */
    public static final int RC_ACHIEVEMENT_UI = 9003;

    private static GameServiceHelper _instant = null;

    public static GameServiceHelper getInstance() {
        if (_instant == null) {
            _instant = new GameServiceHelper();
        }
        return _instant;
    }

    public void unlockAchievement(String name) {
        PlayGames.getAchievementsClient(AppHelper.getInstance().getContext()).unlock(name);
    }

    public void showAchievements() {
        final Activity act = AppHelper.getInstance().getContext();
        // The screen opens only if the intent task succeeds; a failure does nothing and logs
        // nothing.
        PlayGames.getAchievementsClient(act).getAchievementsIntent()
                .addOnSuccessListener(intent -> act.startActivityForResult(intent, RC_ACHIEVEMENT_UI));
    }
}
