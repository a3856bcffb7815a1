/*
 * A title bar with left, center and right text slots inflated from a layout, configured from XML
 * attributes once in the constructor and changed later through setters. The constructor reads
 * attributes into fields, then initValue pushes them into the views and initEvent wires clicks, so
 * the fields must be filled before either runs. Clicks on the left and right slots reach this
 * view's own onClick, which forwards them to the optional left and right listeners.
 */
package com.zenrira.collectinfo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrira.collectinfo.R;

public class SelfTitleBar extends RelativeLayout implements  View.OnClickListener {
    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;

    private boolean leftImageVisible;
    /**
     * Resource ids, with -1 meaning no image; each drawable helper returns early on -1.
     */
    private int leftImage;
    private int centerImage;
    private int rightImage;
    private Integer background;
    private Integer titleTextColor;

    private String leftText = "";
    private String rightText = "";
    private String titleText = "";

    private OnLeftClickListener onLeftClickListener;
    private OnRightClickListener onRightClickListener;
    private View rootView;

    public SelfTitleBar(Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout with this view as parent, so the children can be found by id below.
        rootView = View.inflate(context, R.layout.view_title_bar, this);
        tvLeft = rootView.findViewById(R.id.tv_left);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvRight = rootView.findViewById(R.id.tv_right);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelfTitleBar);

        // getString yields null for an unset attribute, so these texts may be null; setText and
        // TextUtils.isEmpty both accept null.
        leftText = typedArray.getString(R.styleable.SelfTitleBar_leftText);
        rightText = typedArray.getString(R.styleable.SelfTitleBar_rightText);
        titleText = typedArray.getString(R.styleable.SelfTitleBar_titleText);
        leftImage = typedArray.getResourceId(R.styleable.SelfTitleBar_leftImage, -1);
        leftImageVisible = typedArray.getBoolean(R.styleable.SelfTitleBar_leftImageVisible, true);
        centerImage = typedArray.getResourceId(R.styleable.SelfTitleBar_centerImage, -1);
        rightImage = typedArray.getResourceId(R.styleable.SelfTitleBar_rightImage, -1);
        background = typedArray.getResourceId(R.styleable.SelfTitleBar_titleBackground, R.color.color_title_bar);
        // Defaults are white title text and the title bar color as background when the attributes
        // are absent.
        titleTextColor = typedArray.getColor(R.styleable.SelfTitleBar_titleColor, getResources().getColor(R.color.color_white_FFF));

        // Recycle only after every attribute has been read; the array must not be used afterwards.
        typedArray.recycle();

        initValue();

        initEvent();
    }

    public SelfTitleBar(Context context) {
        this(context, null);
    }

    private void initEvent() {
        tvLeft.setOnClickListener(this);

        // The right slot listens only if it has text or an image; with empty text and rightImage
        // -1 it is made non-clickable.
        if(!(TextUtils.isEmpty(rightText) && rightImage == -1)) {
            tvRight.setOnClickListener(this);
        } else {
            tvRight.setClickable(false);
        }
    }

    private void initValue() {
        tvLeft.setText(leftText);
        tvRight.setText(rightText);
        tvTitle.setText(titleText);

        tvTitle.setTextColor(titleTextColor);

        setTvLeftDrawableLeft();
        setTvRightDrawableRight();

        rootView.setBackgroundResource(background);
    }

    private void setTvRightDrawableRight() {
        if(rightImage == -1) {
            return;
        }
        Drawable img = getResources().getDrawable(rightImage);
        // Compound drawables need explicit bounds to draw; the drawable's minimum size is used
        // as-is.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, img, null);
    }

    private void setTvLeftDrawableLeft() {
        // Without a left image the slot's visibility follows leftImageVisible; once an image is
        // set, visibility is left as it was.
        if(leftImage == -1) {
            tvLeft.setVisibility(leftImageVisible ? VISIBLE : GONE);
            return;
        }
            Drawable img = getResources().getDrawable(
                leftImage);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tvLeft.setCompoundDrawables(img, null, null, null);
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        tvLeft.setText(leftText);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        tvTitle.setText(titleText);
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        tvRight.setText(rightText);
    }

    public void setLeftImage(int leftImage) {
        this.leftImage = leftImage;
        setTvLeftDrawableLeft();
    }

    public void setCenterImage(int centerImage) {
        this.centerImage = centerImage;
        setTitleTextDrawableLeft();
    }

    private void setTitleTextDrawableLeft() {
        if(centerImage == -1) {
            return;
        }
        Drawable img = getResources().getDrawable(centerImage);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tvTitle.setCompoundDrawables(img, null, null, null);
    }

    public void setRightImage(int rightImage) {
        this.rightImage = rightImage;
        setTvRightDrawableRight();
    }

    public void setBGDrawable(int bg) {
        this.background = bg;
        setBackgroundResource(bg);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by child id; each listener is optional and receives the TextView that was
        // tapped.
        switch (v.getId()) {
            case R.id.tv_left:
                if(onLeftClickListener != null)
                    onLeftClickListener.onClick(tvLeft);
                break;
            case R.id.tv_right:
                if(onRightClickListener != null)
                    onRightClickListener.onClick(tvRight);
                break;
        }
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        this.onLeftClickListener = listener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        this.onRightClickListener = listener;
    }

    public void setRightVisiable(boolean visible) {
        if(visible) {
            tvRight.setVisibility(VISIBLE);
            tvRight.setEnabled(true);
        } else {
            // INVISIBLE keeps the slot's space in the layout, and disabling it also blocks clicks
            // while hidden.
            tvRight.setVisibility(INVISIBLE);
            tvRight.setEnabled(false);
        }

    }


    /**
     * Separate subtypes of View.OnClickListener so callers register left and right handlers
     * through distinct setters.
     */
    public interface OnLeftClickListener extends  View.OnClickListener {}
    public interface OnRightClickListener extends  View.OnClickListener {}
}
