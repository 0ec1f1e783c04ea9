/*
 * Describes one node of a region hierarchy: its id, the id it hangs under in supperId, a display
 * title and a level number. A flat list of these can be grouped into a tree by matching each
 * supperId to another item's id.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;

/**
 * One province, city or district; supperId 0 marks a province.
 */
public class AreaItem implements Serializable {
    private Integer id;
    private Integer supperId;
    private String title;
    /**
     * Integer wrapper, so it is null when the value is absent.
     */
    private Integer level;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSupperId() {
        return supperId;
    }

    public void setSupperId(Integer supperId) {
        this.supperId = supperId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
