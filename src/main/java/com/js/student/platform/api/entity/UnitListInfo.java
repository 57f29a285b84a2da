/*
 * Describes one unit as three Strings, an id, a name and an image address, filled only through
 * setters. It is not Serializable, so it cannot be passed where a Serializable is required.
 */
package com.js.student.platform.api.entity;

/*
 *   用户加载unit列表的实体*/

public class UnitListInfo {
    // unit 的id
    private String unitId;
    // unit 的名字
    private String unitName;
    // unit 的图片地址
    private String unitImg;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(final String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(final String unitName) {
        this.unitName = unitName;
    }

    public String getUnitImg() {
        return unitImg;
    }

    public void setUnitImg(final String unitImg) {
        this.unitImg = unitImg;
    }

    @Override
    public String toString() {
        // Prints all three fields with fixed m-prefixed labels; unset fields appear as null.
        return "UnitListInfo{"
                + "mStrUnitId='"
                + unitId
                + '\''
                + ", mStrUnitName='"
                + unitName
                + '\''
                + ", mStrUnitImg='"
                + unitImg
                + '\''
                + '}';
    }
}
