/*
 * Declares a serializable type with no fields or methods of its own.
 */
package com.dw.edu.maths.edubean.mall.opt;

import java.io.Serializable;

public class CategoryOpt implements Serializable {
}
