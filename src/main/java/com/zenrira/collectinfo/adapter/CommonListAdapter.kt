/*
 * Renders a RecyclerView of records, each a Map keyed by field name, as label/value rows built
 * from column descriptions. Each view holder inflates one child row per column whose isPageShow is
 * true and tags it with that column's field name. onBindViewHolder walks those children, finds
 * each column by its tag and hands the row, the column and the record to refreshDisplay, which
 * formats the value by ctrlElementType. The click, long-click and picture-click callbacks and the
 * enum lookup map are set from outside after construction, and setEnumTypeMap rebinds every row.
 */
package com.zenrira.collectinfo.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenrira.collectinfo.R
import com.zenrira.collectinfo.interfaces.OnDeleteItemClickListener
import com.zenrira.collectinfo.interfaces.OnItemClickCallback
import com.zenrira.collectinfo.interfaces.OnPictureClickCallback
import com.zenrira.collectinfo.model.ColumnInfo
import com.zenrira.collectinfo.model.CommonEnum
import com.zenrira.collectinfo.util.DateUtil
import com.zenrira.collectinfo.view.CustomListView

/**
 * columnList is read only when holders are created, so every row shows the same set of columns;
 * each item of type T is cast to Map in onBindViewHolder.
 */
class CommonListAdapter<T>(private var columnList: List<ColumnInfo>, private var dataList: List<T>) : RecyclerView.Adapter<CommonListAdapter.MyViewHolder>() {

