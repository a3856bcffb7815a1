/*
 * Shows a list of NoticeInfo entries as review results. Each row gets a pass or fail badge, a
 * failure reason only on failed rows, and the notice comments, followed by a divider. The list the
 * caller supplies is stored as given and read on every count and bind. A caller may register an
 * OnItemClickListener, which receives the tapped row's position.
 */
package com.zenrira.collectinfo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.model.NoticeInfo;
import com.zenrira.collectinfo.util.Quicker;

import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter {
    /**
     * Read directly by getItemCount and onBindViewHolder, so its size and order define the rows.
     */
    private List<NoticeInfo> dataList;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public NoticeListAdapter(Context context, List<NoticeInfo> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the root view gets no layout params from the XML; the next
        // line sets full width and content height instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_notice_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        NoticeInfo info = dataList.get(i);
        // A null entry skips the badge and text binding, but still gets the divider and click
        // handler set below.
        if (info != null) {
            // The failure branch shows the reason's parent container and fills it from
            // getAuditorsRestult, and the success branch hides that container. Setting visibility
            // in both branches keeps a reused holder from showing a stale reason.
            if (info.isAuditorsStatus()) {
                holder.tvNoticeResult.setBackground(mContext.getResources().getDrawable(R.drawable.shape_check_success));
                holder.tvNoticeResult.setText("审核通过");
                ((ViewGroup)holder.tvNoticeReason.getParent()).setVisibility(View.GONE);
            } else {
                holder.tvNoticeResult.setBackground(mContext.getResources().getDrawable(R.drawable.shape_check_failed));
                holder.tvNoticeResult.setText("审核失败");
                ((ViewGroup)holder.tvNoticeReason.getParent()).setVisibility(View.VISIBLE);
                holder.tvNoticeReason.setText(String.format("原因：%s", info.getAuditorsRestult()));
            }
            holder.tvNoticeContent.setText(info.getComments());
        }

        // The first item gets a taller divider than the rest
        holder.vDivider.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Quicker.dp2px(mContext, i == 0 ? 7.0F : 3.0F)));
        // Reports the position captured at bind time. The listener field is null-checked on each
        // tap, so it may be registered after rows are bound.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the badge, content, reason and divider views of one row, looked up once when the
     * holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvNoticeResult;
        TextView tvNoticeContent;
        TextView tvNoticeReason;
        View vDivider;
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNoticeResult = itemView.findViewById(R.id.tv_notice_result);
            tvNoticeContent = itemView.findViewById(R.id.tv_notice_content);
            tvNoticeReason = itemView.findViewById(R.id.tv_notice_reason);
            vDivider = itemView.findViewById(R.id.v_divider);
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns click reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
