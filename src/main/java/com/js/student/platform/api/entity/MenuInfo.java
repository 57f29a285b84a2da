/*
 * A serializable menu entry with an id, a display name and a further id string (menuStarId), each
 * kept as a String behind a plain getter and setter.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class MenuInfo implements Serializable {

    /**
     * 菜单编号
     */
    private String menuId;

    /**
     * 菜单名称
     */
    private String menuName;

    /**
     * Has no constructor argument or validation; it stays null until setMenuStarId is called.
     */
    private String menuStarId;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(final String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(final String menuName) {
        this.menuName = menuName;
    }

    public String getMenuStarId() {
        return menuStarId;
    }

    public void setMenuStarId(final String menuStarId) {
        this.menuStarId = menuStarId;
    }

    @Override
    public String toString() {
        // The labels ("mStrId", "mStrName", "mStrStarId") do not match the field names, which
        // matters when searching logs.
        return "MenuInfo{" +
                "mStrId='" + menuId + '\'' +
                ", mStrName='" + menuName + '\'' +
                ", mStrStarId='" + menuStarId + '\'' +
                '}';
    }
}
