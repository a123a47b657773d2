/*
 * Builds and shows a dialog that holds a WebView, sized as a fraction of the screen and placed by
 * an alignment bitmask, with a loading spinner and a close button on top. The double-ratio
 * overload reads the display size, then hands its ratios to the float overload, which does all the
 * work. That overload works out the window size, maps the alignment flags to a Gravity, and stacks
 * the WebView, the ProgressBar and the close button in a RelativeLayout. It also installs a
 * WebViewClient that shows and hides the spinner and picks the page background. The static
 * pageHost is written on every call and read by the clients of all dialogs created here.
 */
package com.tortetro.anysdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.helper.DeviceInfo;
import com.tortetro.anysdk.define.HTMLPanelAlign;

public class WebManager {
	/**
	 * Host of the URL passed to the most recent showWebPage call. Every open dialog's client
	 * compares against it, so showing a second page changes the check for the first one too.
	 */
	private static String pageHost = "";

	public static Dialog showWebPage(Activity activity, String url,
			int gravity, int marginX, int marginY, double wRatio, double hRatio) {
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int w = 0;
		int h = 0;
		
		// API 13 and above fill a Point through getSize; older levels fall back to the separate
		// width and height getters.
		if (Build.VERSION.SDK_INT >= 13) {
			Point outSize = new Point();
			display.getSize(outSize);
			w = outSize.x;
			h = outSize.y;

		} else {
			w = display.getWidth();
			h = display.getHeight();
		}

		w = (int) (w * wRatio);
		h = (int) (h * hRatio);

		// The float overload takes h before w, so hRatio goes in the h slot and wRatio in the w
		// slot, each narrowed to float.
		return showWebPage(activity, url, gravity, marginX, marginY, (float) hRatio, (float) wRatio);
	}

	/**
	 * h and w are fractions of the screen height and width taken from DeviceInfo. The dialog is
	 * shown before the method returns it.
	 */
	public static Dialog showWebPage(final Activity activity, String url,
			int gravity, int marginX, int marginY, float h, float w) {

		int viewHeight = 0;
		int viewWidth = 0;
		// When h is 0 or negative, the dialog covers the whole screen and w is ignored. Otherwise
		// each side is scaled and truncated, e.g. a 1080×1920 screen with h=0.5 and w=0.8 gives
		// 540 tall and 1536 wide.
		if (String.valueOf(h).equals("0.0") || h < 0) {
			viewHeight = DeviceInfo.getScreenHeight();
			viewWidth = DeviceInfo.getScreenWidth();
		} else {
			viewHeight = (int) (DeviceInfo.getScreenHeight() * h);
			viewWidth = (int) (DeviceInfo.getScreenWidth() * w);
		}
		int position = 0;
		// The checks run in order and each match overwrites position, so only the last matching
		// flag counts. For example, LEFT|TOP yields Gravity.TOP, and FULL_SCREEN beats every other
		// flag. With no flag set, position stays 0, which is Gravity.NO_GRAVITY.
		if ((gravity & HTMLPanelAlign.LEFT) != 0) {
			position = Gravity.LEFT;
		}
		if ((gravity & HTMLPanelAlign.RIGHT) != 0) {
			position = Gravity.RIGHT;
		}
		if ((gravity & HTMLPanelAlign.HORIZONTAL_CENTER) != 0) {
			position = Gravity.CENTER_HORIZONTAL;
		}
		if ((gravity & HTMLPanelAlign.TOP) != 0) {
			position = Gravity.TOP;
		}
		if ((gravity & HTMLPanelAlign.BOTTOM) != 0) {
			position = Gravity.BOTTOM;
		}
		if ((gravity & HTMLPanelAlign.VERTICAL_CENTER) != 0) {
			position = Gravity.CENTER_VERTICAL;
		}
		if ((gravity & HTMLPanelAlign.FULL_SCREEN) != 0) {
			position = Gravity.FILL;
		}

		RelativeLayout rl = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(params);

		// The spinner is centred over the WebView. The client below shows it when a page starts
		// and hides it when the page finishes.
		final ProgressBar pb = new ProgressBar(activity);
		LayoutParams pbParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pb.setLayoutParams(pbParams);
		int webDialog = Tools.getResId(activity, "style", "yyd_CustomDialog");
		final WebViewDialog mDialog = new WebViewDialog(activity, webDialog);
		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(activity);
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webParams);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(false);
		// A wide viewport combined with overview mode scales the page out to fit the dialog width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		setWebZoom(webView.getSettings(), activity);

