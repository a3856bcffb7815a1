/*
 * Holds one page of results of type T: records has only this page's items while total counts items
 * over all pages, so total may exceed the size of records.
 */
package com.zenrira.collectinfo.model;

import java.util.List;

/**
 * 分页查询结果
 */
public class PagingSearch<T> extends BaseBean {
    /** 当前页数据 */
    private List<T> records;
    /** 总条数 */
    private int total;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
