/*
 * Builds a white-text view and adds it to the activity's content frame at the saved float position
 * as soon as it is constructed. Touches are tracked from the press in raw screen coordinates. Once
 * the finger has moved farther than the system touch slop, the touch becomes a drag: it moves the
 * margins and cancels the pending long press. On release after a drag, the position is saved and
 * the event is changed to a cancel before the superclass handles it. An ordinary tap still reaches
 * the click listener.
 */
package com.cyrorel.page.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingFunction;
import com.cyrorel.page.abroad.UserCenterPage;
import com.cyrorel.util.BillingConfiguration;

/**
 * 用户中心悬浮球：浮在游戏界面上，位置可拖动并保存，点击打开用户中心；
 * 需要时（BillingFunction.needFloatHide）长按隐藏，直到下次登录成功。
 */
public class FloatView extends TextView {

	private final BillingConfiguration configuration;
	private final FrameLayout.LayoutParams params;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int downLeft;
	private int downTop;
	private boolean isDrag;

	public FloatView(Activity activity) {
		super(activity);
		setTextColor(Color.WHITE);
		configuration = new BillingConfiguration(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		// Margins are offsets from the top-left of the content frame, because the layout gravity
		// is LEFT | TOP.
		params.leftMargin = configuration.getFloatX();
		params.topMargin = configuration.getFloatY();
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, params);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BillingActivity.startPage(UserCenterPage.class);
			}
		});
		if (BillingFunction.needFloatHide()) {
			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					configuration.setFloatHide(true);
					setVisibility(View.GONE);
					return true;
				}
			});
		}
	}

	public void setFloatData(FloatData floatData) {
		setBackgroundResource(floatData.imageId);
		setText(floatData.text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				downLeft = params.leftMargin;
				downTop = params.topMargin;
				isDrag = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - downX);
				int dy = (int) (event.getRawY() - downY);
				// Example: with a slop of 8 px, a move of 6 px right and 6 px down gives a hypot
				// of about 8.5, so the drag starts.
				if (!isDrag && Math.hypot(dx, dy) > touchSlop) {
					isDrag = true;
					cancelLongPress();
				}
				if (isDrag) {
					// Offsets are measured from the press position and the margins it saw, not
					// from the previous move, so rounding each step to int does not add up.
					params.leftMargin = downLeft + dx;
					params.topMargin = downTop + dy;
					setLayoutParams(params);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isDrag) {
					// 拖动结束：保存位置，不当作点击
					configuration.setFloatPlace(params.leftMargin, params.topMargin);
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Detaches from whatever parent holds the view, which is the content frame it was added to in
	 * the constructor.
	 */
	public void destroy() {
		((ViewGroup) getParent()).removeView(this);
	}
}
