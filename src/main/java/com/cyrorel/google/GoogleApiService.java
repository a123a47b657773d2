/*
 * Lazily builds one shared GoogleApiClient with the Plus and Games APIs and their login scopes,
 * and forwards connect and failure events to a single settable Callback. The client is created
 * from MyEngine's context on the first getGoogleApiClient call. On suspension the listener
 * reconnects the same client at once. Only the latest Callback set receives events, and none are
 * delivered while it is null.
 */
package com.cyrorel.google;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.cyrorel.os.MyEngine;

public class GoogleApiService {

	private static GoogleApiClient googleApiClient;

	private static final String TAG = "@CyroRel." + GoogleApiService.class.getSimpleName();

	/**
	 * These listeners are registered only on googleApiClient, so that field is already set
	 * whenever they run.
	 */
	private static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnectionSuspended(int cause) {
			googleApiClient.connect();
		}

		@Override
		public void onConnected(Bundle bundle) {
			Log.d(TAG, "GoogleApiClient onConnected");
			if (callback != null) {
				callback.onConnected(bundle);
			}
		}

	};

	private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			Log.d(TAG, "GoogleApiClient onConnectionFailed");
			if (callback != null) {
				callback.onConnectionFailed(connectionResult);
			}
		}

	};

	public static GoogleApiClient getGoogleApiClient() {
		if (googleApiClient == null) {
			Log.d(TAG, "GoogleApiClient create");
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(MyEngine.getEngine().getContext());
			builder.addConnectionCallbacks(connectionCallbacks);
			builder.addOnConnectionFailedListener(connectionFailedListener);
			builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
			googleApiClient = builder.build();
		}
		return googleApiClient;
	}

	private static Callback callback;

	/**
     * 断开连接后，Callback的引用不会释放。可能导致内存泄露<br/>
     * 外部使用Callback时，需要防内存泄露
     */
	public static void setCallback(Callback callBack) {
		callback = callBack;
	}

	public interface Callback {
		void onConnected(Bundle bundle);

		void onConnectionFailed(ConnectionResult connectionResult);
	}

}
