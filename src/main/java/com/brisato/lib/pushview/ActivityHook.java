package com.brisato.lib.pushview;

import android.view.KeyEvent;

import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.utils.BrisatoRecomdService;

/**
 * A page that InfoActivity shows, with the Activity's services and keys handed to it.
 */
public interface ActivityHook {

	void setControllerService(ControllerService service);

	void setRecomdService(BrisatoRecomdService service);

	/** @return true when the page took the key */
	boolean onKeyEvent(KeyEvent event);

	void show();

	boolean isInterceptingBack();

	void release();

	/** @return true when the page took the key */
	boolean onControllerKeyEvent(ControllerKeyEvent event);
}
