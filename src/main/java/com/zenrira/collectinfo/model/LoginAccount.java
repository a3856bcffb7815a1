/*
 * Holds who is signed in: ids, role, name, unit, linked data code and avatar as plain fields set
 * without checks, with a toString for logs.
 */
package com.zenrira.collectinfo.model;

/**
 * 登录账号信息
 */
public class LoginAccount extends BaseBean {
    private String id;
    /** 角色类型 POLICEMAN / ENTERPRISE */
    private String roleType;
    /** 真实姓名 */
    private String trueName;
    /** 所属单位ID */
    private String companyPartyId;
    /** 单位类型 */
    private String companyType;
    /** 证件号码 */
    private String credentialsNumber;
    /** 关联的数据表编码 */
    private String relatedResCode;
    /** 头像 */
    private FileInfo fileObj;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoleType() {
        return roleType;
    }

    /**
     * roleType is stored as given; nothing here limits it to the two values named on the field.
     */
    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getCompanyPartyId() {
        return companyPartyId;
    }

    public void setCompanyPartyId(String companyPartyId) {
        this.companyPartyId = companyPartyId;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getCredentialsNumber() {
        return credentialsNumber;
    }

    public void setCredentialsNumber(String credentialsNumber) {
        this.credentialsNumber = credentialsNumber;
    }

    public String getRelatedResCode() {
        return relatedResCode;
    }

    public void setRelatedResCode(String relatedResCode) {
        this.relatedResCode = relatedResCode;
    }

    /**
     * Returns the stored FileInfo itself, so changes made through it reach this account.
     */
    public FileInfo getFileObj() {
        return fileObj;
    }

    public void setFileObj(FileInfo fileObj) {
        this.fileObj = fileObj;
    }

    /** Logged after login; the credentials number is left out. */
    @Override
    public String toString() {
        // Fields are joined as they stand, so a null one prints inside its quotes, as in
        // trueName='null'; the avatar is not printed either, and changing this text changes only
        // the log output.
        return "LoginAccount{id='" + id + "', roleType='" + roleType + "', trueName='" + trueName
                + "', companyPartyId='" + companyPartyId + "', companyType='" + companyType
                + "', relatedResCode='" + relatedResCode + "'}";
    }
}
