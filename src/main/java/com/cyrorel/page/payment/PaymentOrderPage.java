/*
 * Shows an order summary built from the cached import parameters and runs a coin-balance payment
 * as a chain of HTTP requests. On creation a silent query fetches the balance. The pay button
 * compares the balance with the price and, if it is enough, asks for user info. onHttpResult
 * routes each finished request by which session field it matches, and each step starts the next:
 * email check, then a check that a payment password exists, then a password dialog, then order
 * creation, then payment with the returned transaction id and the entered password, ending on the
 * result page. The session fields and pwd are the state shared along this chain.
 */
package com.cyrorel.page.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.page.abroad.BindEmailPage2;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.PwdEditText;
import com.cyrorel.session.abroad.UserInfoSessionAbroad;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.base.LoginHttpApp.RequestHttpSesssionListener;
import com.cyrorel.session.payment.SnailCoinCheckPwdSession;
import com.cyrorel.session.payment.SnailCoinCreateSession;
import com.cyrorel.session.payment.SnailCoinPaymentSession;
import com.cyrorel.session.payment.SnailCoinQuerySession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.UserInfoResponse;
import com.cyrorel.util.Res;

import java.math.BigDecimal;

public class PaymentOrderPage extends AbstractDialogPage implements OnClickListener, OnHttpResultListener {

	private TextView textTitle;
	private View buttonClose;

	private TextView textNumber;
	private TextView textProduct;
	private TextView textPlatform;
	private TextView textRemain;
	private TextView textPrice;
	private Button button;

	private HttpApp httpApp;

	/**
	 * Each session is kept in a field so onHttpResult can tell which request a result belongs to
	 * by comparing against it. A field is replaced whenever its step runs again.
	 */
	private HttpSession querySession;

	private HttpSession userInfoSession;
	private UserInfoResponse userInfoResponse;

	private HttpSession checkPwdSession;
	private HttpSession createSession;
	private HttpSession paymentSession;

	/**
	 * price comes from the import parameters. remain stays null until the balance query succeeds,
	 * and the pay button does nothing while it is null.
	 */
	private BigDecimal price;
	private BigDecimal remain;

	/**
	 * Holds the password from the PwdEditText. It is cleared each time the payment dialog opens
	 * and is read when the order-creation result arrives.
	 */
	private String pwd;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("payment_order_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView) findViewById(Res
				.getViewId("title_text"));
		textTitle.setText(Res.getString("payment_order_title"));
		buttonClose = findViewById(Res
				.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);

		textNumber = (TextView) findViewById(Res
				.getViewId("payment_order_text_number"));
		textNumber.setText(Res.getString("payment_order_number")
				+ DataCache.getInstance().importParams.order);
		textProduct = (TextView) findViewById(Res
				.getViewId("payment_order_text_product"));
		textProduct.setText(Res.getString("payment_order_product")
				+ DataCache.getInstance().importParams.productName);
		textPlatform = (TextView) findViewById(Res
				.getViewId("payment_order_text_state"));
		textPlatform.setText(Res.getString("payment_order_state")
				+ Res.getString("payment_order_currency"));
		textRemain = (TextView) findViewById(Res
				.getViewId("payment_order_text_remain"));
		textRemain.setText(Res.getString("payment_order_remain"));
		textPrice = (TextView) findViewById(Res
				.getViewId("payment_order_text_price"));
		// BigDecimal keeps the price exact for the compareTo check against the balance, and it is
		// printed as is in the price line.
		price = new BigDecimal(
				DataCache.getInstance().importParams.productPrice);
		textPrice.setText(Res.getString("payment_order_price") + price);
		button = (Button) findViewById(Res
				.getViewId("payment_order_button"));
		button.setOnClickListener(this);

