/*
 * Shared string constants for the Twitter OAuth flow: the callback URL, the query parameter that
 * carries the verifier, and three preference keys for the saved token, its secret and the
 * logged-in flag.
 */
package com.snail.mobileshare.twitter;

public class ConstantValues {
	public static final String TWITTER_CALLBACK_URL = "oauth://com.hintdesk.Twitter_oAuth";
	public static final String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
	public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
}
