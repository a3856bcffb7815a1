// Stand-in for the XUpdate library: why a version check, download or install failed (or found nothing newer).
package com.xuexiang.xupdate.entity;

public class UpdateError {

    public static final int CHECK_FAILED = 2000;
    public static final int CHECK_PARSE_FAILED = 2001;
    public static final int CHECK_NO_NEW_VERSION = 2002;
    public static final int CHECK_NO_ACTIVITY = 2003;
    public static final int DOWNLOAD_FAILED = 4000;
    public static final int INSTALL_FAILED = 5000;

    private final int code;
    private final String detail;

    public UpdateError(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    /** A short text for the user. */
    public String getDisplayMsg() {
        switch (code) {
            case CHECK_NO_NEW_VERSION:
                return "已经是最新版本了";
            case CHECK_PARSE_FAILED:
                return "版本信息解析失败";
            case CHECK_NO_ACTIVITY:
            case CHECK_FAILED:
                return "查询更新失败";
            case DOWNLOAD_FAILED:
                return "新版本下载失败";
            case INSTALL_FAILED:
                return "新版本安装失败";
            default:
                return "版本更新出错";
        }
    }

    /** The display text with the cause, for logs. */
    public String getDetailMsg() {
        return detail == null ? getDisplayMsg() : getDisplayMsg() + " [" + code + "]: " + detail;
    }
}
