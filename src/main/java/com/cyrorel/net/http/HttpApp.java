/*
 * Wraps HttpConnect with UI handling: an optional loading dialog that cancels the request,
 * forwarding to a listener, and an error toast. Each request call cancels the previous connection,
 * builds a new HttpConnect with this object as its listener and remembers the session.
 * onHttpResult then ignores results whose session is not the current one. HttpConnect delivers
 * results on the main thread, so the dialog and Toast calls below run there.
 */
package com.cyrorel.net.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cyrorel.utils.DialogUtil;
import com.cyrorel.utils.ResUtil;

public class HttpApp implements OnHttpResultListener {

	private Context context;

	private HttpConnect httpConnect;
	private HttpSession httpSession;

	public HttpApp(Context context) {
		this.context = context;
	}

	private OnHttpResultListener onHttpResultListener;

	public void setOnHttpResultListener(OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}

	private Dialog dialog;
	/**
	 * Defaults: the dialog is shown, dismissed automatically and errors are toasted.
	 */
	private boolean isDialogUseful = true;

	public void setDialogUseful(boolean isDialogUseful) {
		this.isDialogUseful = isDialogUseful;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	private boolean isAutoDismiss = true;

	public void setDialogAutoDismiss(boolean isAutoDismiss) {
		this.isAutoDismiss = isAutoDismiss;
	}

	public void dialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private boolean isShowErrorToast = true;

	public void setShowErrorToast(boolean isShowErrorToast) {
		this.isShowErrorToast = isShowErrorToast;
	}

	/**
	 * With dialogs enabled, a dialog from setDialog or from an earlier call is reused; disabling
	 * them drops the stored dialog. The cancel listener reads the httpConnect field when it fires,
	 * so cancelling the dialog cancels whichever connection is current then.
	 */
	public void request(HttpSession httpSession) {

		if (isDialogUseful) {
			if (dialog == null) {
				dialog = DialogUtil.createLoadDialog(context);
			}
		} else {
			dialog = null;
		}
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					httpConnect.cancel();
				}
			});
			dialog.show();
		}

		// Only flags the old connection. Its thread may still report a result, but that result
		// carries the old session and is dropped in onHttpResult.
		if (httpConnect != null) {
			httpConnect.cancel();
		}
		httpConnect = new HttpConnect();
		httpConnect.setOnHttpResultListener(this);
		this.httpSession = httpSession;
		httpConnect.request(httpSession);
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Identity comparison, not equals, against the session of the latest request.
		if (httpResult.getHttpSession() != httpSession) {
			return;
		}
		if (onHttpResultListener != null) {
			onHttpResultListener.onHttpResult(httpResult);
		}

		// The listener runs before the dialog is dismissed. On failure the dialog is dismissed
		// even when auto-dismiss is off.
		if (isAutoDismiss) {
			dialogDismiss();
		}

		if (!httpResult.isSuccess()) {
			dialogDismiss();
			if (isShowErrorToast) {
				String errorMsg = getErrorMsg(httpResult);
				if (errorMsg != null) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Tries the localized resource first and keeps the Chinese fallback when the lookup throws.
	 * RESPONSE_ERROR appends the first extra value, e.g. HTTP code 404. Kinds not listed, such as
	 * CANCEL, return null, so no toast is shown.
	 */
	public static String getErrorMsg(HttpResult httpResult) {
		String errorMsg = null;
		switch (httpResult.getHttpError()) {
			case CONNECT_FAILED:
				errorMsg = "无法连接服务器";
				try {
					errorMsg = ResUtil.getString("cyrorel_http_connect_error");
				} catch (Exception e) {

				}
				break;
			case CONNECT_TIME_OUT:
				errorMsg = "连接服务器超时";
				try {
					errorMsg = ResUtil.getString("cyrorel_http_connect_time_out_error");
				} catch (Exception e) {

				}
				break;
			case RESPONSE_ERROR:
				try {
					errorMsg = ResUtil.getString("cyrorel_http_response_error") + String.valueOf(httpResult.getExtra()[0]);
				} catch (Exception e) {
					errorMsg = "服务器返回：" + httpResult.getExtra()[0];
				}
				break;
			case ERROR:
				errorMsg = "错误";
				try {
					errorMsg = ResUtil.getString("cyrorel_http_error");
				} catch (Exception e) {

				}
				break;
			case OUT_OF_MEMORY:
				errorMsg = "内存不足";
				try {
					errorMsg = ResUtil.getString("cyrorel_http_out_of_memory");
				} catch (Exception e) {

				}
				break;
			default:
				break;
		}
		return errorMsg;
	}

}
