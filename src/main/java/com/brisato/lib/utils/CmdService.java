/*
 * Bound service that fans command messages out to remote listeners. onBind hands clients a
 * CmdServiceStub built on this service, and listeners live in callbacks. broadcast queues each
 * message on a worker thread created in onCreate, where BroadcastTask delivers the message's data
 * to every registered listener. After onDestroy the worker handler is null, so broadcasts are
 * dropped silently.
 */
package com.brisato.lib.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

public class CmdService extends Service {
	
	protected RemoteCallbackList callbacks = new RemoteCallbackList();
	private Handler workHandler = null;
	private HandlerThread workThread = null;
	private CmdServiceStub binder = new CmdServiceStub(this);
	Handler mHandler = new Handler();

	protected final void broadcast(CmdMessage msg) {
		if(msg != null) {
			CmdService.BroadcastTask task = new CmdService.BroadcastTask();
			task.message = msg;
			if(workHandler != null) {
				workHandler.post(task);
			}
		}
	}

	final class BroadcastTask implements Runnable {
		CmdMessage message;
		private CmdService service = CmdService.this;

		public final void run() {
			BrisatoCmdServiceListener l = null;
			// Locking callbacks keeps beginBroadcast and finishBroadcast paired, since
			// RemoteCallbackList does not allow overlapping broadcasts.
			synchronized (this.service.callbacks) {
				int count = this.service.callbacks.beginBroadcast();

				for (int i = 0; i < count; ++i) {
					l = (BrisatoCmdServiceListener) this.service.callbacks
							.getBroadcastItem(i);
					if (l != null && this.message != null) {
						try {
							// Listeners whose getPackage returns null are skipped; a
							// RemoteException from one listener is logged and the loop moves on to
							// the next.
							if(l.getPackage() != null) {
								l.onCmdEvent(this.message.data);
								
							}
						} catch (RemoteException ex) {
							ex.printStackTrace();
						}
					}
				}

				service.callbacks.finishBroadcast();
			}

		}
	}

	// Hook for subclasses; does nothing by default.
	protected void onMessage(CmdMessage msg) {
	}

	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	public void onCreate() {
		super.onCreate();
		this.workThread = new HandlerThread("cmd-msg-"
				+ this.getClass().getName());
		this.workThread.start();
		this.workHandler = new Handler(this.workThread.getLooper());
	}
	
	public void onDestroy() {
		super.onDestroy();
		if (this.workThread != null && this.workHandler != null) {
			this.workThread.quit();
			this.workHandler = null;
			this.workThread = null;
		}

	}

}
