/*
 * Response that nests a CoursePurchasePage, itself a CommonRes, inside another CommonRes; readers
 * get the page through purchasePage, which stays null until set.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

/**
 * 课程购买页
 */
public class CoursePurchasePageRes extends CommonRes {
  public static final long serialVersionUID = 4689739855133701790L;
  /**
   * 课程购买页
   */
  public CoursePurchasePage purchasePage;

  public CoursePurchasePage getPurchasePage() {
    return purchasePage;
  }

  public void setPurchasePage(CoursePurchasePage purchasePage) {
    this.purchasePage = purchasePage;
  }

}
