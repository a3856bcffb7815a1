/*
 * Describes one column of a server data table: the key for its value in each row, the label, the
 * control kind, the enum code type, the order, the length and three flags. The numbers and flags
 * are primitives, so an absent value reads as 0 or false.
 */
package com.zenrira.collectinfo.model;

/**
 * 数据表的列配置
 */
public class ColumnInfo extends BaseBean {
    /** 字段名 (数据行的键) */
    private String fieldName;
    /** 列显示名 */
    private String columnName;
    /** 控件类型 01..10 */
    private String ctrlElementType;
    /** 枚举类型 (下拉框的 codeType) */
    private String columnRange;
    /** 列顺序 */
    private int columnNo;
    /** 字段长度 */
    private int fieldLength;
    /** 是否必填 */
    private boolean required;
    /** 是否在表单中显示 */
    private boolean isShow;
    /** 是否在列表中显示 */
    private boolean pageShow;

    /**
     * The key under which each Map row in CommonResponse holds this column's value.
     */
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Held as a string code, not a number, so compare it with equals.
     */
    public String getCtrlElementType() {
        return ctrlElementType;
    }

    public void setCtrlElementType(String ctrlElementType) {
        this.ctrlElementType = ctrlElementType;
    }

    public String getColumnRange() {
        return columnRange;
    }

    public void setColumnRange(String columnRange) {
        this.columnRange = columnRange;
    }

    public int getColumnNo() {
        return columnNo;
    }

    public void setColumnNo(int columnNo) {
        this.columnNo = columnNo;
    }

    public int getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(int fieldLength) {
        this.fieldLength = fieldLength;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * The doubled prefix keeps isShow as the JavaBeans property name; a getter named isShow()
     * would turn the property into show.
     */
    public boolean isIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isPageShow() {
        return pageShow;
    }

    public void setPageShow(boolean pageShow) {
        this.pageShow = pageShow;
    }
}
