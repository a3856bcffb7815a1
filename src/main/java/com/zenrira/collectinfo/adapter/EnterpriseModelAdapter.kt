/*
 * Shows a list of industry menu entries in a RecyclerView, with one row per element of dataList,
 * using the same row layout as PoliceHomeAdapter. Each row's text is the entry's menuConfig name
 * passed through getFirstLineN with 4. Its picture is loaded by GlideImgManager from the menu's
 * fileEntity path.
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
import com.zenrira.collectinfo.util.getFirstLineN
import com.zenrira.collectinfo.util.glid.GlideImgManager

class EnterpriseModelAdapter(private val dataList: List<EnterpriseConfig.IndustryMenus>) : RecyclerView.Adapter<EnterpriseModelAdapter.MyViewHolder>() {

    /**
     * Looks up the name and picture views once per inflated row, so rebinding a recycled row
     * reuses them instead of searching the view tree again.
     */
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
        dataList[position].let { menus ->
            holder.tvName!!.text = getFirstLineN(menus.menuConfig?.menuName,4)
            GlideImgManager.load(holder.itemView.context, menus.menuConfig?.fileEntity?.filePath, holder.ivIcon)
        }
    }
}
