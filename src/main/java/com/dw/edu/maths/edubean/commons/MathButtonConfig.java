/*
 * Holds the ordered list of menu buttons. The getter returns the list itself, so changes made
 * through it alter this config.
 */
package com.dw.edu.maths.edubean.commons;

import java.io.Serializable;
import java.util.List;

public class MathButtonConfig implements Serializable {
    public static final long serialVersionUID = 1L;

    public List<MathButton> buttons;

    public List<MathButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<MathButton> buttons) {
        this.buttons = buttons;
    }
}
