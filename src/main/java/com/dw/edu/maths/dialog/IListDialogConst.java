/*
 * Integer codes for list-dialog actions and choices, grouped by range. Values below 256 are
 * general actions, 256 to 258 are relations, 513 to 516 are photo sources and viewing, 768 and 769
 * are genders, and 2048 to 2051 are server environments. Codes shown in one dialog should differ,
 * since ListDialogConfig.mergeData keeps only one item per type.
 */
package com.dw.edu.maths.dialog;

/**
 * description: 弹窗事件
 */
@SuppressWarnings("WeakerAccess")
public class IListDialogConst {
    //通用
    public static final int S_TYPE_CANCEL = 1;
    public static final int S_TYPE_ADD = 2;
    public static final int S_TYPE_EDIT = 3;
    public static final int S_TYPE_DELETE = 4;
    public static final int S_TYPE_SAVE = 5;
    public static final int S_TYPE_SAVE_TO_PHONE = 6;
    public static final int S_TYPE_REPORT = 7;
    public static final int S_TYPE_SHARE = 8;

    public static final int S_TYPE_RESUBMIT = 9;
    public static final int S_TYPE_OPEN_REMIND = 10;
    public static final int S_TYPE_CLOSE_REMIND = 11;
    public static final int S_TYPE_COPY = 12;
    public static final int S_TYPE_VIEW_ALL = 13;
    public static final int S_TYPE_REVOKE = 14;
    public static final int S_TYPE_COLLECT = 16;
    public static final int S_TYPE_SET = 17;


    /**
     * The relation choices start at 256, keeping them apart from the general action codes.
     */
    public static final int S_TYPE_RELATION_MOM = 256;
    public static final int S_TYPE_RELATION_DAD = 257;
    public static final int S_TYPE_RELATION_OTHER = 258;

    public static final int S_TYPE_GENDER_MALE = 768;
    public static final int S_TYPE_GENDER_FEMALE = 769;

    /**
     * The photo-source and viewing codes start at 513.
     */
    public static final int S_TYPE_TAKE_PHOTO = 513;
    public static final int S_TYPE_LOCAL_ALBUM = 514;
    public static final int S_TYPE_ClOUD_ALBUM = 515;
    public static final int S_TYPE_LARGE_VIEW = 516;

    public static final int S_TYPE_SERVER_OFFICIAL = 2048;
    public static final int S_TYPE_SERVER_TEST = 2049;
    public static final int S_TYPE_SERVER_DEV = 2050;
    public static final int S_TYPE_SERVER_PRE = 2051;
    /**
     * The four server environment codes, in the same order as their values.
     */
    public static final int[] S_SERVERS = {
            S_TYPE_SERVER_OFFICIAL,
            S_TYPE_SERVER_TEST,
            S_TYPE_SERVER_DEV,
            S_TYPE_SERVER_PRE
    };
}
