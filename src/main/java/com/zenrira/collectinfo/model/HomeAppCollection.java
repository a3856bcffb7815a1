/*
 * Pairs the home screen's app list with the app version code recorded when it was saved.
 */
package com.zenrira.collectinfo.model;

import java.util.ArrayList;

/**
 * 首页桌面上的应用 (本地保存)
 */
public class HomeAppCollection extends BaseBean {
    /** 桌面应用, 最后一个是"添加"入口 */
    private ArrayList<RemoteApp> appList = new ArrayList<>();
    /** 保存时的本应用版本号 */
    private int appVersionCode;

    /**
     * Keeps the empty list from the field initialiser, so getAppList returns a list, not null,
     * until another value is set.
     */
    public HomeAppCollection() {
    }

    public HomeAppCollection(ArrayList<RemoteApp> appList) {
        this.appList = appList;
    }

    public ArrayList<RemoteApp> getAppList() {
        return appList;
    }

    public void setAppList(ArrayList<RemoteApp> appList) {
        this.appList = appList;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }
}
