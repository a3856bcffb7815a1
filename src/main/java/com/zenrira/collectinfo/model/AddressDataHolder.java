package com.zenrira.collectinfo.model;

/**
 * This pairs the chosen province and city with their ColumnInfo. All three start null.
 */
public class AddressDataHolder extends BaseBean {
    private AreaInfo province;
    private AreaInfo city;
    private ColumnInfo columnInfo;

    public AreaInfo getProvince() {
        return province;
    }

    public void setProvince(AreaInfo province) {
        this.province = province;
    }

    public AreaInfo getCity() {
        return city;
    }

    public void setCity(AreaInfo city) {
        this.city = city;
    }

    public ColumnInfo getColumnInfo() {
        return columnInfo;
    }

    public void setColumnInfo(ColumnInfo columnInfo) {
        this.columnInfo = columnInfo;
    }
}
