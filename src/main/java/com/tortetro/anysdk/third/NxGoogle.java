/*
 * A thin, lazily created singleton that forwards achievement display and unlock requests to
 * PlayGame.Achievements. GoogleReportAchievement passes on only the achievement id and does not
 * read its activity argument.
 */
package com.tortetro.anysdk.third;

import android.app.Activity;

import com.snail.google.gameservice.PlayGame;

public class NxGoogle {

    private static class NxGooglesSelf {
        private static final NxGoogle INSTANCE = new NxGoogle();
    }

    public static NxGoogle getInstance() {
        return NxGooglesSelf.INSTANCE;
    }

    public void GoogleShowAchievement(Activity context) {
        PlayGame.Achievements.showAllAchievements(context);
    }

    public void GoogleReportAchievement(Activity context, String achievmentID) {
        PlayGame.Achievements.unlock(achievmentID);
    }

}
