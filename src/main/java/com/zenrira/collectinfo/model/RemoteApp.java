/*
 * Describes an app offered from a remote list: sub-app id, name, version string, introduction,
 * owning unit name, update time, icon and package files, package name, login API, start sign and a
 * desktop flag. Most accessors pass values straight through. The exceptions are isThirdApp, which
 * works its answer out from the package name, and equals and hashCode, which use only appName. Two
 * instances with the same name but different packages or versions are therefore equal and hash
 * alike. A HashSet or HashMap keyed on them keeps just one.
 */
package com.zenrira.collectinfo.model;

import android.text.TextUtils;

import java.util.Objects;

public class RemoteApp extends BaseBean {


    private String subAppId;
    /**
     * APP名称
     */
    private String appName;
    /**
     * 版本号
     */
    private String versionCode;
    /**
     * APP介绍
     */
    private String appIntroduction;
    /**
     * 所属单位名称
     */
    private String corporateName;
    /**
     * 更新时间
     */
    private long updateDate;

    /**
     * 应用图标
     */
    private CommonMediaFile imageFile;

    /**
     * 应用包
     */
    private CommonMediaFile apkFile;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 登陆接口
     */
    private String loginApi;
    /**
     * 启动标识
     */
    private String startSign;

    /**
     * 是否在桌面展示
     */
    private boolean onDesktop;
    /**
     * 是否是第三方应用
     */
    private boolean thirdApp;

    public String getSubAppId() {
        return subAppId;
    }

    public void setSubAppId(String subAppId) {
        this.subAppId = subAppId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppIntroduction() {
        return appIntroduction;
    }

    public void setAppIntroduction(String appIntroduction) {
        this.appIntroduction = appIntroduction;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public CommonMediaFile getImageFile() {
        return imageFile;
    }

    public void setImageFile(CommonMediaFile imageFile) {
        this.imageFile = imageFile;
    }

    public CommonMediaFile getApkFile() {
        return apkFile;
    }

    public void setApkFile(CommonMediaFile apkFile) {
        this.apkFile = apkFile;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLoginApi() {
        return loginApi;
    }

    public void setLoginApi(String loginApi) {
        this.loginApi = loginApi;
    }

    public String getStartSign() {
        return startSign;
    }

    public void setStartSign(String startSign) {
        this.startSign = startSign;
    }

    public boolean isOnDesktop() {
        return onDesktop;
    }

    public void setOnDesktop(boolean onDesktop) {
        this.onDesktop = onDesktop;
    }

    /**
     * The result comes from packageName, not the thirdApp field. A null or empty name gives false,
     * "com.zenrira.local" gives false, and any other name gives true.
     */
    public boolean isThirdApp() {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // The isEmpty test above has already turned away null. Calling equals on the constant
        // keeps this line null-proof on its own as well.
        return !"com.zenrira.local".equals(packageName);
    }

    public void setThirdApp(boolean thirdApp) {
        this.thirdApp = thirdApp;
    }

    /**
     * Two apps are equal when their appName values are equal, and a null name matches a null name.
     * The getClass test means a subclass instance never equals a plain RemoteApp.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o == null || getClass() != o.getClass())
            return false;
        // The cast cannot fail here, because the class check above has already returned false for
        // any other type.
        RemoteApp thatApp = (RemoteApp) o;
        return Objects.equals(appName, thatApp.appName);
    }

    /**
     * Hashes appName alone, so apps that are equal share a hash code, as equals requires. A null
     * name hashes to 31, the value Objects.hash gives for a single null.
     */
    @Override
    public int hashCode() {
        return Objects.hash(appName);
    }
}
