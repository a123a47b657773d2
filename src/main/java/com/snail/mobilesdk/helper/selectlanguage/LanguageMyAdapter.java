/*
 * List adapter over a list of language beans. Each row is a centered, 18sp, white TextView showing
 * the language's display value, and each item id is its position.
 */
package com.snail.mobilesdk.helper.selectlanguage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 语言选择表格的适配器，每项显示该语言自己的名称
 */
public class LanguageMyAdapter extends BaseAdapter {

    private final Context context;

    private final List<LanguageBean> languageBeanList;

    public LanguageMyAdapter(Context context, List<LanguageBean> languageBeanList) {
        this.context = context;
        this.languageBeanList = languageBeanList;
    }

    @Override
    public int getCount() {
        return languageBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return languageBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; the style is reapplied every time
        // because the recycled view may come from any position.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        // Throws a NullPointerException if the bean has no detail bean set.
        textView.setText(languageBeanList.get(position).getDetailBean().getDisplayValue());
        return textView;
    }
}
