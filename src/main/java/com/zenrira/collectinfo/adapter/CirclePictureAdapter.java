/*
 * Feeds a list of CommonMediaFile images to an AdapterView, one image per item, loading each file
 * path through GlideImgManager. A null list is replaced by an empty one, so the adapter reports
 * zero items instead of failing. Item views are reused through a holder kept in each view's tag.
 */
package com.zenrira.collectinfo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.model.CommonMediaFile;
import com.zenrira.collectinfo.util.glid.GlideImgManager;

import java.util.ArrayList;
import java.util.List;

public class CirclePictureAdapter extends BaseAdapter {

    private List<CommonMediaFile> imageFiles;

    public CirclePictureAdapter(List<CommonMediaFile> imageFiles){
        if(imageFiles == null){
            this.imageFiles = new ArrayList<>();
        } else {
            this.imageFiles = imageFiles;
        }
    }

    @Override
    public int getCount() {
        return imageFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return imageFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids follow list order rather than the file itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder;
        // The holder is created only when a new view is inflated and is stored in the view's tag,
        // so later reuse skips findViewById.
        if (convertView == null) {
            holder = new PictureViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.view_circle_picture_display_item, null);
            holder.ivPic = convertView.findViewById(R.id.iv_pic);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }

        CommonMediaFile imageFile = imageFiles.get(position);
        // A null entry skips the load, so a reused view keeps whatever image it last showed.
        if(imageFile != null){
            GlideImgManager.load(parent.getContext(),imageFile.getFilePath(), holder.ivPic);
        }
        return convertView;
    }

    class PictureViewHolder {
        ImageView ivPic;
    }

}
