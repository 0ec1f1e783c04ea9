/*
 * Declares a serializable type with no fields or methods of its own.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;

public class MallCustomText implements Serializable {
}
