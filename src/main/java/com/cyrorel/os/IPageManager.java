/*
 * The page stack that DialogPageActivity implements. In the shorter forward forms, missing
 * arguments mean no args and keeping the current page.
 */
package com.cyrorel.os;

import android.os.Bundle;

/** 页面栈：forward 打开新页面，backward 关闭当前页面 */
public interface IPageManager {

	/** 打开新页面，保留当前页面 */
	void forward(Class<?> pageClass);

	void forward(Class<?> pageClass, boolean keepCurrent);

	void forward(Class<?> pageClass, Bundle args);

	void forward(Class<?> pageClass, Bundle args, boolean keepCurrent);

	/** 关闭当前页面，栈空时关闭 Activity */
	void backward();

	/** 销毁当前页面之下的所有页面 */
	void clearAllPageStack();
}
