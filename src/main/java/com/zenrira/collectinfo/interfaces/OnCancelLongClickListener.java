/*
 * Consumes every long press by returning true, so the view's own long-press handling never starts.
 */
package com.zenrira.collectinfo.interfaces;

import android.view.View;

/**
 * 屏蔽长按 (WebView 的长按菜单)
 */
public class OnCancelLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
