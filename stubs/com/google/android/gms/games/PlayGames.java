// Stand-in for Google Play Games, which no registry serves: it keeps the achievements unlocked in this
// process, and its achievements screen is an intent that lists them.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
