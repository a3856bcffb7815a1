/*
 * Binds a list of RemoteApp records into RecyclerView rows that show the name, introduction, icon
 * and an action button, and reports button taps and row taps to optional listeners by position.
 * The shared HomeAppCollection decides which apps already count as added, and their add button is
 * disabled. A third-party app that Quicker.checkPackInfo does not report gets a download-styled
 * button instead. Both listeners are read when a tap happens, so setting them after rows are bound
 * still takes effect.
 */
package com.zenrira.collectinfo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.model.HomeAppCollection;
import com.zenrira.collectinfo.model.RemoteApp;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.util.glid.GlideImgManager;

import java.util.List;

public class AllAppAdapter extends RecyclerView.Adapter<AllAppAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after the
     * caller issues a notify call.
     */
    private List<RemoteApp> dataList;
    private OnAppAdd2HomeListener onAppAdd2HomeListener;
    private OnAppItemClickListener onAppItemClickListener;
    /**
     * May be null, in which case no app counts as added and every add or download button stays
     * enabled.
     */
    private HomeAppCollection homeAppCollection;

    public AllAppAdapter(List<RemoteApp> data, HomeAppCollection homeAppCollection){
        this.dataList = data;
        this.homeAppCollection = homeAppCollection;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the item layout's own layout
        // params without adding the view twice.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_all_app_list_item,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RemoteApp app = dataList.get(position);
        Context context = holder.itemView.getContext();
        holder.tvName.setText(app.getAppName());
        holder.tvDes.setText(app.getAppIntroduction());
        // Without an image file, a null load shows the blank placeholder instead of the icon a
        // recycled holder still carries.
        if (app.getImageFile() != null) {
            GlideImgManager.load(context, app.getImageFile().getFilePath(), holder.ivIcon);
        } else {
            GlideImgManager.load(context, null, holder.ivIcon);
        }
        boolean shouldDisable = false;
        if(homeAppCollection != null){
            // Membership is decided by List.contains, so it relies on RemoteApp's equals to match
            // an app against the home collection's entries.
            shouldDisable = homeAppCollection.getAppList().contains(app);
        }
        // The default blue look is reset on every bind because a recycled holder may still carry
        // the white download style of another row; only the not-installed branch overrides it.
        holder.tvAdd.setBackground(context.getDrawable(R.drawable.selector_blue_gray_r3));
        holder.tvAdd.setTextColor(context.getResources().getColor(R.color.color_white_FFF));
        if (app.isThirdApp()) {//三方apk判断
            if (Quicker.checkPackInfo(app.getPackageName(), holder.itemView.getContext().getApplicationContext())) {//已安装
                holder.tvAdd.setEnabled(!shouldDisable);
                holder.tvAdd.setText(context.getResources().getString(R.string.add));
            } else {
                // A recycled holder may still carry the disabled add button of an added app.
                holder.tvAdd.setEnabled(true);
                holder.tvAdd.setText(context.getResources().getString(R.string.download));
                holder.tvAdd.setBackground(context.getDrawable(R.drawable.shape_round_border_blue_solid_white_1_r3));
                holder.tvAdd.setTextColor(context.getResources().getColor(R.color.color_blue_0F73EE));
            }
        } else {
            holder.tvAdd.setEnabled(!shouldDisable);
            holder.tvAdd.setText(context.getResources().getString(R.string.add));
        }
        // The position is the one captured at bind time, and the listener field is read only when
        // the click happens.
        holder.tvAdd.setOnClickListener(view -> {
            if(onAppAdd2HomeListener != null){
                onAppAdd2HomeListener.onAppAdd2Home(position);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if(onAppItemClickListener != null){
                onAppItemClickListener.onAppItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the four child views found once per inflated row, so binding does no view lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tvName,tvDes,tvAdd;
        private ImageView ivIcon;
        MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_app_name);
            tvDes = itemView.findViewById(R.id.tv_app_des);
            tvAdd = itemView.findViewById(R.id.tv_add);
            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Receives the index into the adapter's list for the row whose add or download button was
     * tapped.
     */
    public interface OnAppAdd2HomeListener {
        void onAppAdd2Home(int position);
    }

    public void setOnAppAdd2HomeListener(OnAppAdd2HomeListener onAppAdd2HomeListener) {
        this.onAppAdd2HomeListener = onAppAdd2HomeListener;
    }

    public interface OnAppItemClickListener {
        void onAppItemClick(int position);
    }

    public void setOnAppItemClickListener(OnAppItemClickListener onAppItemClickListener) {
        this.onAppItemClickListener = onAppItemClickListener;
    }
}
