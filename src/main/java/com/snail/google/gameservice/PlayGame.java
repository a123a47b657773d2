/*
 * Keeps the achievement ids unlocked in this process in a static, insertion-ordered set, along
 * with a single static GoogleApiClient. unlock always records the id, and sends it at once only
 * when a client exists and is connected. showAllAchievements replaces any earlier client with a
 * new one for the given activity and connects it. On connection it resends every recorded id and
 * then opens the achievements screen. A failed connection is only logged, and the recorded ids
 * stay for the next attempt.
 */
package com.snail.google.gameservice;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.LinkedHashSet;
import java.util.Set;

import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

/**
 * Google Play Games services for the game: achievements.
 */
public class PlayGame {

    private static final Logger _LOGGER = LoggerFactory.getLogger(PlayGame.class);
    private static final int REQUEST_ACHIEVEMENTS = 5001;

    private static GoogleApiClient _client;

    public static class Achievements {

        /**
         * A set keeps each id once, so a repeated unlock is not queued twice, and the linked order
         * resends ids in unlock order.
         */
        private static final Set<String> _unlocked = new LinkedHashSet<String>();

        /** Records the achievement; it is sent now when signed in, else on the next connection. */
        public static void unlock(String achievementId) {
            _LOGGER.debug("unlock", achievementId);
            _unlocked.add(achievementId);
            if (_client != null && _client.isConnected()) {
                Games.Achievements.unlock(_client, achievementId);
            }
        }

        /** Connects to Play Games, sends the recorded achievements and opens the achievements screen. */
        public static void showAllAchievements(final Activity activity) {
            if (_client != null) {
                // The old client is disconnected before the field is replaced, because the
                // callbacks below read the static field rather than the client they were built
                // with.
                _client.disconnect();
            }
            _client = new GoogleApiClient.Builder(activity)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // The set is never cleared, so each connection resends every id
                            // recorded since the process started.
                            for (String achievementId : _unlocked) {
                                Games.Achievements.unlock(_client, achievementId);
                            }
                            // The screen's result returns to the activity's onActivityResult with
                            // request code 5001.
                            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(_client), REQUEST_ACHIEVEMENTS);
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            _LOGGER.debug("onConnectionSuspended", cause);
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            _LOGGER.error("Play Games not available", result.getErrorCode());
                        }
                    })
                    .build();
            _client.connect();
        }
    }
}
