// Stand-in for Google Play Games, which no registry serves: it keeps the achievements unlocked in this
// process, and its achievements screen is an intent that lists them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class AchievementsClient {
    private static final ArrayList<String> sUnlocked = new ArrayList<String>();

    public void unlock(String id) {
        synchronized (sUnlocked) {
            if (!sUnlocked.contains(id)) sUnlocked.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (sUnlocked) {
            return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                    .putStringArrayListExtra("unlocked", new ArrayList<String>(sUnlocked)));
        }
    }
}
