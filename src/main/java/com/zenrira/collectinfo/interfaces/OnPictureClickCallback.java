/*
 * Callback with the file id of the tapped picture, not its position.
 */
package com.zenrira.collectinfo.interfaces;

/**
 * 图片(文件ID)点击
 */
public interface OnPictureClickCallback {
    void onPictureClick(String fileNo);
}
