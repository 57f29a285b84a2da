/*
 * Groups ModuleItemInfo entries under a module id and name. It has the same shape as CategoryInfo
 * and SectionInfo but uses its own item type.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ModuleInfo implements Serializable {
    private String moduleId;
    private String moduleName;
    /**
     * Null until setItems is called; getItems returns the stored list itself, not a copy.
     */
    private ArrayList<ModuleItemInfo> items;

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(final String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(final String moduleName) {
        this.moduleName = moduleName;
    }

    public ArrayList<ModuleItemInfo> getItems() {
        return items;
    }

    public void setItems(final ArrayList<ModuleItemInfo> items) {
        this.items = items;
    }
}
