/*
 * Shows a full-screen overlay with a pushed image read from a file path in the hosting activity's
 * intent, adds a close icon in the top-right corner, and reports whether the user accepted or
 * dismissed it. show() reads push_id, push_path and source from the intent, builds the layout and
 * sets keyEnabled two seconds later. Until then, sendResult, onKeyEvent and onControllerKeyEvent
 * give no answer. sendResult sends the answer to controllerService when source is 0, otherwise to
 * recomdService, and then finishes the activity. The services must be set through their setters
 * before an answer, or it is not delivered; release() recycles the decoded bitmap.
 */
package com.brisato.lib.pushview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.controller.IControllerInternalService;
import com.brisato.lib.utils.BrisatoRecomdService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 推送消息接收后显示具体信息的界面
 *
 */

final public class ShowInfoView implements ActivityHook {

	private Activity activity = null;

	private ImageView imageView = null;

	private ImageView closeButton = null;

	private Bitmap pushBitmap;

	/**
	 * Stays false for two seconds after show() and gates every answer path.
	 */
	private boolean keyEnabled = false;

	/**
	 * Negative means absent; show() finishes the activity when the intent gives a negative value.
	 */
	private int pushId = -1; // messageid

	/**
	 * 0 routes answers to controllerService, and any other value routes them to recomdService.
	 */
	private int source = 0; // 默认

	private Handler mHandler = new Handler();

	private ControllerService controllerService;

	private BrisatoRecomdService recomdService;

	public ShowInfoView(Activity act) {
		this.activity = act;
	}

	/**
	 * Returns null when the file is missing or cannot be read or decoded; show() treats null as a
	 * reason to finish. The stream is closed in finally whether or not decoding succeeded.
	 */
	private static Bitmap decodeFile(String strFilePath) {
		Bitmap b = null;
		InputStream in = null;
		try {
			File file = new File(strFilePath);
			if (!file.exists())
				return b;
			in = new FileInputStream(file);
			b = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * Any decoding failure yields null, which leaves the close button without an image.
	 */
	private static Bitmap decodeBase64(String base64) {

		Bitmap b = null;
		try {
			byte[] bp = Base64.decode(base64, Base64.DEFAULT);
			b = BitmapFactory.decodeByteArray(bp, 0, bp.length);
		} catch (Exception e) {
		}
		return b;
	}

	public void sendResult(boolean isPositive) {

		// After finish(), isFinishing() is true, so a second click or key press after the first
		// answer is ignored.
		if (keyEnabled && !activity.isFinishing()) {
			GlobalLog.e("handle mesg res: " + isPositive);

			if (source == 0) {
				// The answer goes out as 1 for positive or 0 for negative, together with pushId.
				if (controllerService != null) {
					((IControllerInternalService) controllerService)
							.handlePushViewRes(isPositive ? 1 : 0, pushId);
				}
			} else {
				if (recomdService != null) {
					recomdService.handlePushData(pushId, isPositive);
				}
			}
			
			if(activity != null){
				activity.finish();
			}
		}
	}

	@Override
	public void setControllerService(ControllerService service) {
		this.controllerService = service;
	}

	@Override
	public void setRecomdService(BrisatoRecomdService service) {
		this.recomdService = service;
	}

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		if (keyEnabled) {
			// Key codes DPAD_UP through DPAD_RIGHT (19 to 22) give no answer. For example,
			// DPAD_CENTER (23) lies outside that range and counts as accept, while BACK (4) counts
			// as dismiss.
			if (event.getKeyCode() < KeyEvent.KEYCODE_DPAD_UP
					|| event.getKeyCode() > KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					sendResult(false);
				} else {
					sendResult(true);
				}
			}
			// Once enabled, the method returns false; before the delay it returns true.
			return false;
		}

		return true;
	}

