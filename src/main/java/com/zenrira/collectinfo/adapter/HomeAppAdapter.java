/*
 * Shows the home app grid in two modes: normal, and a long-press edit mode in which each row
 * except the last shows a delete button. The last list entry stays fixed: it never shows delete,
 * the delete handler refuses it, and onMove ignores moves into or out of it. setMode or a first
 * long press changes the mode, informs OnModeChangedListener and rebinds every row. onMove and
 * onSwiped implement OnDragCallback so a drag helper can reorder or remove entries in the same
 * list the adapter holds.
 */
package com.zenrira.collectinfo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.interfaces.OnDragCallback;
import com.zenrira.collectinfo.model.RemoteApp;
import com.zenrira.collectinfo.util.glid.GlideImgManager;

import java.util.ArrayList;
import java.util.Collections;

public class HomeAppAdapter extends RecyclerView.Adapter<HomeAppAdapter.MyViewHolder> implements OnDragCallback {

    /**
     * Boxed constants that are unboxed to int wherever they are compared with mode.
     */
    public static final Integer MODE_NORMAL = 1;
    public static final Integer MODE_LONG_PRESS = 2;

    private ArrayList<RemoteApp> dataList;
    /**
     * Binding treats only MODE_NORMAL as normal; any other value makes delete buttons visible.
     */
    private int mode = MODE_NORMAL;
    private OnItemDeletedListener onItemDeletedListener;
    private OnModeChangedListener onModeChangedListener;

    public HomeAppAdapter(ArrayList<RemoteApp> data){
        this.dataList = data;
    }

    /**
     * Any int is accepted; the listener hears about it before the full rebind.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if(onModeChangedListener != null){
            onModeChangedListener.onModeChanged(mode);
        }
        notifyDataSetChanged();
    }

    public int getMode(){
        return mode;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item layout's root layout params are not applied.
        View view = View.inflate(parent.getContext(), R.layout.view_home_list_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        RemoteApp app = dataList.get(position);
        holder.tvName.setText(app.getAppName());
        // A row counts as the add entry when its name equals the home_add string, and it gets a
        // fixed drawable instead of a loaded icon.
        if(holder.itemView.getContext().getResources().getString(R.string.home_add).equals(app.getAppName())) {
            holder.ivIcon.setImageResource(R.drawable.home_app_add_3);
        } else {
            if (app.getImageFile() != null) {
                GlideImgManager.load(holder.itemView.getContext(), app.getImageFile().getFilePath(), holder.ivIcon);
            } else {
                // A null load drops the icon a recycled holder still carries.
                GlideImgManager.load(holder.itemView.getContext(), null, holder.ivIcon);
            }
        }
        // Example with four entries in edit mode: positions 0 to 2 show delete, and position 3
        // stays hidden.
        if (position == dataList.size() - 1 || mode == MODE_NORMAL) {
            holder.ivDelete.setVisibility(View.GONE);
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when it switches from normal to edit mode; in
                // edit mode it returns false so the event is left unhandled here.
                if (mode == MODE_NORMAL) {
                    mode = MODE_LONG_PRESS;
                    if(onModeChangedListener != null){
                        onModeChangedListener.onModeChanged(mode);
                    }
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
        holder.ivDelete.setOnClickListener(v -> {
            // The listener gets the removed index after the item is already gone from the list.
            // The row's current place: a drag moves rows without binding them again.
            int index = holder.getAdapterPosition();
            if(index == dataList.size() - 1) return;
            dataList.remove(index);
            if(onItemDeletedListener != null){
                onItemDeletedListener.onItemDeleted(index);
            }
            // A full rebind, rather than a single removal, lets every row recompute its delete
            // visibility against the new list size.
            notifyDataSetChanged();
        });
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Example with five entries: any move from or to index 4 is dropped, and the list and view
        // stay as they were.
        if(fromPosition == this.dataList.size() - 1 || toPosition == this.dataList.size() - 1){
            return;
        }
        // Adjacent swaps carry the dragged item step by step; from 1 to 3 does swap(1,2) then
        // swap(2,3), so the item lands at 3 and the old items at 2 and 3 each shift up one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.dataList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.dataList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int adapterPosition) {
        // Removes the index reported by the drag helper and animates only that row's removal.
        dataList.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Only the reference is replaced; rows change after the caller triggers a notify call.
     */
    public void refreshData(ArrayList<RemoteApp> dataList){
        this.dataList = dataList;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivIcon, ivDelete;

        MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_app_name);
            ivIcon = itemView.findViewById(R.id.iv_pic);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface OnItemDeletedListener{
        void onItemDeleted(int position);
    }

    public interface OnModeChangedListener{
        void onModeChanged(int newMode);
    }

    public void setOnModeChangedListener(OnModeChangedListener onModeChangedListener) {
        this.onModeChangedListener = onModeChangedListener;
    }

    public void setOnItemDeletedListener(OnItemDeletedListener onItemDeletedListener){
        this.onItemDeletedListener = onItemDeletedListener;
    }

    public OnModeChangedListener getOnModeChangedListener() {
        return onModeChangedListener;
    }

    public OnItemDeletedListener getOnItemDeletedListener() {
        return onItemDeletedListener;
    }
}
