/*
 * Client configuration bundle: the relationship code table and a teacher url. Both are public
 * fields with accessors, and neither has a default, so each stays null until filled.
 */
package com.dw.edu.maths.edubean.commons;

import com.dw.edu.maths.edubean.baby.RelationshipCode;

import java.io.Serializable;
import java.util.List;

/**
 * 客户端配置
 */
public class MathClientConfig implements Serializable {
    public static final long serialVersionUID = 1L;

    public List<RelationshipCode> relationShipCodes;
    /**
     * Stored as a raw string; nothing here checks that it is a valid url.
     */
    public String teacherUrl;

    public List<RelationshipCode> getRelationShipCodes() {
        return relationShipCodes;
    }

    public void setRelationShipCodes(List<RelationshipCode> relationShipCodes) {
        this.relationShipCodes = relationShipCodes;
    }

    public String getTeacherUrl() {
        return teacherUrl;
    }

    public void setTeacherUrl(String teacherUrl) {
        this.teacherUrl = teacherUrl;
    }
}
