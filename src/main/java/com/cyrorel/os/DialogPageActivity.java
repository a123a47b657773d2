/*
 * A transparent activity that shows a stack of DialogPage views in one centered FrameLayout. The
 * first page's class name comes from the "class" extra of the Intent and its arguments from
 * "args". An unknown class finishes the activity at once. forward and backward change the stack.
 * The activity's own onResume, onPause and onDestroy pass through to the pages, while back presses
 * and activity or permission results go to the top page.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 承载页面栈的透明 Activity。Intent 的 "class" 为首个页面的类名，"args" 为其参数。
 */
public class DialogPageActivity extends Activity implements IPageManager {

	private static final String TAG = "@CyroRel." + DialogPageActivity.class.getSimpleName();

	/**
	 * The last element is the top page, the only visible and resumed one.
	 */
	private final List<DialogPage> pageStack = new ArrayList<DialogPage>();
	private FrameLayout rootLayout;
	private boolean isActivityResumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);

		String className = getIntent().getStringExtra("class");
		Class<?> pageClass;
		try {
			pageClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "can not open page " + className, e);
			finish();
			return;
		}
		forward(pageClass, getIntent().getBundleExtra("args"));
	}

	private DialogPage getTopPage() {
		return pageStack.isEmpty() ? null : pageStack.get(pageStack.size() - 1);
	}

	@Override
	public void forward(Class<?> pageClass) {
		forward(pageClass, null, true);
	}

	@Override
	public void forward(Class<?> pageClass, boolean keepCurrent) {
		forward(pageClass, null, keepCurrent);
	}

	@Override
	public void forward(Class<?> pageClass, Bundle args) {
		forward(pageClass, args, true);
	}

	/**
	 * Pages are built with their no-argument constructor. A class that cannot be built throws
	 * IllegalArgumentException.
	 */
	@Override
	public void forward(Class<?> pageClass, Bundle args, boolean keepCurrent) {
		DialogPage page;
		try {
			page = (DialogPage) pageClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("can not create page " + pageClass, e);
		}
		page.attach(this, args);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(page.getLayoutParams());
		layoutParams.gravity = Gravity.CENTER;

		DialogPage current = getTopPage();
		if (current != null) {
			pausePage(current);
			// With keepCurrent the old page is only hidden and paused, and backward can show it
			// again. Without it, the old page is removed and gets onDestroy.
			if (keepCurrent) {
				current.getView().setVisibility(View.GONE);
			} else {
				removePage(current);
			}
		}
		rootLayout.addView(page.getView(), layoutParams);
		// 先入栈再 onCreate：页面可在 onCreate 中继续 forward、clearAllPageStack 或 finish
		pageStack.add(page);
		page.onCreate(null);
		// onCreate may already have opened another page. Only a page still on top is resumed, so a
		// page buried during its own onCreate is not.
		if (page == getTopPage()) {
			resumePage(page);
		}
	}

	@Override
	public void backward() {
		DialogPage current = getTopPage();
		if (current != null) {
			pausePage(current);
			removePage(current);
		}
		DialogPage previous = getTopPage();
		if (previous == null) {
			finish();
		} else {
			previous.getView().setVisibility(View.VISIBLE);
			resumePage(previous);
		}
	}

	@Override
	public void clearAllPageStack() {
		// Removes pages from the bottom up, so only the current top page survives and gets no
		// callbacks. The removed pages were hidden, so nothing changes on screen.
		while (pageStack.size() > 1) {
			removePage(pageStack.get(0));
		}
	}

	private void resumePage(DialogPage page) {
		// A page is resumed only while the activity itself is resumed. Otherwise the activity's
		// onResume resumes the top page later.
		if (isActivityResumed && !page.isResumed) {
			page.isResumed = true;
			page.onResume();
		}
	}

	private void pausePage(DialogPage page) {
		if (page.isResumed) {
			page.isResumed = false;
			page.onPause();
		}
	}

	/**
	 * Order: pause if needed, take the page off the stack, detach its view, then call onDestroy.
	 */
	private void removePage(DialogPage page) {
		pausePage(page);
		pageStack.remove(page);
		rootLayout.removeView(page.getView());
		page.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityResumed = true;
		DialogPage page = getTopPage();
		if (page != null) {
			resumePage(page);
		}
	}

	@Override
	protected void onPause() {
		// The flag is cleared first, so nothing resumes a page while the activity is pausing.
		isActivityResumed = false;
		DialogPage page = getTopPage();
		if (page != null) {
			pausePage(page);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pages are removed from the top down, so each one is paused if resumed and then
		// destroyed.
		while (!pageStack.isEmpty()) {
			removePage(getTopPage());
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		DialogPage page = getTopPage();
		if (page != null) {
			page.onBackPressed();
		} else {
			// With no page, the default back behaviour applies.
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DialogPage page = getTopPage();
		if (page != null) {
			page.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		DialogPage page = getTopPage();
		if (page != null) {
			page.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
