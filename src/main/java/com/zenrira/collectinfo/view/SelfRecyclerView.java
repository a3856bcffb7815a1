/*
 * Keeps a RecyclerView and a separate empty-state view in opposite visibility, driven by the
 * adapter's item count. setAdapter moves one shared data observer from the old adapter to the new
 * one. The observer, setAdapter and setEmptyView all end in checkIfEmpty, so the two setters may
 * be called in either order.
 */
package com.zenrira.collectinfo.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SelfRecyclerView extends RecyclerView{
    /**
     * Only full changes, inserts and removals re-check emptiness; item updates and moves leave the
     * count unchanged.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };




    private View emptyView;

    /**
     * Does nothing until both an empty view and an adapter exist; with a count of 0 the empty view
     * shows and this list is GONE, with 3 items the reverse.
     */
    private void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }
    public SelfRecyclerView(Context context) {
        super(context);
    }
    public SelfRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SelfRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops the old adapter from toggling visibility after it has been
        // replaced.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }
}