		// Returning true consumes the long press, so the WebView's own long-click handling (text
		// selection, context menu) never runs.
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		try {
			// host part of the url, used to tell own pages from foreign ones
			pageHost = url.split("\\/")[2];
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView v, String url, Bitmap icon) {
				super.onPageStarted(v, url, icon);
				LogUtil.d("SnailUtil", "load page started");
				pb.setVisibility(View.VISIBLE);
			}

			// Only a substring check is made: any URL that contains the host text anywhere keeps
			// the transparent background, and every other URL gets white. Returning the super
			// result still lets the WebView load the URL itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains(pageHost)) {
					view.setBackgroundColor(Color.TRANSPARENT);
				} else {
					view.setBackgroundColor(Color.WHITE);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageFinished(WebView v, String url) {
				super.onPageFinished(v, url);
				LogUtil.d("SnailUtil", "load page finished");
				pb.setVisibility(View.INVISIBLE);
			}
		});

		// Sets the fullscreen flag on the dialog window on API 19 and above; it is done before the
		// content view is attached.
		mDialog.applyCompat();
		rl.addView(webView);
		rl.addView(pb);
		// The close button is added after the WebView and the spinner, so it is drawn above both.
		btnLayout(webView, mDialog, rl, activity);
		mDialog.setContentView(rl);
		mDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// lp.x and lp.y are offsets measured from the edge chosen by this gravity, and width and
		// height come from the size worked out above.
		dialogWindow.setGravity(position);
		lp.x = marginX;
		lp.y = marginY;
		lp.width = viewWidth;
		lp.height = viewHeight;
		dialogWindow.setAttributes(lp);
		mDialog.show();
		return mDialog;
	}

	/**
	 * Dialog that records its creator as owner activity. Both constructors cast the context, so
	 * passing a non-Activity context throws ClassCastException.
	 */
	static class WebViewDialog extends Dialog {
		public WebViewDialog(Context context) {
			super(context);
			this.setOwnerActivity((Activity) context);
		}

		public WebViewDialog(Context context, int theme) {
			super(context, theme);
			this.setOwnerActivity((Activity) context);
		}

		public void applyCompat() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Picks the default zoom from the screen's densityDpi: 120 gives CLOSE, 160 gives MEDIUM and
	 * 240 gives FAR. Any other density, such as 320 or 480, keeps MEDIUM.
	 */
	private static void setWebZoom(WebSettings webSettings, Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		int mDensity = dm.densityDpi;
		switch (mDensity) {
		case 120:
			zoomDensity = ZoomDensity.CLOSE;
			break;
		case 160:
			zoomDensity = ZoomDensity.MEDIUM;
			break;
		case 240:
			zoomDensity = ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
	}

	/**
	 * Adds a 40dp square close button, sized through Tools.dip2px, to the right edge of the
	 * layout. Its background and label are resource ids looked up by name, and a tap dismisses the
	 * dialog.
	 */
	private static void btnLayout(WebView webView, final Dialog mDialog,
			RelativeLayout rl, Activity activity) {
		int btnBackGround = Tools.getResId(activity, "drawable", "close");
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				Tools.dip2px(activity, 40), Tools.dip2px(activity, 40));
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, webView.getId());
		Button close = new Button(activity);
		close.setBackgroundResource(btnBackGround);
		// The int overload of setText treats the argument as a string resource id and resolves it.
		close.setText(Tools.getResId(activity, "string", "close"));
		close.setLayoutParams(btnParams);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});

		rl.addView(close);
	}

}
