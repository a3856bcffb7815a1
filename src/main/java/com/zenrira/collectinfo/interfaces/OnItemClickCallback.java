/*
 * Callback with the position of the tapped row.
 */
package com.zenrira.collectinfo.interfaces;

/**
 * 列表条目点击
 */
public interface OnItemClickCallback {
    void onItemClick(int position);
}
