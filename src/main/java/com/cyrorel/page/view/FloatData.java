/*
 * Both fields take resource lookups when an instance is built; FloatView.setFloatData applies
 * them.
 */
package com.cyrorel.page.view;

import com.cyrorel.util.Res;

/** 悬浮球显示的内容：图标和文字 */
public class FloatData {

	public int imageId = Res.getDrawableId("float_icon");

	public String text = Res.getString("user_center_title");
}
