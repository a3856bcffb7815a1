/*
 * A mutable id-and-path pair with plain accessors; nothing is checked, so either field stays null
 * until set. LoginAccount holds one as its avatar.
 */
package com.zenrira.collectinfo.model;

/**
 * 上传/查询得到的文件信息
 */
public class FileInfo extends BaseBean {
    private String id;
    /** 文件访问路径 */
    private String filePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
