/*
 * Response that adds a single MallAddress to the shared CommonRes fields; the address stays null
 * until setAddress is called.
 */
package com.dw.edu.maths.edubean.mall.api;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.mall.MallAddress;

public class MallAddressRes extends CommonRes {
	private MallAddress address;

	public void setAddress(MallAddress address) {
		this.address = address;
	}

	public MallAddress getAddress() {
		return address;
	}

}
