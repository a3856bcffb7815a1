package com.zenrira.collectinfo.model;

import java.util.Objects;

/**
 * 派出所/分局
 */
public class PoliceStation extends BaseBean {
    private String id;
    /** 上级单位ID */
    private String parentPid;
    /** 名称 */
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentPid() {
        return parentPid;
    }

    public void setParentPid(String parentPid) {
        this.parentPid = parentPid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Identity is the id: a probe holding only the id finds the station in a list. */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o == null || getClass() != o.getClass())
            return false;
        return Objects.equals(id, ((PoliceStation) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /** Spinners show a station through toString. */
    @Override
    public String toString() {
        return name;
    }
}
