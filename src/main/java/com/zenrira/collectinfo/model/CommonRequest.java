/*
 * One request body shape for the generic data-table calls: a table code, an optional one-field
 * filter, paging, ids to delete, rows to save and an audit flag. The constructors cover the bare,
 * filtered and filtered-plus-paged cases; everything else is set through setters.
 */
package com.zenrira.collectinfo.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 通用数据表请求体 (standard/data/*)
 */
public class CommonRequest extends BaseBean {
    /** 页码 */
    private int pageNo;
    /** 每页条数 */
    private int pageSize;
    /** 数据表编码 */
    private String resCode;
    /** 查询条件的字段名 */
    private String keyField;
    /** 查询条件的字段值 */
    private String keyValue;
    /** 要删除的记录ID */
    private List<String> ids;
    /** 要保存的数据行 */
    private List<JSONObject> dataList;
    /** 是否审核访问 */
    private boolean accessAudit;

    public CommonRequest() {
    }

    /**
     * pageNo and pageSize stay 0 here; use the five-argument constructor or the setters for
     * paging.
     */
    public CommonRequest(String resCode, String keyField, String keyValue) {
        this.resCode = resCode;
        this.keyField = keyField;
        this.keyValue = keyValue;
    }

    public CommonRequest(int pageNo, int pageSize, String resCode, String keyField, String keyValue) {
        // Sets the filter fields first, then adds paging; for example (1, 20, code, field, value)
        // asks for page 1 of 20 rows filtered on field = value.
        this(resCode, keyField, keyValue);
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    /**
     * Null until set; neither ids nor dataList is initialized.
     */
    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    /**
     * Rows as fastjson JSONObjects, keyed by column field names.
     */
    public List<JSONObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<JSONObject> dataList) {
        this.dataList = dataList;
    }

    /** Named get (not is) so that Kotlin sees the property accessAudit. */
    public boolean getAccessAudit() {
        return accessAudit;
    }

    public void setAccessAudit(boolean accessAudit) {
        this.accessAudit = accessAudit;
    }
}
