package com.zenrira.collectinfo.model;

import java.util.Objects;

/**
 * 省/市
 */
public class AreaInfo extends BaseBean {
    /** 行政区划代码 */
    private String adCode;
    /** 上级行政区划代码 */
    private String parentAdCode;
    /** 名称 */
    private String name;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getParentAdCode() {
        return parentAdCode;
    }

    public void setParentAdCode(String parentAdCode) {
        this.parentAdCode = parentAdCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Identity is adCode: a probe holding only the code finds the area in a list. */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o == null || getClass() != o.getClass())
            return false;
        return Objects.equals(adCode, ((AreaInfo) o).adCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adCode);
    }

    /** Spinners show an area through toString. */
    @Override
    public String toString() {
        return name;
    }
}
