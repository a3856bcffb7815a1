// Stand-in for cn.qqtheme.framework (AndroidPicker) entity County: a named county of a City.
package cn.qqtheme.framework.entity;

public class County {

    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
