/*
 * Binder-side implementation of BrisatoCmdService that forwards listener registration and
 * unregistration to the callbacks of the wrapped CmdService, and hands configuration bundles to
 * that service's handler as CmdMessage objects.
 */
package com.brisato.lib.utils;

import android.os.Bundle;
import android.os.RemoteException;

public class CmdServiceStub extends BrisatoCmdService.Stub {

	/**
	 * Set once by the constructor; the listener and config methods read its callbacks or mHandler.
	 */
	CmdService service;
	
	public CmdServiceStub(CmdService service) {
		super();
		this.service = service;
	}

	@Override
	public Bundle execute(int what, Bundle input) throws RemoteException {
		return null;
	}

	@Override
	public Bundle[] executeMulti(int what, Bundle input) throws RemoteException {
		return null;
	}

	@Override
	public void registerListener(BrisatoCmdServiceListener listener)
			throws RemoteException {
		service.callbacks.register(listener);
	}

	@Override
	public final void unregisterListener(BrisatoCmdServiceListener listener)
			throws RemoteException {
		service.callbacks.unregister(listener);

	}

	@Override
	public final boolean isSupported(String what) throws RemoteException {
		return false;
	}

	@Override
	public Bundle[] queryBundles(int query) throws RemoteException {
		return null;
	}

	@Override
	public Bundle queryBundle(int query, long seqId) throws RemoteException {
		return null;
	}

	@Override
	public void setConfig(final Bundle bundle) throws RemoteException {
		// Without a handler the bundle is dropped; otherwise onMessage runs later on the handler's
		// thread rather than on the binder thread that called setConfig.
		if (this.service.mHandler != null) {
			this.service.mHandler.post(new Runnable() {
				@Override
				public void run() {
					CmdServiceStub.this.service.onMessage(new CmdMessage(bundle));
				}
			});
		}
	}
}
