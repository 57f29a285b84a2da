/*
 * Bundles an int icon background value, a text label and a Class reference. All three are given
 * together in the only constructor and can be changed through the setters.
 */
package com.js.student.platform.api.entity;

public class PopMoreInfo {
    private int iconBg;
    private String text;
    /**
     * Any class can be stored, because the wildcard type sets no bound. Nothing here instantiates
     * or starts it.
     */
    private Class<?> cls;

    public PopMoreInfo(final int iconBg, final String text, final Class<?> cls) {
        this.iconBg = iconBg;
        this.text = text;
        this.cls = cls;
    }

    public int getIconBg() {
        return iconBg;
    }

    public void setIconBg(final int iconBg) {
        this.iconBg = iconBg;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public Class<?> getCls() {
        return cls;
    }

    public void setCls(final Class<?> cls) {
        this.cls = cls;
    }

    @Override
    public String toString() {
        return "PopMoreInfo{"
                + "mIntIconBg="
                + iconBg
                + ", mStrText='"
                + text
                + '\''
                + ", cls="
                + cls
                + '}';
    }
}
