/*
 * Response that adds a list of MallAddress entries to the shared CommonRes fields, holding the
 * list by reference.
 */
package com.dw.edu.maths.edubean.mall;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.ArrayList;

public class MallAddressListRes extends CommonRes {

	private ArrayList<MallAddress> list;

	public void setList(ArrayList<MallAddress> list) {
		this.list = list;
	}

	public ArrayList<MallAddress> getList() {
		return list;
	}

}
