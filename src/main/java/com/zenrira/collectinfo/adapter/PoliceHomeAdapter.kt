/*
 * Shows one RecyclerView row per EnterpriseConfig, with its industry name in the text view and its
 * icon file loaded through GlideImgManager. Rows are inflated from the same layout that
 * EnterpriseModelAdapter uses, so both holders find the same view ids.
 */
package com.zenrira.collectinfo.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zenrira.collectinfo.R
import com.zenrira.collectinfo.model.EnterpriseConfig
import com.zenrira.collectinfo.util.glid.GlideImgManager

class PoliceHomeAdapter(private val dataList: List<EnterpriseConfig>) : RecyclerView.Adapter<PoliceHomeAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView? = itemView.findViewById(R.id.tv_name)
        var ivIcon: ImageView? = itemView.findViewById(R.id.iv_pic)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_home_police_list_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        dataList[position].let {
            // A missing industryConfig gives a null name, and setting null on a TextView shows
            // empty text, so a recycled row does not keep its old label; the icon path passed on
            // may likewise be null.
            holder.tvName!!.text = it.industryConfig?.industryName
            GlideImgManager.load(holder.itemView.context, it.industryConfig?.iconFile?.filePath, holder.ivIcon)
        }
    }
}
