/*
 * Shows whether the payment succeeded, from the "success" argument, which is true when absent. Any
 * of its three buttons, and the back key, finish the whole activity. They then report code 1 or 0
 * to the caller's callback with "action.payment" and the order from importParams.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.util.Res;

/** 蜗牛币支付的结果（参数 success，默认成功）：关闭时结束支付界面，并回调接入方 "action.payment" */
public class PaymentResultPage extends AbstractDialogPage implements View.OnClickListener {

	private boolean success;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("payment_result_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing argument counts as success.
		success = getPageArgs().getBoolean("success", true);

		TextView textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("payment_result_title"));
		TextView text = (TextView) findViewById(Res.getViewId("payment_result_text"));
		text.setText(Res.getString(success ? "payment_ok" : "payment_fail"));

		for (String id : new String[]{"title_button_back", "title_button_close", "payment_result_button"}) {
			findViewById(Res.getViewId(id)).setOnClickListener(this);
		}
	}

	/** 支付已结束，不再回到订单页面 */
	@Override
	public void onBackPressed() {
		// The click handler does not look at the view, so null works here.
		onClick(null);
	}

	@Override
	public void onClick(View v) {
		// finish only asks the activity to close, so the callback below still runs first, with the
		// current order.
		getActivity().finish();
		String action = "action.payment";
		DataCache.getInstance().importParams.billingCallback.onCallback(success ? 1 : 0, action,
				new String[]{DataCache.getInstance().importParams.order});
	}
}
