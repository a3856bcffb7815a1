/*
 * Feeds a grid whose cells are built in code: a FrameLayout holding the picture and a corner
 * delete icon, with the holder kept in the view tag. Picture cells load item.path through
 * GlideImgManager. While the list is under the limit, the last cell shows an add icon. A delete
 * removes the item from the shared list, refreshes the grid, then tells the listener.
 */
package com.zenrira.collectinfo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.util.glid.GlideImgManager;

import java.util.List;

/**
 * Grid of picked pictures (at most limitSize, 9 unless set), each with a delete button, followed by
 * an "add" cell at position size while there is room. The list is shared with the caller, who adds
 * to it and notifies.
 */
public class NinePictureAdapter extends BaseAdapter {

    private static final int CELL_HEIGHT_DP = 80;
    private static final int DELETE_SIZE_DP = 24;

    private Context context;
    private List<ImageItem> imageItems;
    /**
     * Read on every getCount, so a new limit takes effect on the next refresh; a list longer than
     * the limit shows only its first limitSize items.
     */
    private int limitSize = 9;
    private OnPictureDeleteListener onPictureDeleteListener;

    public NinePictureAdapter(Context context, List<ImageItem> imageItems) {
        this.context = context;
        this.imageItems = imageItems;
    }

    public void setLimitSize(int limitSize) {
        this.limitSize = limitSize;
    }

    public void setOnPictureDeleteListener(OnPictureDeleteListener onPictureDeleteListener) {
        this.onPictureDeleteListener = onPictureDeleteListener;
    }

    @Override
    public int getCount() {
        // Example with limit 9: three items give 4 cells, with the add cell at position 3; nine
        // items give 9 cells and no add cell.
        return imageItems.size() < limitSize ? imageItems.size() + 1 : limitSize;
    }

    @Override
    public Object getItem(int position) {
        return position < imageItems.size() ? imageItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder;
        if (convertView == null) {
            holder = new PictureViewHolder();
            convertView = createCell(parent.getContext(), holder);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }

        if (position < imageItems.size()) {
            ImageItem item = imageItems.get(position);
            // The scale type is reset on each bind because a recycled view may last have been the
            // add cell, which uses CENTER.
            holder.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideImgManager.load(parent.getContext(), item.path, holder.ivPic);
            holder.ivDelete.setVisibility(View.VISIBLE);
            // The click captures the item, not the position, so it still removes the right picture
            // after earlier deletions shift positions; the listener runs after the list and grid
            // are updated.
            holder.ivDelete.setOnClickListener(v -> {
                imageItems.remove(item);
                notifyDataSetChanged();
                if (onPictureDeleteListener != null) {
                    onPictureDeleteListener.onPictureDelete(item);
                }
            });
        } else {
            // The add cell: tapping it is handled by the grid's item click listener.
            Glide.with(parent.getContext()).clear(holder.ivPic);
            holder.ivPic.setScaleType(ImageView.ScaleType.CENTER);
            holder.ivPic.setImageResource(android.R.drawable.ic_input_add);
            holder.ivDelete.setVisibility(View.GONE);
            // Drops the click listener that an earlier picture's item left behind when this view
            // is reused as the add cell.
            holder.ivDelete.setOnClickListener(null);
        }
        return convertView;
    }

    private View createCell(Context ctx, PictureViewHolder holder) {
        FrameLayout cell = new FrameLayout(ctx);
        // AbsListView.LayoutParams because the cell is a direct child of the grid; the 80dp height
        // is converted to pixels.
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Quicker.dp2px(ctx, CELL_HEIGHT_DP)));

        holder.ivPic = new ImageView(ctx);
        holder.ivPic.setBackgroundColor(Color.LTGRAY);
        cell.addView(holder.ivPic, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        holder.ivDelete = new ImageView(ctx);
        holder.ivDelete.setImageResource(android.R.drawable.ic_delete);
        holder.ivDelete.setContentDescription("删除");
        int deleteSize = Quicker.dp2px(ctx, DELETE_SIZE_DP);
        // Added after the picture, so it draws on top, pinned to the top-end corner.
        cell.addView(holder.ivDelete, new FrameLayout.LayoutParams(deleteSize, deleteSize, Gravity.TOP | Gravity.END));
        return cell;
    }

    class PictureViewHolder {
        ImageView ivPic;
        ImageView ivDelete;
    }

    public interface OnPictureDeleteListener {
        void onPictureDelete(ImageItem item);
    }
}
