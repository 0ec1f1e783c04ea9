/*
 * Serializable holder of baby data plus four text values: a quote, its author, a qrcode string and
 * an introduction. Nothing in the class checks that these values fit together.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.edubean.baby.BabyData;

import java.io.Serializable;

public class CourseStudyMedalShareItem implements Serializable {

	public static final long serialVersionUID = -845328114948615336L;
	
	public BabyData babyData;
	
	public String quote;
	
	public String quoteAuthor;
	
	/**
	 * Kept as a plain String. This class neither builds nor validates its content.
	 */
	public String qrcode;
	
	public String introduction;

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getQuoteAuthor() {
		return quoteAuthor;
	}

	public void setQuoteAuthor(String quoteAuthor) {
		this.quoteAuthor = quoteAuthor;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
