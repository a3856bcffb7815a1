/*
 * Serializable bean for one district and its police stations; both types show their name in
 * spinners through toString.
 */
package com.zenrira.collectinfo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 辖区及其下的派出所
 */
public class AreaPart extends BaseBean {
    /** 辖区名称 */
    private String areaName;
    /** 辖区内的派出所 */
    private List<PoliceStationBean> policeStation = new ArrayList<>();

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * Starts as an empty list, so a bean whose stations were never set returns an empty list, not
     * null.
     */
    public List<PoliceStationBean> getPoliceStation() {
        return policeStation;
    }

    /**
     * Keeps the given list itself and accepts null, which undoes the empty default.
     */
    public void setPoliceStation(List<PoliceStationBean> policeStation) {
        this.policeStation = policeStation;
    }

    /** Spinners show an area through toString. */
    @Override
    public String toString() {
        return areaName;
    }

    /**
     * 派出所
     */
    public static class PoliceStationBean extends BaseBean {
        private String id;
        /** 名称 */
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** Spinners show a station through toString. */
        @Override
        public String toString() {
            // Returns null while the name is unset.
            return name;
        }
    }
}
