/*
 * Pairs one banner picture, held as a CommonMediaFile, with the address to open on a tap; both are
 * plain fields, null until set.
 */
package com.zenrira.collectinfo.model;

/**
 * 首页轮播图
 */
public class HomeBannerItem extends BaseBean {
    /** 图片 */
    private CommonMediaFile bannerFile;
    /** 点击跳转地址 */
    private String jumpUrl;

    public CommonMediaFile getBannerFile() {
        return bannerFile;
    }

    public void setBannerFile(CommonMediaFile bannerFile) {
        this.bannerFile = bannerFile;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
