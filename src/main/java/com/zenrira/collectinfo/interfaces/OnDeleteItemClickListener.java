/*
 * Callback that takes the adapter position of the row whose delete button was tapped.
 */
package com.zenrira.collectinfo.interfaces;

/**
 * 列表条目删除按钮点击
 */
public interface OnDeleteItemClickListener {
    void onDeleteClick(int position);
}
