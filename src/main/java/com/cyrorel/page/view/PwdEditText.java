/*
 * An EditText that calls its listener with the text each time the length becomes exactly six.
 */
package com.cyrorel.page.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 支付密码输入框（六位数字，见布局 payment_pwd_dialog）：输满六位时通知 */
public class PwdEditText extends EditText {

	private static final int PWD_LENGTH = 6;

	private OnInputFinishListener onInputFinishListener;

	public interface OnInputFinishListener {
		void onInputFinish(String text);
	}

	public PwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
		this.onInputFinishListener = onInputFinishListener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// For example, typing the sixth digit fires once. Deleting one digit and typing it again
		// fires again. Setting a six-character text also fires. Without a listener, nothing
		// happens.
		if (text.length() == PWD_LENGTH && onInputFinishListener != null) {
			onInputFinishListener.onInputFinish(text.toString());
		}
	}
}
