/*
 * Declares a serializable type with no fields or methods of its own.
 */
package com.dw.edu.maths.edubean.mall.api.sale;

import java.io.Serializable;

public class SaleShipInfo implements Serializable {
}
