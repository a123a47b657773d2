// Stand-in for Google Play services' com.google.android.gms.games.Games: the API and scope names a GoogleApiClient adds,
// and the achievements API, which records the achievements unlocked through a connected client.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Games {

    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final AchievementsApi Achievements = new AchievementsApi();

    public static class AchievementsApi {

        private final List<String> unlocked = new CopyOnWriteArrayList<String>();

        public void unlock(GoogleApiClient client, String id) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            Log.d("Games", "unlock " + id + " for " + client.getConnectedAccountName());
            unlocked.add(id);
        }

        /** The Play Games screen of the connected account's achievements. */
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putExtra("com.google.android.gms.games.ACCOUNT_KEY", client.getConnectedAccountName());
        }

        /** The ids unlocked so far, in order (read by tests). */
        public List<String> getUnlocked() {
            return unlocked;
        }
    }
}
