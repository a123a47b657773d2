/*
 * Lists the payment platforms in a grid and reports the chosen one back through the billing
 * callback in the cached import parameters. The platform list is requested in onResume only while
 * no usable response is held. The response's index array sets the order used both to build the
 * grid and to map a tapped position back to a platform.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.PaymentConstAbroad;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.session.abroad.PaymentStateSessionAbroad;
import com.cyrorel.session.response.PaymentStateResponse;
import com.cyrorel.util.Res;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentStateSelectPage extends AbstractDialogPage implements
		OnClickListener, OnItemClickListener, OnHttpResultListener {

	private TextView textTitle;
	private View buttonClose;

	private TextView textSelect;

	private HttpApp httpApp;

	private PaymentStateSessionAbroad stateSession;

	private GridView gridView;
	private SimpleAdapter adapter;
	private List<Map<String, Object>> data;

	/**
	 * Kept across resumes so that returning to the page rebuilds the grid without a new request.
	 */
	private PaymentStateResponse paymentStateResponse;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("payment_state_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView) findViewById(Res
				.getViewId("title_text"));
		textTitle.setText(Res.getString("payment_state_title"));
		buttonClose = findViewById(Res
				.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);

		textSelect = (TextView) findViewById(Res
				.getViewId("payment_state_text_select"));
		textSelect.setText(Res.getString("payment_state_select"));

		gridView = (GridView) findViewById(Res
				.getViewId("payment_state_grid_view"));
		gridView.setOnItemClickListener(this);

	}

	@Override
	public void onDestroy() {
		// httpApp exists only once a request has been made. This dismisses any progress dialog it
		// left open before the page goes away.
		if (httpApp != null) {
			httpApp.dialogDismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (paymentStateResponse == null
				|| paymentStateResponse.getPlatforms() == null) {
			stateSession = new PaymentStateSessionAbroad();
			httpApp = new HttpApp(getContext());
			httpApp.setOnHttpResultListener(this);
			httpApp.request(stateSession);
		} else {
			gridView.setAdapter(createAdapter());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonClose)) {
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// position indexes getIndexs(), the same array createAdapter walks, so grid order and
		// lookup agree. For example, position 0 is the platform stored under indexs[0].
		String index = paymentStateResponse.getIndexs()[position];
		int platformId = paymentStateResponse.getPlatforms().get(index)
									.getPlatformId();
		String platformName = paymentStateResponse.getPlatforms().get(index)
									.getName();
		// The activity is finished before the callback runs. The callback gets 1, the action
		// string, and the platform id and name as strings.
		getActivity().finish();
		String action = "action.select.payment";
		DataCache.getInstance().importParams.billingCallback.onCallback(
				1, action, new String[]{
						String.valueOf(platformId), platformName});
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseData = (String) httpSession.getResponseData();
			if (httpSession.equals(stateSession)) {
				paymentStateResponse = new PaymentStateResponse(responseData);
				// Only a response with a platform map fills the grid. Otherwise the grid stays
				// empty and the next onResume requests again.
				if (paymentStateResponse != null
						&& paymentStateResponse.getPlatforms() != null) {
					gridView.setAdapter(createAdapter());
				}
			}
		}
	}

	private SimpleAdapter createAdapter() {
		data = new ArrayList<Map<String, Object>>();
		String[] indexs = paymentStateResponse.getIndexs();
		for (String index : indexs) {
			PaymentStateResponse.Platform platform = paymentStateResponse.getPlatforms().get(index);
			Map<String, Object> item = new HashMap<String, Object>();
			int resId = 0;
			// A platform id with no entry in ARRAY, or whose drawable name resolves to 0, falls
			// back to the pay_empty icon.
			if (PaymentConstAbroad.ARRAY.indexOfKey(platform
					.getPlatformId()) >= 0) {
				resId = Res
						.getDrawableId(PaymentConstAbroad.ARRAY.get(platform
								.getPlatformId()));
			}
			if (resId == 0) {
				resId = Res.getDrawableId("pay_empty");
			}
			// SimpleAdapter binds this Integer to the ImageView as a drawable resource id and the
			// name to the TextView. It pairs keys with views by their position in from and to.
			item.put("image", resId);
			item.put("text", platform.getName());
			data.add(item);
		}
		int resource = Res.getLayoutId("payment_state_item");
		String[] from = new String[]{"image", "text"};
		int[] to = new int[]{Res.getViewId("state_payment_image"),
				Res.getViewId("state_payment_text")};
		adapter = new SimpleAdapter(getContext(), data, resource, from, to);
		return adapter;
	}

}
