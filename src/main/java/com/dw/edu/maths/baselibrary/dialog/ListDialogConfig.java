/*
 * Holds the settings for a list dialog. Builder collects parallel int type and string value
 * arrays, a title and a cancel flag. build() passes them to the constructor, which pairs the
 * arrays into DialogItem entries through mergeData. Items keep the order of the arrays.
 */
package com.dw.edu.maths.baselibrary.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 列表弹窗配置
 */
public class ListDialogConfig {
    /**
     * Null when mergeData rejects the arrays, so getList can return null.
     */
    public List<DialogItem> mList;
    public String mTitle;
    public boolean mCanCancel;

    public ListDialogConfig(Builder builder) {
        mList = mergeData(builder.mTypes, builder.mValues);
        mTitle = builder.mTitle;
        mCanCancel = builder.mCanCancel;
    }

    public List<DialogItem> getList() {
        return mList;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isCanCancel(){
        return mCanCancel;
    }

    public static List<DialogItem> mergeData(int[] types, String[] strValues) {
        // Rejects null arrays, empty arrays and arrays of different lengths by returning null
        // instead of an empty list.
        if (types == null || strValues == null || types.length == 0 || types.length != strValues.length) {
            return null;
        }
        List<DialogItem> mergedData = new ArrayList<>();
        // Types already added; it makes the first non-null value for each type the one that is
        // kept.
        List<Integer> filler = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
            String strValue = strValues[i];
            // Example: types {1, 2, 1} and values {"a", "b", "c"} give [(1, "a"), (2, "b")]. A
            // null value does not claim its type, so types {1, 1} and values {null, "x"} give [(1,
            // "x")].
            if (strValue != null && !filler.contains(type)) {
                DialogItem dialogItem = new DialogItem(type, strValue);
                filler.add(type);
                mergedData.add(dialogItem);
            }
        }
        return mergedData;
    }


    public static class Builder {
        public int[] mTypes;
        public String[] mValues;
        public String mTitle;
        public boolean mCanCancel;

        public int[] getTypes() {
            return mTypes;
        }

        /**
         * Stores the varargs array as given, and build() reads it only then, so changes made to a
         * passed array before build() show up in the result.
         */
        public Builder withTypes(int... mTypes) {
            this.mTypes = mTypes;
            return this;
        }

        public String[] getValues() {
            return mValues;
        }

        public Builder withValues(String... mValues) {
            this.mValues = mValues;
            return this;
        }

        public String getTitle() {
            return mTitle;
        }

        public Builder withTitle(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }

        public boolean isCanCancel(){
            return mCanCancel;
        }

        public Builder withCanCancel(boolean canCancel) {
            mCanCancel = canCancel;
            return this;
        }

        public void setTypes(int[] mTypes) {
            this.mTypes = mTypes;
        }

        public void setValues(String[] mValues) {
            this.mValues = mValues;
        }

        public ListDialogConfig build() {
            return new ListDialogConfig(this);
        }
    }

    public static class DialogItem {
        public DialogItem(int type, String value) {
            mType = type;
            mValue = value;
        }

        public int mType;
        public String mValue;

        public int getType() {
            return mType;
        }

        public void setType(int mType) {
            this.mType = mType;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String mValue) {
            this.mValue = mValue;
        }

    }
}
