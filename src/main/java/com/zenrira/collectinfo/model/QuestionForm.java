/*
 * Holds a form's title and id with one page of its questions; T is handed on to PagingSearch, so
 * the caller chooses the question type, and elementPage is null until set.
 */
package com.zenrira.collectinfo.model;

/**
 * 检查表单: 标题, 表单ID, 分页的题目
 */
public class QuestionForm<T> extends BaseBean {
    /** 表单标题 */
    private String title;
    /** 表单ID */
    private String formId;
    /** 分页的题目 */
    private PagingSearch<T> elementPage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public PagingSearch<T> getElementPage() {
        return elementPage;
    }

    public void setElementPage(PagingSearch<T> elementPage) {
        this.elementPage = elementPage;
    }
}
