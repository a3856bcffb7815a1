/*
 * Collects one submission of a check form: ids and type codes for the form and the place it
 * concerns, plus the answered questions in elements. All fields are set through plain setters with
 * no checks; the three int fields start at 0 and the rest at null, so a caller fills them before
 * the body is sent.
 */
package com.zenrira.collectinfo.model;

import java.util.List;

/**
 * 提交检查表单的请求体
 */
public class FormRequestBody extends BaseBean {
    /** 控制类型 */
    private int controlType;
    /** 表单ID */
    private String formId;
    /** 表单类型 */
    private int formType;
    /** 场所ID */
    private String placeId;
    /** 场所类型 */
    private String placeType;
    /** 场所配置类型 */
    private String placeConfigType;
    /** 作答的题目 */
    private List<Question> elements;

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public String getPlaceConfigType() {
        return placeConfigType;
    }

    public void setPlaceConfigType(String placeConfigType) {
        this.placeConfigType = placeConfigType;
    }

    public List<Question> getElements() {
        return elements;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear in
     * this body.
     */
    public void setElements(List<Question> elements) {
        this.elements = elements;
    }
}
