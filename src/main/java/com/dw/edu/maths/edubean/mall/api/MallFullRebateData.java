/*
 * Serializable holder for a rebate entry with mid, a rebate amount and a title, built empty, from
 * the three values, or from a MallFullRebateModel.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;

public class MallFullRebateData implements Serializable {
	private Long mid;

	private Long rebate;

	private String title;

	public MallFullRebateData() {

	}

	public MallFullRebateData(Long mid, Long rebate, String title) {
		super();
		this.mid = mid;
		this.rebate = rebate;
		this.title = title;
	}

	/**
	 * Copies the model's fee into rebate, along with its mid and title; passing a null model
	 * throws NullPointerException.
	 */
	public MallFullRebateData(MallFullRebateModel model) {
		this.mid = model.getMid();
		this.rebate = model.getFee();
		this.title = model.getTitle();
	}

	public Long getMid() {
		return mid;
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}

	public Long getRebate() {
		return rebate;
	}

	public void setRebate(Long rebate) {
		this.rebate = rebate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