	@Override
	public void show() {
		Intent intent = activity.getIntent();
		pushId = intent.getIntExtra("push_id", -1);
		String path = intent.getStringExtra("push_path");
		source = intent.getIntExtra("source", 0);

		// Without a valid id and image path there is nothing to show or report, so the activity
		// closes at once.
		if (pushId < 0 || path == null) {
			Log.e("ShowInfoView", "message id or img is null");
			activity.finish();
			return;
		}

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();

		RelativeLayout layout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rlp_root = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(rlp_root);
		// ARGB colour with alpha 0xAF over black, giving a translucent dark backdrop.
		layout.setBackgroundColor(Color.parseColor("#AF000000"));

		imageView = new ImageView(activity);
		RelativeLayout.LayoutParams rlp_badge = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlp_badge.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageView.setLayoutParams(rlp_badge);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// 45 dp converted to pixels; at density 2.0 this gives 90 px on each side, so the
		// FIT_XY-stretched image is inset from the screen edges.
		int paddingSize = (int) (45 * dm.density);
		imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		pushBitmap = decodeFile(path);
		if (pushBitmap == null) {
			Log.e("ShowInfoView", "msg bitmap is null finish now");
			activity.finish();
			return;
		}

		imageView.setImageBitmap(pushBitmap);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendResult(true);
			}
		});

		layout.addView(imageView);
		closeButton = new ImageView(activity);
		RelativeLayout.LayoutParams rlb = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		int padding = (int) (3 * dm.density);
		closeButton.setPadding(padding, padding, padding, padding);
		// At density 2.0 the close icon sits 100 px from the top and right edges.
		rlb.topMargin = (int) (50 * dm.density);
		rlb.rightMargin = (int) (50 * dm.density);

		// Embedded icon data for the close button, decoded each time show() runs.
		String closeBmp = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAACEklEQVR42u2dwXGEMAwAXQ79V5GuLgVkkhgbpJW1mrk3zC4CzpLMGIZhwOOzGJILhK0UMHRlbEK/rutr5aeMRfCrwJ8Q0hb8W9BXZbQAHw19RcaR8CngZ0UIXhF78KuAnxEhfCXMwa8O/j8RXvVmQy/4OAkd4aMkdIWPeCZ0h58qQfiJEoSfKEH4yRKEf0+CV/8pWSD8ZAnCT7wVefUnZ0FUoTwTFDYLIq5+SlEemQXRJxgpIerYywLePrnMTonIYy9nQRZ8QmMWIgveOqGIdkTasW8LOBEESTzm1TMKSCb8pSyIeiDSuqMR/4xJbyS750KBf+s2RHkn3wVFgn8rC7L+mT4JjAgfL+ApcFT4JQTsAiTDnxJAWXZeAUmHPyWBtO7/1lQkulBDK7ycBr+cgCcllChVUkuPp8AvK2BHQqliPb34Xh2+AhTgLciHsAJ8DfWPmAJcikALaLsY53K0BRkLMpYkGwqwKG9bCqctxcasJp1xtibanMueEbA9/dD5gKwhicxjbwtwRClpUM8hveRRVcdUAcPaDmonb1fgVgWADTsUkLxvkFngnkG94XsrAmxZZha4c6LwleDuucJXAgS+29f/DL8h0A2+nzABwPcjPn7GqvdVf7qEcvD/klBJxG/nP6pFNRHHgJ+RUGUWbZwS5H79o8HfFZHdmDW6BK07enSOT1IMI16GhAOlSM4w6PEN60yz0H3Cq3kAAAAASUVORK5CYII=";
		Bitmap bmp = decodeBase64(closeBmp);
		closeButton.setImageBitmap(bmp);
		closeButton.setLayoutParams(rlb);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendResult(false);
			}
		});

		layout.addView(closeButton);
		activity.setContentView(layout);
		// For the first 2000 ms no click or key press answers the push.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				keyEnabled = true;
			}
		}, 2000);
	}

	@Override
	public boolean isInterceptingBack() {
		return false;
	}

	@Override
	public void release() {
		// The image is detached from the view before recycle, so the view does not hold a recycled
		// bitmap. Nulling the field makes a second call do nothing.
		if (pushBitmap != null) {
			if (imageView != null) {
				imageView.setImageBitmap(null);
			}

			pushBitmap.recycle();
			pushBitmap = null;
		}
	}

	@Override
	public boolean onControllerKeyEvent(ControllerKeyEvent event) {
		if (keyEnabled) {
			if (event.getKeyCode() < KeyEvent.KEYCODE_DPAD_UP
					|| event.getKeyCode() > KeyEvent.KEYCODE_DPAD_RIGHT) {
				// On the controller, BUTTON_SELECT dismisses and every other key outside the DPAD
				// range accepts, matching onKeyEvent but with select in place of back.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) {
					sendResult(false);
				} else {
					sendResult(true);
				}
			}
			return false;
		}

		return true;
	}

}
