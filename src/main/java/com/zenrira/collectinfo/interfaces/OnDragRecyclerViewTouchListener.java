/*
 * Watches a RecyclerView's touches without taking them: each event it is handed goes to a
 * GestureDetectorCompat. Single-tap-up and long-press find the child under the touch and pass its
 * ViewHolder to onItemClick or onLongClick.
 */
package com.zenrira.collectinfo.interfaces;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's children into onItemClick and onLongClick with
 * the child's ViewHolder. Both do nothing here; subclasses override what they need.
 */
public class OnDragRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnDragRecyclerViewTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder vh = findViewHolder(e);
                if (vh != null) {
                    onItemClick(vh);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder vh = findViewHolder(e);
                if (vh != null) {
                    onLongClick(vh);
                }
            }
        });
    }

    /**
     * Null when the touch lands on empty space, so neither hook fires there.
     */
    private RecyclerView.ViewHolder findViewHolder(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child == null ? null : recyclerView.getChildViewHolder(child);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false means it never intercepts, so the RecyclerView and its children keep
        // handling the gesture while the detector only watches it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Does nothing by default; override it to act on a tapped item.
     */
    public void onItemClick(RecyclerView.ViewHolder vh) {
    }

    /**
     * Does nothing by default; override it to act on a long-pressed item.
     */
    public void onLongClick(RecyclerView.ViewHolder vh) {
    }
}
