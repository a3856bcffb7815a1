/*
 * Holds one announcement's title, its update time as ready-made display text, and the page
 * address; the time is stored as received and not parsed here.
 */
package com.zenrira.collectinfo.model;

/**
 * 公告
 */
public class PublicNotice extends BaseBean {
    private String title;
    /** 更新时间 (显示文本) */
    private String updateTime;
    /** 公告页面地址 */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
