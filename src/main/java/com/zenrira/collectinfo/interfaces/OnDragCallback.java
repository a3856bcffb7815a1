/*
 * Takes adapter positions: CallbackWrap passes the source and target of each move, and the swiped
 * holder's position.
 */
package com.zenrira.collectinfo.interfaces;

/**
 * 拖动排序/滑动删除的回调
 */
public interface OnDragCallback {
    void onMove(int fromPosition, int toPosition);

    void onSwiped(int adapterPosition);
}
