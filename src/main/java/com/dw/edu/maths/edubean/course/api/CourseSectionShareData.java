/*
 * Holds a Serializable share payload for a course section: a picture, a QR code and its title,
 * three counts, completion text, and an item id and type with a times count and a tracking string.
 * Each getter returns its field exactly as stored and each setter overwrites it, with no
 * validation, defaults or derived values, so calls can come in any order. The fields are public,
 * so direct writes bypass the accessors to the same effect.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

/**
 * Serializable share payload; every number is a boxed Integer, so an unset count is null, not 0.
 */
public class CourseSectionShareData implements Serializable {

	/**
	 * With this explicit serialVersionUID, adding fields keeps older serialized forms readable;
	 * fields absent from the stream come back null.
	 */
	public static final long serialVersionUID = 7743735736357319862L;
	
	public Integer day;
    
    public String picture;
    
    public String qrcode;
    
    public String qrCodeTitle;
    
    /**
     * The three counts are stored independently; nothing here keeps them consistent with each
     * other or with any list.
     */
    public Integer explanationItemNum;
    
    public Integer practiceItemNum;
    
    public Integer knowledgeNum;
    
    public String doneContent;
    

    /**
     * Unboxing getDay() into an int throws NullPointerException while day is unset.
     */
    public Integer getDay() {
        return day;
    }
    public void setDay(Integer day) {
        this.day = day;
    }
    public String getPicture() {
        return picture;
    }
    public void setPicture(String picture) {
        this.picture = picture;
    }
    public String getQrcode() {
        return qrcode;
    }
    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
    public String getQrCodeTitle() {
        return qrCodeTitle;
    }
    public void setQrCodeTitle(String qrCodeTitle) {
        this.qrCodeTitle = qrCodeTitle;
    }
    public Integer getExplanationItemNum() {
        return explanationItemNum;
    }
    public void setExplanationItemNum(Integer explanationItemNum) {
        this.explanationItemNum = explanationItemNum;
    }
    public Integer getPracticeItemNum() {
        return practiceItemNum;
    }
    public void setPracticeItemNum(Integer practiceItemNum) {
        this.practiceItemNum = practiceItemNum;
    }
    public Integer getKnowledgeNum() {
        return knowledgeNum;
    }
    public void setKnowledgeNum(Integer knowledgeNum) {
        this.knowledgeNum = knowledgeNum;
    }
    public String getDoneContent() {
        return doneContent;
    }
    public void setDoneContent(String doneContent) {
        this.doneContent = doneContent;
    }

	public Long itemId;

	/**
	 * itemType is a boxed code whose values are not defined in this class; null means unset.
	 */
	public Integer itemType;

	/**
	 * As with day, unboxing a null times throws NullPointerException.
	 */
	public Integer times;

	/**
	 * logTrackInfo is kept as an opaque string; nothing here parses or checks it.
	 */
	public String logTrackInfo;

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public Integer getItemType() {
		return itemType;
	}

	public void setItemType(Integer itemType) {
		this.itemType = itemType;
	}

	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	public String getLogTrackInfo() {
		return logTrackInfo;
	}

	public void setLogTrackInfo(String logTrackInfo) {
		this.logTrackInfo = logTrackInfo;
	}
}
