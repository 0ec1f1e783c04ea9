/*
 * Response adding a list of international phone codes to CommonRes, stored as the exact list
 * passed to the setter.
 */
package com.dw.edu.maths.edubean.commons;

import java.util.List;

/**
 * 国际电话列表
 */
public class IntlPhoneCodeListRes extends CommonRes {
	
	public static final long	serialVersionUID	= -7091516716956496518L;
	
	public List<IntlPhoneCode>	intlPhoneCodes;
	
	public List<IntlPhoneCode> getIntlPhoneCodes() {
		return intlPhoneCodes;
	}
	
	public void setIntlPhoneCodes ( List<IntlPhoneCode> intlPhoneCodes ) {
		this.intlPhoneCodes = intlPhoneCodes;
	}
}
