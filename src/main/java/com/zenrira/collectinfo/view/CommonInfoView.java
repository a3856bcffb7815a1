/*
 * Compound row view that inflates a layout with one left and two right text views. The left label
 * can come from the leftText XML attribute, and setters change each text afterwards.
 */
package com.zenrira.collectinfo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrira.collectinfo.R;

public class CommonInfoView extends LinearLayout {

    private final TextView tvLeft;
    private TextView tvRight;
    private TextView tvRight2;

    public CommonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_trouble_item, this, true);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        tvRight2 = findViewById(R.id.tv_right2);

        // Reads only leftText from the CommonInfoView styleable. If it is absent
        // the result is null and the label stays empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonInfoView);
        if (typedArray != null) {
            tvLeft.setText(typedArray.getString(R.styleable.CommonInfoView_leftText));
            typedArray.recycle();
        }
    }


    /**
     * Sets tv_right, while setRightText sets tv_right2.
     */
    public void setTightText(String str) {
        tvRight.setText(str);
    }

    public void setRightText(String str) {
        tvRight2.setText(str);
    }

    public void setLeftText(String str) {
        tvLeft.setText(str);
    }
}
