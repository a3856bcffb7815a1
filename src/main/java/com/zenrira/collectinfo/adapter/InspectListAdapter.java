/*
 * Renders InspectRecord rows showing the unit name, an expiry line shown only when an expiry date
 * exists, the check time, a type badge, a mode badge and a status icon chosen from recOrderStatus.
 * Row taps go to OnItemClickListener with the bound position. getItemViewType returns the
 * position, so each row is its own view type, and a holder is only reused for the same position.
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

public class InspectListAdapter extends RecyclerView.Adapter {

    /**
     * This context is used for inflation, resources, drawables and dp conversion for as long as
     * the adapter lives.
     */
    private Context mContext;
    private List<InspectRecord> dataList;
    private OnItemClickListener itemClickListener;

    public InspectListAdapter(Context context, List<InspectRecord> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null root drops the layout's root params, so the next line sets full
        // width and wrap-content height explicitly.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_inspect_resut_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
        InspectRecord record = dataList.get(i);
        if(record != null){
            // Both fields act as switches, where 0 picks the first of two labels or drawables and
            // any other value picks the second.
            int inspectionMode = record.getInspectionMode();
            int inspectionType = record.getInspectionType();
            myViewHolder.tvNoticeContent.setText(String.format("单位名称：%s",record.getUnitName()));
            myViewHolder.tvNoticeContent.setTextColor(Color.parseColor("#333333"));
            //这里限制有失效时间的强制显示，无失效时间的不显示
            int visibility;
            // Example: an expireDate of 0 or less hides the whole parent row of tvNoticeReason,
            // although its text is still set below.
            if(record.getExpireDate()<=0){//无失效时间
                visibility = View.GONE;
            } else {//有失效时间
                visibility = View.VISIBLE;
            }
            ((ViewGroup)myViewHolder.tvNoticeReason.getParent()).setVisibility(visibility);
            myViewHolder.tvNoticeReason.setText(String.format("%s截止时间：%s",inspectionMode==0?"检查":"自查",DateUtil.getYMDTimeWithLine(record.getExpireDate())));
            myViewHolder.tvNoticeReason.setTextColor(Color.parseColor("#666666"));
            myViewHolder.tvInspectTime.setText(DateUtil.getMDHMTimeWithLine(record.getCheckTime()));
            myViewHolder.tvInspectTime.setTextColor(Color.parseColor("#666666"));
            // An inspectionType of 0 gets the shape_check_failed background with the first label;
            // every other type gets shape_check_success with the second.
            myViewHolder.tvNoticeResult.setBackground(inspectionType == 0 ? mContext.getResources().getDrawable(R.drawable.shape_check_failed) :
                    mContext.getResources().getDrawable(R.drawable.shape_check_success));
            myViewHolder.tvNoticeResult.setText(inspectionType == 0 ? "消防检查" : "治安检查");
            myViewHolder.tvInspectPerson.setText(inspectionMode==0?"民警检查":"企业自查");
            myViewHolder.tvInspectPerson.setBackgroundResource(inspectionMode == 0 ? R.drawable.bg_police : R.drawable.bg_enterprise);
            //判断显示状态
            if(record.getRecOrderStatus() == 2){
                myViewHolder.ivStatus.setBackground(mContext.getResources().getDrawable(R.drawable.inspect_aq));
            } else if(record.getRecOrderStatus() == 1){
                myViewHolder.ivStatus.setBackground(mContext.getResources().getDrawable(R.drawable.inspect_wzg));
            } else if(record.getRecOrderStatus() == 0){//已整改
                myViewHolder.ivStatus.setBackground(mContext.getResources().getDrawable(R.drawable.inspect_yzg));
            } else if(record.getRecOrderStatus() == -1){
                myViewHolder.ivStatus.setBackground(mContext.getResources().getDrawable(R.drawable.unsign));
            }
        }
        // The divider is 7 dp tall above the first row and 3 dp elsewhere, converted to pixels by
        // Quicker.dp2px; a new params object replaces the layout's own.
        myViewHolder.vDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Quicker.dp2px(mContext,i == 0?7.0F:3.0F)));
        // The index captured at bind time is what the listener receives.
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
        TextView tvNoticeResult,tvNoticeContent,tvNoticeReason,tvInspectTime,tvInspectPerson;
        ImageView ivStatus;
        View vDivider;
        MyViewHolder(View itemView) {
            super(itemView);
            tvNoticeResult = itemView.findViewById(R.id.tv_notice_result);
            tvNoticeContent = itemView.findViewById(R.id.tv_notice_content);
            tvNoticeReason = itemView.findViewById(R.id.tv_notice_reason);
            vDivider = itemView.findViewById(R.id.v_divider);
            ivStatus = itemView.findViewById(R.id.iv_status);
            tvInspectPerson = itemView.findViewById(R.id.tv_inspect_person);
            tvInspectTime = itemView.findViewById(R.id.tv_inspect_time);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means RecyclerView creates a separate holder for every
        // position it shows.
        return position;
    }
}
