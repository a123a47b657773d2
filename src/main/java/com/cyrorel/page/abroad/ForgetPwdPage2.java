/*
 * The reset mail has been sent. The page shows the account from its "account" argument in the
 * notice text.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrorel.util.Res;

/** 重置邮件已发送：提示查收邮件，按钮回到登录页面 */
public class ForgetPwdPage2 extends AbstractDialogPage implements View.OnClickListener {

	private View buttonBack;
	private Button button;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("forget_pwd_activity2");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TextView textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("forget_pwd_title"));

		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);

		TextView text = (TextView) findViewById(Res.getViewId("forget_pwd2_text"));
		// The "account" argument fills the placeholder in the notice text, for example the address
		// the mail went to.
		text.setText(String.format(Res.getString("forget_pwd2_text"), getPageArgs().getString("account")));

		button = (Button) findViewById(Res.getViewId("forget_pwd2_button"));
		button.setText(Res.getString("forget_pwd2_button"));
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Every click closes this page. The title back button stops there and returns to the page
		// beneath.
		getPageManager().backward();
		if (view.equals(button)) {
			// 跳过 ForgetPwdPage，回到登录页面
			getPageManager().backward();
		}
	}
}
