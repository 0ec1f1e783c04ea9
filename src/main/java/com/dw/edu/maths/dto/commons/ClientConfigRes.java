/*
 * Response object carrying client settings on top of CommonRes: a list of medal types, a list of
 * relationship codes and a start tab number. Each field is public and is also reached through a
 * plain getter and setter pair.
 */
package com.dw.edu.maths.dto.commons;

import com.dw.edu.maths.edubean.baby.RelationshipCode;
import com.dw.edu.maths.edubean.medal.api.MedalsType;
import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.List;

public class ClientConfigRes extends CommonRes {

	public static final long serialVersionUID = -2345971168831497030L;
	
	public List<MedalsType>			medalsTypeList;
	public List<RelationshipCode>		relationShipCodes;
	/**
	 * Boxed Integer, so it stays null until set; unboxing it into an int while it is null throws
	 * NullPointerException.
	 */
	public Integer						startTab;
	
	public Integer getStartTab() {
		return startTab;
	}

	public void setStartTab(Integer startTab) {
		this.startTab = startTab;
	}

	public List<RelationshipCode> getRelationShipCodes() {
		return relationShipCodes;
	}

	public void setRelationShipCodes(List<RelationshipCode> relationShipCodes) {
		this.relationShipCodes = relationShipCodes;
	}

	public List<MedalsType> getMedalsTypeList() {
		return medalsTypeList;
	}

	public void setMedalsTypeList(List<MedalsType> medalsTypeList) {
		this.medalsTypeList = medalsTypeList;
	}
}
