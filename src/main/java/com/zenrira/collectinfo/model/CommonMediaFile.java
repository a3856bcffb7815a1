package com.zenrira.collectinfo.model;

import java.util.Objects;

/**
 * 服务器上的媒体文件 (图片/视频/应用包)
 */
public class CommonMediaFile extends BaseBean {
    private String id;
    /** 文件访问路径 */
    private String filePath;
    /** 链接地址 */
    private String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Identity is the file id: a probe holding only the id finds the file in a list. */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o == null || getClass() != o.getClass())
            return false;
        return Objects.equals(id, ((CommonMediaFile) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
