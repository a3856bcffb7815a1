/*
 * Pairs a local and a sub police station with the ColumnInfo they belong to; each of the three
 * references is stored and returned as given and stays null until set.
 */
package com.zenrira.collectinfo.model;

public class StationDataHolder {
    private PoliceStation localPoliceStation;
    private PoliceStation subPoliceStation;
    private ColumnInfo columnInfo;

    public PoliceStation getSubPoliceStation() {
        return subPoliceStation;
    }

    public void setSubPoliceStation(PoliceStation subPoliceStation) {
        this.subPoliceStation = subPoliceStation;
    }

    public PoliceStation getLocalPoliceStation() {
        return localPoliceStation;
    }

    public void setLocalPoliceStation(PoliceStation localPoliceStation) {
        this.localPoliceStation = localPoliceStation;
    }

    public ColumnInfo getColumnInfo() {
        return columnInfo;
    }

    public void setColumnInfo(ColumnInfo columnInfo) {
        this.columnInfo = columnInfo;
    }
}
