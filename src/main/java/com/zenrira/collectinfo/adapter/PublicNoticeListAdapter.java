/*
 * Lists PublicNotice entries by title and update time, hiding the separator line under the last
 * row. The caller's list is stored as given and read on each count and bind. An optional
 * OnItemClickCallback receives the tapped position.
 */
package com.zenrira.collectinfo.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.interfaces.OnItemClickCallback;
import com.zenrira.collectinfo.model.PublicNotice;

import java.util.List;

public class PublicNoticeListAdapter extends RecyclerView.Adapter {
    private List<PublicNotice> noticeList;
    private OnItemClickCallback onItemClickCallback;

    public PublicNoticeListAdapter(List<PublicNotice> list) {
        noticeList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false keeps the layout params from the
        // item XML and leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_public_notice_item, viewGroup, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        PublicNotice notice = noticeList.get(position);
        holder.tvName.setText(notice.getTitle());
        holder.tvTime.setText(notice.getUpdateTime());
        // Hide the bottom line on the last item
        holder.vBottomLine.setVisibility(position == noticeList.size() - 1 ? View.GONE : View.VISIBLE);
        // With five notices, only position 4 hides its bottom line, and with one notice position 0
        // hides it. The click handler reports the position bound here.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickCallback != null) {
                onItemClickCallback.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    /**
     * May be set before or after binding, since the lambda reads this field at tap time; null
     * turns off click reporting.
     */
    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    /**
     * Caches the title, time and bottom-line views of one row so binding skips repeated lookups.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;
        View vBottomLine;
        MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            vBottomLine = itemView.findViewById(R.id.v_bottom_line);
        }
    }
}
