package com.dw.edu.maths.baselibrary.utils.provinces;

import java.io.Serializable;

/**
 * One province of the bundled province list (ProvinceUtils): its id and name.
 */
public class Province implements Serializable {
    public static final long serialVersionUID = 1L;

    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
