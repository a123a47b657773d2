/*
 * Customer-service dialog listing contact options, at present only email. onCreate builds
 * userCenterTypes and the row data in the same order, so a tapped position maps straight back to
 * its type in onItemClick. Tapping the email row opens a mail composer addressed to the configured
 * service address.
 */
package com.cyrorel.page.abroad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.util.Res;

import java.util.ArrayList;
import java.util.List;

public class ServicePage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final int SERVICE_EMAIL = 1;
	
	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;
	private ListView listView;
	private UserCenterAdapter adapter;
	private List<UserCenterAdapter.AdapterData> data;
	private List<Integer> userCenterTypes;
	
	@Override
	public int createLayoutId() {
		return Res.getLayoutId("service_activity");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("service_title"));
		
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);
		
		listView = (ListView) findViewById(Res.getViewId("service_list_view"));
		listView.setOnItemClickListener(this);
		
		// Row i of the adapter is built from entry i of this list, which onItemClick relies on
		// when it reads the type by position.
		userCenterTypes = new ArrayList<Integer>();
		userCenterTypes.add(SERVICE_EMAIL);
		
		data = new ArrayList<UserCenterAdapter.AdapterData>();
		UserCenterAdapter.AdapterData adapterData;
		for (int i = 0; i < userCenterTypes.size(); i++) {
			if (userCenterTypes.get(i) == SERVICE_EMAIL) {
				adapterData = new UserCenterAdapter.AdapterData();
				adapterData.imageId = Res.getDrawableId("icon_service_email");
				adapterData.textId = Res.getStringId("service_text_email");
				// The row's second line shows the same configured address that the tap handler
				// mails to.
				adapterData.text2 =Res.getConfigString("config_service");
				data.add(adapterData);
			}
		}
		
		adapter = new UserCenterAdapter(data);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			// Close finishes the whole activity, while back only pops this page.
			getActivity().finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = userCenterTypes.get(position);
		switch (type) {
			case SERVICE_EMAIL:
				// Any exception while starting the mail activity, such as no app able to handle
				// mailto, is shown as a short toast instead of failing.
				try {
					Uri uri = Uri.parse("mailto:"+Res.getConfigString("config_service"));
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					getContext().startActivity(it);
				} catch (Exception e) {
					Toast.makeText(getContext(), Res.getString("service_text_email_error"), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
}
