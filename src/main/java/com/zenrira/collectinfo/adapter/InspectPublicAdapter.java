/*
 * Renders InspectRecord rows for a public listing showing the checked unit's name, the full record
 * time, a mode label and a status icon chosen from insResult. Row taps go to OnItemClickListener
 * with the bound position. getItemViewType returns the position, so every row gets its own view
 * type and a holder is only reused for the same position.
 */
package com.zenrira.collectinfo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.model.InspectRecord;
import com.zenrira.collectinfo.util.DateUtil;
import com.zenrira.collectinfo.util.Quicker;

import java.util.List;

public class InspectPublicAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<InspectRecord> dataList;
    private OnItemClickListener itemClickListener;

    public InspectPublicAdapter(Context context, List<InspectRecord> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null root discards the layout's root params, which the next line
        // replaces with full width and wrap-content height.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_inspect_public_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
        InspectRecord record = dataList.get(i);
        if(record != null){
            // Example: an inspectionMode of 0 selects the first mode label, and any other value
            // selects the second.
            int inspectionMode = record.getInspectionMode();
            myViewHolder.tvNoticeContent.setText(String.format("检查单位：%s",record.getUnitName()));
            myViewHolder.tvNoticeContent.setTextColor(Color.parseColor("#333333"));
            // The time shown comes from record.getTime() formatted by DateUtil.getFullTime, not
            // from the check time.
            myViewHolder.tvNoticeTime.setText(DateUtil.getFullTime(record.getTime()));
            myViewHolder.tvNoticeTime.setTextColor(Color.parseColor("#666666"));
            myViewHolder.tvInspectPerson.setText(inspectionMode==0?"民警检查":"企业自查");
            myViewHolder.tvInspectPerson.setTextColor(Color.parseColor("#666666"));
            //判断显示状态
            if(record.getInsResult() == 2){
                myViewHolder.ivStatus.setBackground(mContext.getResources().getDrawable(R.drawable.inspect_aq));
            } else if(record.getInsResult() == 1){
                myViewHolder.ivStatus.setBackground(mContext.getResources().getDrawable(R.drawable.inspect_wzg));
            } else if(record.getInsResult() == 0){//已整改
                myViewHolder.ivStatus.setBackground(mContext.getResources().getDrawable(R.drawable.inspect_yzg));
            } else if(record.getInsResult() == -1){
                myViewHolder.ivStatus.setBackground(mContext.getResources().getDrawable(R.drawable.unsign));
            }
        }
        // The first row gets a 7 dp divider and the others 3 dp, converted to pixels by
        // Quicker.dp2px.
        myViewHolder.vDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Quicker.dp2px(mContext,i == 0?7.0F:3.0F)));
        // The listener receives the position captured when the row was bound.
        myViewHolder.itemView.setOnClickListener(v -> {
            if(this.itemClickListener != null){
                this.itemClickListener.onItemClick(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvNoticeContent,tvNoticeTime,tvInspectPerson;
        ImageView ivStatus;
        View vDivider;
        MyViewHolder(View itemView) {
            super(itemView);
            tvNoticeContent = itemView.findViewById(R.id.tv_notice_content);
            tvNoticeTime = itemView.findViewById(R.id.tv_notice_time);
            vDivider = itemView.findViewById(R.id.v_divider);
            ivStatus = itemView.findViewById(R.id.iv_status);
            tvInspectPerson = itemView.findViewById(R.id.tv_notice_person);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