		// This shared HttpApp carries every request after the balance query, using its default
		// dialog and error-toast settings.
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);

		// The balance is fetched at once so remain can be ready before the user taps pay.
		requestQuery();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonClose)) {
			showExitDialog();
		} else if (v.equals(button)) {
			// compareTo ignores scale. A balance of 10.00 against a price of 10 gives 0 and
			// proceeds to user info, while 9.50 gives -1 and shows the top-up prompt.
			if (remain != null) {
				if (remain.compareTo(price) < 0) {
					showNoMoneyDialog();
				} else {
					requestUserInfo();
				}
			}
		}
	}

	private void requestQuery() {
		querySession = new SnailCoinQuerySession();
		// A separate HttpApp with the progress dialog and error toast turned off makes the balance
		// lookup silent. If it fails, remain just stays null.
		HttpApp httpApp = new HttpApp(getContext());
		httpApp.setDialogUseful(false);
		httpApp.setShowErrorToast(false);
		httpApp.setOnHttpResultListener(this);
		httpApp.request(querySession);
	}

	private void requestUserInfo() {
		// The session is built inside the callback and stored in userInfoSession so onHttpResult
		// can match its result.
		LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(),
				new RequestHttpSesssionListener() {
					@Override
					public HttpSession getRequestHttpSesssion() {
						userInfoSession = new UserInfoSessionAbroad();
						return userInfoSession;
					}
				});
		loginHttpApp.setOnHttpResultListener(this);
		loginHttpApp.request();
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Failed results are not handled here; whether an error shows depends on the HttpApp
		// settings used for that request.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseData = (String) httpSession.getResponseData();
			if (httpSession.equals(querySession)) {
				SnailCoinQuerySession.Response response = new SnailCoinQuerySession.Response(
						responseData);
				// Any code other than 1 leaves remain unset, so the pay button stays inert.
				if (response.getCode() == 1) {
					remain = new BigDecimal(response.getPoints());
					textRemain.setText(Res.getString("payment_order_remain")
							+ remain);
				}
			} else if (httpSession.equals(checkPwdSession)) {
				SnailCoinCheckPwdSession.Response response = new SnailCoinCheckPwdSession.Response(
						responseData);
				if (response.getCode() == 1) {
					// An account with no payment password gets a prompt to set one; otherwise the
					// password dialog opens.
					if (!response.isHadPwd()) {
						showNoPasswordDialog();
					} else {
						showPaymentDialog();
					}
				} else {
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(createSession)) {
				SnailCoinCreateSession.Response response = new SnailCoinCreateSession.Response(
						responseData);
				if (response.getCode() == 1) {
					// Payment needs both the transaction id from the created order and the
					// password captured in the dialog, so it can only start here, after both
					// exist.
					paymentSession = new SnailCoinPaymentSession(
							response.getTxid(), pwd);
					httpApp.request(paymentSession);
				} else {
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(paymentSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseData);
				// Codes 1 and 2200 both open the result page with no extras; any other code passes
				// success=false.
				if (response.getCode() == 1 || response.getCode() == 2200) {
					getPageManager().forward(PaymentResultPage.class);
				} else {
					Bundle data = new Bundle();
					data.putBoolean("success", false);
					getPageManager().forward(PaymentResultPage.class, data);
				}
			} else if (httpSession.equals(userInfoSession)) {
				UserInfoResponse response = new UserInfoResponse(responseData);
				if (response.getCode() == 1) {
					userInfoResponse = response;
					if (userInfoResponse != null) {
						// The email must be bound before the password check is requested.
						if (!userInfoResponse.isEmailBound()) {
							showNoBindEmailDialog();
						} else {
							checkPwdSession = new SnailCoinCheckPwdSession();
							httpApp.request(checkPwdSession);
						}
					} else {
						Toast.makeText(getContext(), response.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private void showPaymentDialog() {
		// Reset so that a password typed in an earlier dialog is not reused.
		pwd = null;
		final Dialog dialog = new Dialog(getContext());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent background and no title let the inflated layout draw the whole dialog.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		int viewId = Res.getLayoutId("payment_pwd_dialog");
		View dialogView = LayoutInflater.from(getContext()).inflate(viewId,
				null);
		dialog.setContentView(dialogView, getDialogLayoutParams());

		View buttonClose = dialog.findViewById(Res
				.getViewId("payment_dialog_button_close"));
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		PwdEditText input = (PwdEditText) dialog.findViewById(Res
				.getViewId("payment_dialog_input"));
		// pwd is set only when the field reports that input is finished, so a partly typed
		// password leaves it null.
		input.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
			@Override
			public void onInputFinish(String text) {
				pwd = text;
			}
		});
		TextView textView = (TextView) dialog.findViewById(Res
				.getViewId("payment_dialog_text"));
		String originalText = textView.getText().toString();
		// The link is underlined by wrapping the layout's own text in u tags.
		textView.setText(Html.fromHtml("<u>" + originalText + "</u>"));
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle data = new Bundle();
				// state 3 marks this route into the web page, distinct from 1 for the no-money
				// prompt and 2 for the no-password prompt.
				data.putInt("state", 3);
				getPageManager().forward(PaymentWebViewPage.class, data);
			}
		});
		Button button = (Button) dialog.findViewById(Res
				.getViewId("payment_dialog_button"));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is already dismissed at this point. Confirming without a finished
				// password shows an error instead of creating an order.
				if (pwd == null) {
					MyAlertDialog
							.show(getContext(),
									Res.getString("payment_dialog_text_pwd_error"));
				} else {
					createSession = new SnailCoinCreateSession();
					httpApp.request(createSession);
				}
			}
		});

		dialog.show();
	}

	private LayoutParams getDialogLayoutParams() {
		// Width is a share of the screen: a 1080 px portrait screen gives 972 and a 1920 px
		// landscape screen gives 960. Any other orientation keeps WRAP_CONTENT, as the height
		// always does.
		int orientation = getContext().getResources().getConfiguration().orientation;
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int width = LayoutParams.WRAP_CONTENT;
		int height = LayoutParams.WRAP_CONTENT;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (screenWidth * 0.9);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int) (screenWidth * 0.5);
		}
		return new ViewGroup.LayoutParams(width, height);
	}

	private void showNoMoneyDialog() {
		MyAlertDialog dialog = new MyAlertDialog(getContext());
		dialog.setMessage(Res.getString("payment_dialog_msg_no_money"));
		// The null listener on No just lets the prompt close.
		dialog.setNegativeButton(Res.getString("payment_dialog_no"), null);
		dialog.setPositiveButton(Res.getString("payment_dialog_yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle data = new Bundle();
						data.putInt("state", 1);
						getPageManager().forward(PaymentWebViewPage.class, data);
					}
				});
		dialog.show();
	}

	private void showNoPasswordDialog() {
		MyAlertDialog dialog = new MyAlertDialog(getContext());
		dialog.setMessage(Res.getString("payment_dialog_msg_no_pwd"));
		dialog.setNegativeButton(Res.getString("payment_dialog_no"), null);
		dialog.setPositiveButton(Res.getString("payment_dialog_yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle data = new Bundle();
						data.putInt("state", 2);
						getPageManager().forward(PaymentWebViewPage.class, data);
					}
				});
		dialog.show();
	}

	private void showNoBindEmailDialog() {
		MyAlertDialog dialog = new MyAlertDialog(getContext());
		dialog.setMessage(Res.getString("payment_dialog_msg_no_email"));
		dialog.setNegativeButton(Res.getString("payment_dialog_no"), null);
		dialog.setPositiveButton(Res.getString("payment_dialog_yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getPageManager().forward(BindEmailPage2.class);
					}
				});
		dialog.show();
	}

	private void showExitDialog() {
		MyAlertDialog dialog = new MyAlertDialog(getContext());
		dialog.setMessage(Res.getString("payment_dialog_msg_exit"));
		dialog.setNegativeButton(Res.getString("payment_dialog_no"), null);
		dialog.setPositiveButton(Res.getString("payment_dialog_yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes finishes the hosting activity and leaves the whole payment flow.
						PaymentOrderPage.this.getActivity().finish();
					}
				});
		dialog.show();
	}

}
