package com.brisato.lib.utils;

/**
 * A game hears through this whether the recommend service is bound.
 */
public interface ServiceReadyListener {
	void onServiceReady(boolean ready);
}
