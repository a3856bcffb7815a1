/*
 * Configurable row with an optional left icon, a left label, a right label and a right icon, all
 * read from CommonItemView XML attributes into fields. Every setter stores its value and then
 * calls update, which reapplies every field to the child views. The fields are therefore the
 * single source of truth, and changing one attribute redraws them all. Clicks on the row are
 * forwarded to the listener given to setClickListener.
 */
package com.zenrira.collectinfo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.util.Quicker;

public class CommonItemView extends LinearLayout {


    private int     leftImageResourceId;
    /**
     * Margins are held as dp values and converted to pixels in update; for example, 8 becomes
     * dp2px(8) pixels.
     */
    private int     leftImageMarginRight;
    private int     rightImageResourceId;
    private int     rightImageMarginLeft;
    /**
     * initAttrs replaces this with the attribute value, which is null when the attribute is
     * absent.
     */
    private String  leftText      = "-";
    private boolean leftImageVisiable;
    private int      leftTextColor;
    /**
     * Text sizes are held in pixels and applied with COMPLEX_UNIT_PX, so setLeftTextSize and
     * setRightTextSize expect pixels, not sp.
     */
    private float   leftTextSize;

    private int backgroundResource;

    private   String rightText     = "-";
    private int      rightTextColor;
    private float   rightTextSize;
    private View     rootView;
    public  ImageView ivLeft;
    public  TextView  tvLeft;
    public  ImageView ivRight;
    public  TextView  tvRight;

    private LinearLayout llContainer;

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView=View.inflate(context, R.layout.view_common_item_view, this);
        ivLeft = rootView.findViewById(R.id.left_image);
        tvLeft = rootView.findViewById(R.id.left_text);
        ivRight = rootView.findViewById(R.id.right_image);
        tvRight = rootView.findViewById(R.id.right_text);
        // This forwarder is installed once here. Callers should use setClickListener, because
        // calling setOnClickListener directly would replace the forwarder.
        setOnClickListener(v -> {
            if(onClickListener!=null) {
                onClickListener.onClick(v);
            }
        });
        // In the layout editor, attribute reading and update are skipped, so the preview shows the
        // inflated layout as it is.
        if(isInEditMode()) {
            return;
        }
        initAttrs(attrs);
        update();
    }

    private void initAttrs(AttributeSet attrs) {
        final TypedArray typed=getContext().obtainStyledAttributes(attrs, R.styleable.CommonItemView);

        leftImageResourceId = typed.getResourceId(R.styleable.CommonItemView_leftImageSrc, R.drawable.arrow_left);
        leftImageVisiable = typed.getBoolean(R.styleable.CommonItemView_leftImageVisible, false);
        leftImageMarginRight = typed.getInteger(R.styleable.CommonItemView_leftImageMarginRight, 0);
        rightImageResourceId = typed.getResourceId(R.styleable.CommonItemView_rightImageSrc, R.drawable.arrow_right_gray_v2);
        rightImageMarginLeft = typed.getInteger(R.styleable.CommonItemView_rightImageMarginLeft, 0);
        leftText = typed.getString(R.styleable.CommonItemView_leftText);
        // Colors are read as raw ints, with a dark gray default for the left text and a lighter
        // gray for the right.
        leftTextColor = typed.getInt(R.styleable.CommonItemView_leftTextColor, Color.parseColor("#333333"));
        // getDimension returns pixels, so the default is converted from 16 dp as well.
        leftTextSize = typed.getDimension(R.styleable.CommonItemView_leftTextSize, Quicker.dp2px(getContext(),16));

        rightText = typed.getString(R.styleable.CommonItemView_rightText);
        rightTextColor = typed.getInt(R.styleable.CommonItemView_rightTextColor, Color.parseColor("#999999"));
        rightTextSize = typed.getDimension(R.styleable.CommonItemView_rightTextSize, Quicker.dp2px(getContext(),14));

        backgroundResource = typed.getResourceId(R.styleable.CommonItemView_rowBackground, R.drawable.selector_click_white_transparent);

        typed.recycle();
    }

    private void update() {
        ivLeft.setImageResource(leftImageResourceId);
        // New LayoutParams are built on every call and replace any set in the layout file. Only
        // the right margin of the left icon and the left margin of the right icon are kept.
        LayoutParams leftLayoutParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.setMargins(0,0,Quicker.dp2px(getContext(),leftImageMarginRight),0);
        ivLeft.setLayoutParams(leftLayoutParams);

        tvLeft.setText(leftText);
        tvLeft.setTextColor(leftTextColor);
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        tvRight.setText(rightText);
        tvRight.setTextColor(rightTextColor);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        ivRight.setImageResource(rightImageResourceId);
        LayoutParams rightLayoutParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.setMargins(Quicker.dp2px(getContext(),rightImageMarginLeft),0,0,0);
        ivRight.setLayoutParams(rightLayoutParams);
        ivLeft.setVisibility(leftImageVisiable?VISIBLE:GONE);
        // The background goes on the inflated root, which is this view itself, because inflating
        // with a parent returns that parent.
        rootView.setBackgroundResource(backgroundResource);
    }

    public void setLeftImageResourceId(int leftImageResourceId) {
        this.leftImageResourceId = leftImageResourceId;
        update();
    }

    public void setLeftImageMarginRight(int leftImageMarginRight) {
        this.leftImageMarginRight = leftImageMarginRight;
        update();
    }

    public void setRightImageMarginLeft(int rightImageMarginLeft) {
        this.rightImageMarginLeft = rightImageMarginLeft;
        update();
    }

    public void setRightImageResourceId(int rightImageResourceId) {
        this.rightImageResourceId = rightImageResourceId;
        update();
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        update();
    }
    
    public String getLeftText(){
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        update();
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
        update();
    }

    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
        update();
    }

    public void setLeftTextSize(float leftTextSize) {
        this.leftTextSize = leftTextSize;
        update();
    }

    public void setRightTextSize(float rightTextSize) {
        this.rightTextSize = rightTextSize;
        update();
    }

    private OnClickListener onClickListener;

    /**
     * The listener is only stored here. The forwarder set in the constructor reads it at click
     * time, so it can be changed or set to null at any point.
     */
    public void setClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setLeftImageVisiable(boolean leftImageVisiable) {
        this.leftImageVisiable = leftImageVisiable;
        update();
    }

    /**
     * Callers can change the right icon through this view, but the next update call resets its
     * image resource and layout params.
     */
    public View getRightImageView(){
        return ivRight;
    }
}
