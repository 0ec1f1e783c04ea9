/*
 * Response extending CommonRes with one EduTrade and one MallTradePayInfo; both are public fields
 * that the accessors set and return as given, with no checks or copying.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;

public class EduTradeRes extends CommonRes {

    public EduTrade trade;
	public MallTradePayInfo payInfo;

	public void setTrade(EduTrade trade) {
		this.trade = trade;
	}
	
	public EduTrade getTrade() {
		return trade;
	}
	public void setPayInfo(MallTradePayInfo payInfo) {
		this.payInfo = payInfo;
	}
	
	public MallTradePayInfo getPayInfo() {
		return payInfo;
	}
}
