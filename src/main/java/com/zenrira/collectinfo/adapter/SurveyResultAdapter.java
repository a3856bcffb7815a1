/*
 * Lists SurveyProject results as numbered rows. Each row shows the project title followed by the
 * option text of each of its item records, each in 【】 brackets. A row with an empty title hides
 * both its number and its title, and row taps report the adapter position to an optional listener.
 */
package com.zenrira.collectinfo.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.model.SurveyProject;

import java.util.List;

public class SurveyResultAdapter extends RecyclerView.Adapter<SurveyResultAdapter.MyViewHolder> {

    private List<SurveyProject> dataList;
    private OnMyItemClickListener onMyItemClickListener;

    /**
     * Keeps the caller's list by reference; getItemCount reads it on every call.
     */
    public SurveyResultAdapter(List<SurveyProject> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_rssult_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Example: at position 0 with title "Q" and records "Yes" and "No", the number reads "1."
        // and the title reads "Q【Yes】【No】".
        SurveyProject surveyProject = dataList.get(position);
        List<SurveyProject.ItemRecsBean> itemRecs = surveyProject.getItemRecs();

        // Both views are set explicitly on each branch, because a recycled holder may carry the
        // opposite visibility.
        if (TextUtils.isEmpty(surveyProject.getTitle())) {
            holder.tvPosition.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
        } else {
            holder.tvPosition.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvPosition.setText((position + 1) + ".");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(surveyProject.getTitle());
            if (itemRecs != null && itemRecs.size() > 0) {
                for (SurveyProject.ItemRecsBean recsBean : itemRecs) {
                    stringBuilder.append("【" + recsBean.getOptionText() + "】");
                }
            }
            holder.tvTitle.setText(stringBuilder.toString());
        }
        // The position is captured at bind time, and the listener is looked up at tap time, so it
        // can be set after binding.
        holder.itemView.setOnClickListener(v -> {
            if (onMyItemClickListener != null) {
                onMyItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPosition;
        private TextView tvTitle;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPosition = itemView.findViewById(R.id.tv_position);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnMyItemClickListener {
        void onItemClick(int position);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id follows its place in the list.
        return position;
    }
}
