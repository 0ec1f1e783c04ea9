/*
 * Description of a menu button that holds only an icon string; MathButtonConfig keeps a list of
 * these.
 */
package com.dw.edu.maths.edubean.commons;

import java.io.Serializable;

/**
 * 我的页菜单按钮
 */
public class MathButton implements Serializable {
    public static final long serialVersionUID = 1L;

    public String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
