/*
 * Backs a list with one blue 14sp text row per file id, labelled by position; getItem hands back
 * the id string, so an item click can look up the file.
 */
package com.zenrira.collectinfo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.util.Quicker;

import java.util.List;

/**
 * One link row per picture file id ("图片1", "图片2", ...); the list's item click gets the id by
 * position.
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * Kept by reference: getCount reads the caller's list each time, so changes show after
     * notifyDataSetChanged.
     */
    private List<String> fileIds;
    private Context context;

    public ImageAdapter(List<String> fileIds, Context context) {
        this.fileIds = fileIds;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fileIds.size();
    }

    @Override
    public Object getItem(int position) {
        return fileIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Color, size and padding are set only on a new view; a recycled convertView already
        // carries them.
        if (convertView == null) {
            textView = new TextView(context);
            textView.setTextColor(context.getResources().getColor(R.color.color_blue_0F73EE));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = Quicker.dp2px(context, 4);
            textView.setPadding(0, padding, 0, padding);
        } else {
            textView = (TextView) convertView;
        }
        // The label is 1-based and ignores the id text: position 0 shows 图片1, and position 2 shows
        // 图片3.
        textView.setText(String.format("图片%s", position + 1));
        return textView;
    }
}