    private var onItemClickCallback: OnItemClickCallback? = null
    private var onPictureNameClickCallback: OnPictureClickCallback? = null
    private var onDeleteClickListener: OnDeleteItemClickListener? = null
    /**
     * Maps a field name to the enum entries used to turn a stored code into a label for
     * ctrlElementType "07" columns; it stays empty until setEnumTypeMap is called.
     */
    private var enumTypeMap: MutableMap<String, List<CommonEnum>> = mutableMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_common_list_item, parent, false)
        return MyViewHolder(view, columnList)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        // The top margin shows only above the first row and the divider is hidden only under the
        // last; both are set on every bind because holders are reused.
        viewHolder.firstMargin?.visibility = if (position == 0) View.VISIBLE else View.GONE
        viewHolder.bottomLine?.visibility = if (position == dataList.size - 1) View.GONE else View.VISIBLE
        viewHolder.ivAvatar?.visibility = View.GONE
        // Every item must be a Map, or this cast throws ClassCastException.
        val map = dataList[position] as Map<*, *>
        val size = viewHolder.llContainer?.childCount
        // The children were added in the holder's init, one per shown column, each tagged with its
        // field name; the !! throws if the layout has no ll_container.
        for (i in 0 until size!!) {
            val linearLayout = viewHolder.llContainer?.getChildAt(i) as LinearLayout
            val tag = linearLayout.tag as String
            val info = viewHolder.columnMap[tag]
            refreshDisplay(linearLayout, info, map)
        }
        viewHolder.itemView.setOnClickListener {
            onItemClickCallback?.onItemClick(position)
        }
        // Returning true marks the long press as handled.
        viewHolder.itemView.setOnLongClickListener {
            onDeleteClickListener?.onDeleteClick(position)
            true
        }
    }

    private fun refreshDisplay(linearLayout: LinearLayout, columnInfo: ColumnInfo?, dataMap: Map<*, *>) {
        // The child layout must hold the label TextView at index 0 and the picture list at index
        // 1.
        val textView = linearLayout.getChildAt(0) as TextView
        val listView = linearLayout.getChildAt(1) as CustomListView
        var columnName = columnInfo?.columnName
        var realValue = dataMap[columnInfo?.fieldName]
        // A missing or null field is shown as empty text rather than the word null.
        if (realValue == null) {
            realValue = ""
        }
        // A null columnInfo falls into the else branch and prints null as the label.
        when (columnInfo?.ctrlElementType) {
            // yes/no flag
            "03" -> {
                textView.text = String.format("%s: %s", columnName, if ("1" == realValue) "是" else "否")
            }
            // date-time value
            "06" -> {
                var tempValue = realValue.toString()
                // Only values that contain a T and have more than 18 characters go through
                // DateUtil; shorter values are shown as stored.
                if (tempValue.contains("T") && tempValue.length > 18) {
                    tempValue = DateUtil.getDisplayDateTime(tempValue)
                }
                textView.text = String.format("%s: %s", columnName, tempValue)
            }
            // enum code, shown by its enum entry
            "07" -> {
                // A column named Foo代码 is labelled Foo.
                if (columnName != null && columnName.endsWith("代码")) {
                    columnName = columnName.substring(0, columnName.lastIndexOf("代码"))
                }
                if (enumTypeMap[columnInfo.fieldName] == null) {
                    textView.text = String.format("%s: %s", columnName, realValue)
                } else {
                    var enumName = ""
                    // Compares codeId with the raw value; if several entries match, the last one
                    // wins, and no match leaves the value empty after the label.
                    enumTypeMap[columnInfo.fieldName]?.forEach {
                        if (it.codeId == realValue) {
                            enumName = it.toString()
                        }
                    }
                    textView.text = String.format("%s: %s", columnName, enumName)
                }
            }
            // comma-separated picture names
            "08" -> {
                // IDs is stripped before ID, so both PhotoIDs and PhotoID are labelled Photo.
                if (columnName != null && columnName.endsWith("IDs")) {
                    columnName = columnName.substring(0, columnName.lastIndexOf("IDs"))
                }
                if (columnName != null && columnName.endsWith("ID")) {
                    columnName = columnName.substring(0, columnName.lastIndexOf("ID"))
                }
                textView.text = String.format("%s:", columnName)
                if (realValue != "") {
                    // Empty pieces are dropped, so a,,b gives two pictures, and the click position
                    // below indexes this filtered list.
                    val list = realValue.toString().split(",").filter { it != "" }
                    listView.adapter = ImageAdapter(list, linearLayout.context)
                    listView.setOnItemClickListener { _, _, position, _ ->
                        if (onPictureNameClickCallback != null) {
                            onPictureNameClickCallback?.onPictureClick(list[position])
                        }
                    }
                } else {
                    // A recycled row may still hold the pictures of the row it showed before.
                    listView.adapter = null
                    listView.onItemClickListener = null
                }
            }
            else -> {
                textView.text = String.format("%s: %s", columnName, realValue)
            }
        }


    }

    /**
     * Builds the per-column child rows once per holder, so binding only has to fill them.
     */
    class MyViewHolder(itemView: View, columnList: List<ColumnInfo>) : RecyclerView.ViewHolder(itemView) {
        var ivAvatar: ImageView? = null //头像
        var bottomLine: View? = null //底部横线
        var firstMargin: View? = null //顶部边缘
        var columnMap: MutableMap<String, ColumnInfo> = mutableMapOf()
        var llContainer: LinearLayout? = null

        init {
            ivAvatar = itemView.findViewById(R.id.iv_avatar)
            bottomLine = itemView.findViewById(R.id.ll_bottom_line)
            firstMargin = itemView.findViewById(R.id.v_first_margin)
            llContainer = itemView.findViewById(R.id.ll_container)
            columnList.forEach {
                if (it.isPageShow) {
                    val childItem = View.inflate(itemView.context, R.layout.view_common_list_item_child, null) as LinearLayout
                    childItem.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    childItem.tag = it.fieldName
                    // If two shown columns share a field name, the later ColumnInfo replaces the
                    // earlier one here, and both children then show that column.
                    columnMap[it.fieldName] = it
                    llContainer?.addView(childItem)
                }
            }
        }
    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback?) {
        this.onItemClickCallback = onItemClickCallback
    }

    fun setOnPictureNameClickCallback(onPictureClickCallback: OnPictureClickCallback?) {
        this.onPictureNameClickCallback = onPictureClickCallback
    }


    fun setOnDeleteClickListener(onDeleteClickListener: OnDeleteItemClickListener?) {
        this.onDeleteClickListener = onDeleteClickListener
    }

    /**
     * Replaces the map rather than merging into it, then rebinds all rows so enum codes show as
     * labels.
     */
    fun setEnumTypeMap(enumTypeMap: MutableMap<String, List<CommonEnum>>) {
        this.enumTypeMap = enumTypeMap
        notifyDataSetChanged()
    }
}
