/*
 * Holds one review message as a pass flag plus a result text and a message text, all set through
 * plain setters.
 */
package com.zenrira.collectinfo.model;

/**
 * 审核消息
 */
public class NoticeInfo extends BaseBean {
    /** 审核是否通过 */
    private boolean auditorsStatus;
    /** 审核结果 (失败原因) */
    private String auditorsRestult;
    /** 消息内容 */
    private String comments;

    public boolean isAuditorsStatus() {
        return auditorsStatus;
    }

    /**
     * A message built without calling this reads as failed, since a boolean field starts as false.
     */
    public void setAuditorsStatus(boolean auditorsStatus) {
        this.auditorsStatus = auditorsStatus;
    }

    public String getAuditorsRestult() {
        return auditorsRestult;
    }

    public void setAuditorsRestult(String auditorsRestult) {
        this.auditorsRestult = auditorsRestult;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
