/*
 * Holds one shared string constant naming the page-close action.
 */
package com.dw.edu.maths.edustudy;

public class SectionConstants {
    public static String ACTION_CLOSE_PAGE = "action_close_page";
}
