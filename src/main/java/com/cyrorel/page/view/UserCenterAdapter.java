/*
 * Feeds a list widget from a list of AdapterData rows, each inflated from the user_center_item
 * layout and filled with an icon, a text resource and an optional second line. The list is held by
 * reference, so after changing it the caller has to call notifyDataSetChanged for the view to
 * update.
 */
package com.cyrorel.page.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.util.Res;

import java.util.List;

/** 用户中心与客服页面的列表：图标、名称，以及可选的第二行文字 */
public class UserCenterAdapter extends BaseAdapter {

	private final List<AdapterData> data;

	public UserCenterAdapter(List<AdapterData> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id only stays with a row while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row skips inflation, and every field is set again below, so nothing from the
		// row's previous item survives.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(Res.getLayoutId("user_center_item"), parent, false);
		}
		AdapterData item = data.get(position);
		ImageView image = (ImageView) convertView.findViewById(Res.getViewId("user_center_item_image"));
		image.setImageResource(item.imageId);
		TextView text = (TextView) convertView.findViewById(Res.getViewId("user_center_item_text"));
		text.setText(item.textId);
		TextView text2 = (TextView) convertView.findViewById(Res.getViewId("user_center_item_text2"));
		text2.setText(item.text2);
		// A null text2 hides the second line with GONE rather than leaving it empty, so the row
		// shrinks to one line.
		text2.setVisibility(item.text2 == null ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/**
	 * imageId and textId must be valid resource ids because they are passed straight to
	 * setImageResource and setText; only text2 may be null.
	 */
	public static class AdapterData {
		public int imageId;
		public int textId;
		public String text2;
	}
}
