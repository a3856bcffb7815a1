/*
 * Holds one inspection record as a plain data bean: string ids for the record, the place and the
 * form answer, a unit name, integer codes for inspection mode, inspection type, rectification
 * order status and result, and long values for check time, time and expiry. Each getter returns
 * the field as stored and each setter assigns it with no checks or conversion. The int, long and
 * boolean fields therefore read 0 or false, and the strings null, until something sets them.
 */
package com.zenrira.collectinfo.model;

/**
 * 检查记录
 */
public class InspectRecord extends BaseBean {


    /** id */
    private String id;
    /** 场所ID */
    private String placeId;
    /** 场所名称 */
    private String unitName;
    /** 表单答案ID */
    private String formAnswerId;
    /** 检查方式 */
    private int inspectionMode;
    /** 检查类型 */
    private int inspectionType;
    /** 检查时间 */
    private long checkTime;
    /** 是否下发整改单 */
    private boolean isRecOrderIssued;
    /** 整改单状态 */
    private int recOrderStatus;
    /** 记录表单作答数据*/
    private long time;

    /**
     * 二维码过期时间
     */
    private long expireDate;


    /** 0内容依旧有问题 1内容依旧有问题且发现新的问题 1内容没有问题*/
    private int insResult;

    /**
     * 表单数据
     */
    private String formAnsId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getFormAnswerId() {
        return formAnswerId;
    }

    public void setFormAnswerId(String formAnswerId) {
        this.formAnswerId = formAnswerId;
    }

    public int getInspectionMode() {
        return inspectionMode;
    }

    public void setInspectionMode(int inspectionMode) {
        this.inspectionMode = inspectionMode;
    }

    public int getInspectionType() {
        return inspectionType;
    }

    public void setInspectionType(int inspectionType) {
        this.inspectionType = inspectionType;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    /**
     * The boolean field keeps its is prefix in the accessor names, giving isIsRecOrderIssued and
     * setIsRecOrderIssued; anything that finds properties by name must use these exact spellings.
     */
    public boolean isIsRecOrderIssued() {
        return isRecOrderIssued;
    }

    public void setIsRecOrderIssued(boolean isRecOrderIssued) {
        this.isRecOrderIssued = isRecOrderIssued;
    }

    public int getRecOrderStatus() {
        return recOrderStatus;
    }

    public void setRecOrderStatus(int recOrderStatus) {
        this.recOrderStatus = recOrderStatus;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * insResult comes back as the raw int code; nothing here maps it to a meaning or limits its
     * range.
     */
    public int getInsResult() {
        return insResult;
    }

    public void setInsResult(int insResult) {
        this.insResult = insResult;
    }

    /**
     * formAnsId is a separate field from formAnswerId, and setting one leaves the other unchanged.
     */
    public String getFormAnsId() {
        return formAnsId;
    }

    public void setFormAnsId(String formAnsId) {
        this.formAnsId = formAnsId;
    }
}
