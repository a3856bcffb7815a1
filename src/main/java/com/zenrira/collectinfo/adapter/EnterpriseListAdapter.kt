/*
 * Shows a RecyclerView of records, each a Map, as one-line rows whose title is the record's DWMC
 * entry. onBindViewHolder fills the title, hides the divider under the last row and wires a click
 * to the callback with the row's position. The callback is set from outside through
 * setOnItemClickCallback.
 */
package com.zenrira.collectinfo.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zenrira.collectinfo.R
import com.zenrira.collectinfo.interfaces.OnItemClickCallback
import com.zenrira.collectinfo.model.ColumnInfo
import com.zenrira.collectinfo.model.CommonEnum

class EnterpriseListAdapter<T>(private var columnList: List<ColumnInfo>, private var dataList: List<T>) : RecyclerView.Adapter<EnterpriseListAdapter.MyViewHolder>() {

    private var onItemClickCallback: OnItemClickCallback? = null
    private var enumTypeMap: MutableMap<String, List<CommonEnum>> = mutableMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_enterprise_list_item, parent, false)
        return MyViewHolder(view, columnList)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        // This is set on every bind because holders are reused, so only the last row lacks a
        // divider.
        viewHolder.bottomLine?.visibility = if (position == dataList.size - 1) View.GONE else View.VISIBLE
        // Every item must be a Map, or this cast throws ClassCastException.
        val map = dataList[position] as Map<*, *>
        // A missing key yields null and an empty title; a value that is not text makes the cast
        // throw ClassCastException.
        viewHolder.tvTile?.text = map["DWMC"] as CharSequence?
        viewHolder.itemView.setOnClickListener {
            // The position is the one captured when the row was bound.
            onItemClickCallback?.onItemClick(position)
        }
    }

    class MyViewHolder(itemView: View, columnList: List<ColumnInfo>) : RecyclerView.ViewHolder(itemView) {
        var ivAvatar: ImageView? = null //头像
        var tvTile: TextView? = null
        var bottomLine: View? = null //底部横线

        init {
            ivAvatar = itemView.findViewById(R.id.iv_avatar)
            bottomLine = itemView.findViewById(R.id.ll_bottom_line)
            tvTile = itemView.findViewById(R.id.tv_title)
        }

    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback?) {
        this.onItemClickCallback = onItemClickCallback
    }

    fun setEnumTypeMap(enumTypeMap: MutableMap<String, List<CommonEnum>>) {
        this.enumTypeMap = enumTypeMap
        // Rebinds every row after the map is replaced.
        notifyDataSetChanged()
    }
}
