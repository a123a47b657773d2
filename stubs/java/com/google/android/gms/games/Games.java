// Stand-in for Google Play services' com.google.android.gms.games.Games: the API and scope names a GoogleApiClient adds.
package com.google.android.gms.games;

public class Games {

    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
}
