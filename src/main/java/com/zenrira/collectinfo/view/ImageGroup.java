/*
 * Shows a horizontally scrolling row of image thumbnails with an add button and a hint text, all
 * built from one inflated layout. Thumbnails are inserted by add, which enforces an optional count
 * limit, and they are located by their child index at click time. Click, delete, add-button and
 * limit events go to listeners the host sets. The add button's visibility is updated only when the
 * host calls onChildCountChanged after changing the images.
 */
package com.zenrira.collectinfo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.util.glid.GlideImgManager;

import java.util.List;

public class ImageGroup extends LinearLayout {

    protected LinearLayout linearLayout;//真实上下文布局
    protected ImageView attach;//添加图片view
    protected TextView textView;//提示文本

    protected int limits;//图片张书限制

    protected int imgW;//操作ImageView宽

    protected int imgH;//操作ImageView高

    protected int marginRight;

    private boolean isAddButtonVisible = true;

    public ImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_imagegroup, this);
        // The child indexes here must match view_imagegroup: the scroll view is child 0 of the
        // column and the hint TextView is child 2.
        LinearLayout column = (LinearLayout) getChildAt(0);
        HorizontalScrollView hsv = (HorizontalScrollView) column.getChildAt(0);
        linearLayout = (LinearLayout) hsv.getChildAt(0);
        textView = (TextView) column.getChildAt(2);

        // attach is the first child of the row at construction; later inserts keep it as the last
        // child.
        attach = (ImageView) linearLayout.getChildAt(0);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageGroup);
        if (ta != null) {
            limits = ta.getInt(R.styleable.ImageGroup_igLimit, 0);
            // Read as an int and later passed through Quicker.dp2px; it defaults to 10 when the
            // attribute is unset.
            marginRight = ta.getInt(R.styleable.ImageGroup_igImageMargin, 10);
            String hinttext = ta.getString(R.styleable.ImageGroup_igTipText);
            if (hinttext != null) {
                textView.setText(hinttext);
            }
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every thumbnail added later copies this width and height, so add must not run before
        // this.
        imgW = attach.getLayoutParams().width;
        imgH = attach.getLayoutParams().height;

        attach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAttachClickListener != null) {
                    onAttachClickListener.onAttachClick();
                }
            }
        });
    }

    protected OnItemClickListener onItemClickListener;
    protected OnDeleteListener onDeleteListener;
    protected OnAttachClickListener onAttachClickListener;
    protected OnLimitsExceedListener onLimitsExceedListener;

    public void add(List<ImageItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!add(list.get(i))) {
                return;
            }
        }
    }

    public boolean add(final ImageItem image) {
        // A limit of 0 or less means unlimited. With limits=3 and 3 images, the listener gets (3,
        // 3) and the image is not added.
        if (getCount() >= limits && limits > 0) {//限制添加
            if (onLimitsExceedListener != null) {
                onLimitsExceedListener.onLimitsExceed(limits, getCount());
            }
            return false;
        }

        final View view = View.inflate(getContext(), R.layout.view_imageview_delete, null);
        TextView tv_delete = view.findViewById(R.id.tv_1);
        tv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    // The position is looked up at click time, so it stays correct after earlier
                    // images are removed.
                    onDeleteListener.onDelete(getPosition(view));
                }
            }
        });

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int position = getPosition(view);
                    onItemClickListener.onItemClick(position, v);
                }
            }
        });

        LinearLayout.LayoutParams params = new LayoutParams(imgW, imgH);
        params.setMargins(0, 0, Quicker.dp2px(getContext(), marginRight), 0);
        // insert before the trailing add button
        linearLayout.addView(view, linearLayout.getChildCount() - 1, params);

        ImageView imageView = view.findViewById(R.id.image);
        GlideImgManager.load(getContext(), image.path, imageView);
        return true;
    }

    /**
     * Returns the child's index in the row, or -1 once the view has been removed.
     */
    protected int getPosition(View view) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i).equals(view)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * remove and removeAt do not refresh the add button; the caller should follow them with
     * onChildCountChanged.
     */
    public void remove(View view) {
        linearLayout.removeView(view);
    }

    public void removeAt(int index) {
        linearLayout.removeViewAt(index);
    }

    /**
     * Assumes exactly one non-image child, the add button.
     */
    public int getCount() {
        return linearLayout.getChildCount() - 1;
    }

    /**
     * Indexes the raw row, so an index equal to getCount() returns the add button.
     */
    public View getAt(int index) {
        return linearLayout.getChildAt(index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public void setOnAttachClickListener(OnAttachClickListener onAttachClickListener) {
        this.onAttachClickListener = onAttachClickListener;
    }

    public void setOnLimitsExceedListener(OnLimitsExceedListener onLimitsExceedListener) {
        this.onLimitsExceedListener = onLimitsExceedListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, View view);
    }

    public interface OnAttachClickListener {
        public void onAttachClick();
    }

    public interface OnLimitsExceedListener {
        public void onLimitsExceed(int limit, int currCount);
    }

    public interface OnDeleteListener {
        public void onDelete(int position);
    }

    /**
     * Only stores the flag; it takes effect on the next onChildCountChanged, and only while the
     * limit is reached.
     */
    public void setAddButttonVisiable(boolean visiable) {
        this.isAddButtonVisible = visiable;
    }

    public void onChildCountChanged() {
        int childCount = getCount();
        // With limits=3 and 3 images, 3 > 2, so the button follows the flag. With 2 images, or no
        // limit, it is always shown.
        if (childCount > limits - 1 && limits > 0) {
            attach.setVisibility(!isAddButtonVisible ? View.GONE : View.VISIBLE);
        } else {
            attach.setVisibility(View.VISIBLE);
        }
    }

    public int getLimits() {
        return limits;
    }
}
