/*
 * bind() finds the service Intent for serviceAction in this package through BrisatoRecomd and
 * binds it with BIND_AUTO_CREATE. On connection it registers the AIDL listener and sends message 1
 * to closeCallback. Commands go through setConfig and queries through execute and executeMulti;
 * each returns early while no service is connected. Events arrive on a binder thread and are
 * reposted to the main looper, then passed to onCmdReply. Subclasses must set serviceAction before
 * bind(), and closeCallback must not be null.
 */
package com.brisato.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

/**
 * A client of a command service of the own package: binds it by its action, sends it commands and queries,
 * and hears its events on the main thread. The closeCallback handler gets message 1 when the service is
 * ready, 0 when it is gone.
 */
public abstract class BaseServiceClient {
	protected static final String TAG = "BaseServiceClient";

	protected Context mContext;
	protected BrisatoCmdService service;
	protected String serviceAction;
	/**
	 * Both connection callbacks send to this handler without a null check.
	 */
	private Handler closeCallback;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * bound records what bindService answered, not whether the connection is up: service stays
	 * null until onServiceConnected runs.
	 */
	private boolean bound = false;

	private BrisatoCmdServiceListener.Stub listener = new BrisatoCmdServiceListener.Stub() {
		@Override
		public String getPackage() {
			// Tells the service which package this listener belongs to.
			return mContext.getPackageName();
		}

		@Override
		public void onCmdEvent(final Bundle bundle) {
			// onCmdEvent runs on a binder thread; posting it moves onCmdReply onto the main
			// thread, so subclasses may touch views there.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onCmdReply(new CmdMessage(bundle));
				}
			});
		}
	};

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = BrisatoCmdService.Stub.asInterface(binder);
			if (service == null) {
				Log.e(TAG, "NO BINDER FROM " + name);
				return;
			}
			try {
				service.registerListener(listener);
			} catch (RemoteException e) {
				// If registration fails, this is only logged: message 1 is still sent, and
				// commands and queries go through the binder even though events may not arrive.
				Log.e(TAG, "REGISTER FAILED", e);
			}
			closeCallback.sendEmptyMessage(1);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// bound stays true here, so bind() keeps returning true without binding again; with
			// BIND_AUTO_CREATE, Android reconnects the existing binding if the service comes back.
			service = null;
			closeCallback.sendEmptyMessage(0);
		}
	};

	public BaseServiceClient(Context context, Handler closeCallback) {
		this.mContext = context;
		this.closeCallback = closeCallback;
	}

	public boolean bind() {
		if (bound) {
			return true;
		}
		Intent intent = BrisatoRecomd.getIntentServiceByName(mContext, serviceAction, mContext.getPackageName());
		// A null Intent means no matching service was found in this package, and nothing is bound.
		if (intent == null) {
			Log.e(TAG, "NO SERVICE FOR " + serviceAction);
			return false;
		}
		// the service hands its binder only to its own action
		intent.setAction(serviceAction);
		// A false result leaves bound false, so bind() can be tried again.
		bound = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		return bound;
	}

	public void unbind() {
		if (!bound) {
			return;
		}
		if (service != null) {
			try {
				// The listener is removed before unbinding, while the binder can still be called.
				service.unregisterListener(listener);
			} catch (RemoteException e) {
				Log.e(TAG, "UNREGISTER FAILED", e);
			}
		}
		mContext.unbindService(connection);
		// unbindService does not call onServiceDisconnected, so the reference is cleared here and
		// closeCallback gets no message 0.
		service = null;
		bound = false;
	}

	public boolean isServiceEnable() {
		return service != null;
	}

	protected void sendCmd(CmdMessage msg) {
		// A command sent before the connection is up is dropped, not queued.
		if (service == null) {
			Log.e(TAG, "SERVICE NOT READY, CMD LOST: " + msg.getCmd());
			return;
		}
		try {
			// Only the message's Bundle crosses to the service, through setConfig.
			service.setConfig(msg.data);
		} catch (RemoteException e) {
			Log.e(TAG, "CMD FAILED: " + msg.getCmd(), e);
		}
	}

	protected Bundle request(int op, Bundle arg) {
		if (service == null) {
			return null;
		}
		try {
			// A null argument is replaced by an empty Bundle here, whereas requestArray passes its
			// argument on as given, null included.
			return service.execute(op, arg != null ? arg : new Bundle());
		} catch (RemoteException e) {
			Log.e(TAG, "REQUEST FAILED: " + op, e);
			return null;
		}
	}

	protected Bundle[] requestArray(int op, Bundle arg) {
		if (service == null) {
			return null;
		}
		try {
			return service.executeMulti(op, arg);
		} catch (RemoteException e) {
			Log.e(TAG, "REQUEST FAILED: " + op, e);
			return null;
		}
	}

	/** An event of the service, on the main thread. */
	protected void onCmdReply(CmdMessage msg) {
		// The default only logs the command name; subclasses override it to act on events.
		Log.v(TAG, "CMD REPLY: " + msg.getCmd());
	}
}
