/*
 * A label-and-value row inflated from a layout, with an optional divider line and a picture grid
 * that callers fill through getCgvPicture. The XML constructor sets the left label and the divider
 * from attributes; the setters change the texts and divider later.
 */
package com.zenrira.collectinfo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrira.collectinfo.R;

public class ShowDetailView extends LinearLayout {
    private TextView tvRight;
    private TextView tvLeft;
    private LinearLayout llShow;
    private CustomGridView cgvPicture;
    private View vline;

    public ShowDetailView(Context context) {
        super(context);
        init(context);
    }

    public ShowDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init must run first, since it finds tvLeft and vline, which the attribute code below
        // writes to.
        init(context);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonInfoView);
        if (ta != null) {
            tvLeft.setText(ta.getString(R.styleable.CommonInfoView_leftText));
            // The divider is hidden unless lineVisible is true; the one-argument constructor reads
            // no attributes and keeps the layout's own visibility.
            boolean visiable = ta.getBoolean(R.styleable.CommonInfoView_lineVisible, false);
            if(visiable) {
                vline.setVisibility(VISIBLE);
            } else {
                vline.setVisibility(GONE);
            }
            ta.recycle();
        }
    }

    private void init(Context context) {
        // Attaches the row layout to this LinearLayout as its children.
        LayoutInflater.from(context).inflate(R.layout.show_datial_item, this, true);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        llShow = findViewById(R.id.ll_detail);
        cgvPicture = findViewById(R.id.cgv_picture);
        vline = findViewById(R.id.vline);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public void setLineVisiable(boolean visiable) {
        if(visiable) {
            vline.setVisibility(VISIBLE);
        } else {
            vline.setVisibility(GONE);
        }
    }

    public CustomGridView getCgvPicture() {
        return cgvPicture;
    }
}
