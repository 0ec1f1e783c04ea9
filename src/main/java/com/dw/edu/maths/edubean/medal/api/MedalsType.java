package com.dw.edu.maths.edubean.medal.api;

import java.io.Serializable;
import java.util.List;

/**
 * A medal type of the client config: its name and its medals.
 */
public class MedalsType implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * 类型名
     */
    public String typeName;

    /**
     * 该类型的勋章
     */
    public List<Medal> medals;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<Medal> getMedals() {
        return medals;
    }

    public void setMedals(List<Medal> medals) {
        this.medals = medals;
    }
}
