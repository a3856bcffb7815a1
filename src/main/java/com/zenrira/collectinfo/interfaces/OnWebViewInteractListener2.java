/*
 * Extends the page-to-app bridge with one callback that takes a color string and a dark-mode flag.
 */
package com.zenrira.collectinfo.interfaces;

/**
 * 网页与本地的交互, 另可由网页设置状态栏颜色
 */
public interface OnWebViewInteractListener2 extends OnWebViewInteractListener {
    void onStatusBarColorChanged(String color, boolean darkMode);
}
