/*
 * Serializable payload for a text layer: a font name, an integer size, the text content and a
 * TextProperties style object, each with a plain getter and setter.
 */
package com.dw.edu.maths.dto.img;

import java.io.Serializable;

/**
 * 图层文本数据
 */
public class TextLayerData implements Serializable {
    public static final long serialVersionUID = 8117978448403069200L;
    public String font;
    public Integer size;
    public String content;

    /**
     * Set independently of font and size; nothing here keeps textProperties consistent with those
     * two fields, so code that reads both has to decide which one takes precedence.
     */
    public TextProperties textProperties;

    public void setFont(String font) {
        this.font = font;
    }
    public String getFont() {
        return this.font;
    }
    public void setSize(Integer size) {
        this.size = size;
    }
    public Integer getSize() {
        return this.size;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getContent() {
        return this.content;
    }

    public TextProperties getTextProperties() {
        return textProperties;
    }

    public void setTextProperties(TextProperties textProperties) {
        this.textProperties = textProperties;
    }
}
