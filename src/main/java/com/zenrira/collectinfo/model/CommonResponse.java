/*
 * Answer of the generic data-table calls: column configs, rows and a paged result, where each row
 * is a Map from a ColumnInfo field name to its value. Rows have two holders: dataList and
 * pageDataResult.rows.
 */
package com.zenrira.collectinfo.model;

import java.util.List;
import java.util.Map;

/**
 * 通用数据表响应: 列配置, 数据行, 分页结果
 */
public class CommonResponse extends BaseBean {
    /** 列配置 */
    private List<ColumnInfo> columnList;
    /** 数据行 */
    private List<Map<String, Object>> dataList;
    /** 分页数据 */
    private PageDataResult pageDataResult;

    public List<ColumnInfo> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<ColumnInfo> columnList) {
        this.columnList = columnList;
    }

    /**
     * Values are untyped Object, so callers must cast or convert them.
     */
    public List<Map<String, Object>> getDataList() {
        return dataList;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    public PageDataResult getPageDataResult() {
        return pageDataResult;
    }

    public void setPageDataResult(PageDataResult pageDataResult) {
        this.pageDataResult = pageDataResult;
    }

    /**
     * 分页结果
     */
    public static class PageDataResult extends BaseBean {
        /** 总条数 */
        private int total;
        /** 当前页数据 */
        private List<Map<String, Object>> rows;

        /**
         * Counts all matching rows, not just those in rows.
         */
        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<Map<String, Object>> getRows() {
            return rows;
        }

        public void setRows(List<Map<String, Object>> rows) {
            this.rows = rows;
        }
    }
}
