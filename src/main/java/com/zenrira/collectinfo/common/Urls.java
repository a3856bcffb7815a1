/*
 * Holds the backend host:port values and builds the API and file-server base URLs from them. When
 * the JVM system property collectinfo.server is set, getAddress returns it instead of the host it
 * is given, so it overrides both the API host and the file host.
 */
package com.zenrira.collectinfo.common;

public class Urls {
    /**
     * 线上
     */
    private static final String PRO = "203.0.113.20:8340";

    /**
     * 开发环境
     */
    private static final String DEV = "203.0.113.10:8340";

    /**
     * 测试环境
     */
    private static final String TEST = "203.0.113.30:8632";

    /**
     * 服务器地址,测试版或者发布版
     */
    private static final String SERVER_ADDRESS = getAddress(PRO);

    /**
     * 开发环境下文件服务器
     */
    private static final String FILE_DEV = "203.0.113.10:8344";

    /**
     * 测试环境下文件服务器
     */
    private static final String FILE_TEST = "203.0.113.30:8644";

    /**
     * 线上环境下文件服务器
     */
    private static final String FILE_PRO = "203.0.113.20:8344";


    public static boolean isPro() {
        return true;
    }

    /**
     * 版本检查
     */
    public static String CHECK_VERSION_UPDATE = getServerAddress() + "sys/app/version/latest";

    /**
     * 整改单页面
     */
    @Deprecated
    public static String RECTIFICATION_SHEET_URL =
            "http://" + getFileAddress() + "/dcms/files/sys/rectification_order/dcms/html/newsH5.html";

    /**
     * Reads SERVER_ADDRESS. CHECK_VERSION_UPDATE gets a real host only because SERVER_ADDRESS is
     * declared, and so initialized, above it; moved below, it would read null.
     */
    public static String getServerAddress() {
        return String.format("http://%s/api/", Urls.SERVER_ADDRESS);
    }

    /**
     * SERVER_ADDRESS is fixed when the class loads, but this method reads the property again on
     * every call.
     */
    public static String getFileAddress() {
        return getAddress(FILE_PRO);
    }

    /**
     * The system property collectinfo.server (host:port), when set, replaces the given address.
     */
    public static String getAddress(String address) {
        return System.getProperty("collectinfo.server", address);
    }
}
