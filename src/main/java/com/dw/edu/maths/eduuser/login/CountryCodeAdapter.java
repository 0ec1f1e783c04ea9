/*
 * Shows a list of country calling codes in a RecyclerView with two row kinds: a search row and
 * code rows that are bound through IntelCodeHolder. When needShowFirstChar is set, a code row
 * shows its sort-letter header only if it is the first row whose sortLetters starts with that
 * letter. Every other code row shows a divider line instead. Both section lookups encode a letter
 * as the upper-cased first character of sortLetters taken as an int, so they must keep that
 * encoding in step. The adapter registers itself as the content-click listener on every code row
 * it binds.
 */
package com.dw.edu.maths.eduuser.login;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.eduuser.login.view.IntelCodeItem;
import com.dw.edu.maths.eduuser.login.view.IntelCodeItemView;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * @Desc 国家区号适配器
 *
 */
public abstract class CountryCodeAdapter extends BaseRecyclerAdapter implements IntelCodeItemView.OnContentClickListener {
    /**
     * These values are used as view types in onCreateViewHolder and are compared with
     * BaseItem.itemType in the section lookups, so a row only takes part in letter grouping if its
     * itemType is 1.
     */
    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_ITEM = 1;
    public Activity mActivity;
    public boolean needShowFirstChar;

    public CountryCodeAdapter(Activity activity, RecyclerView recyclerView) {
        super(recyclerView);
        mActivity = activity;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        Context ctx = viewGroup.getContext();
        if (type == TYPE_SEARCH) {
            View itemView = LayoutInflater.from(ctx).inflate(R.layout.search_view_item, viewGroup, false);
            return new BaseRecyclerHolder(itemView);
        } else if (type == TYPE_ITEM) {
            View itemView = LayoutInflater.from(ctx).inflate(R.layout.intel_code_item_view, viewGroup, false);
            return new IntelCodeHolder(itemView);
        } else {
            // An unknown view type gets an empty plain View, so the method never returns null and
            // never fails on a bad type.
            return new BaseRecyclerHolder(new View(ctx));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Bounds guard: a stale position or a null list leaves the holder unbound instead of
        // throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem baseItem = items.get(position);
        // Both checks must pass. A search row, or a holder whose type does not match its item, is
        // left as inflated.
        if (holder instanceof IntelCodeHolder && baseItem instanceof IntelCodeItem) {
            IntelCodeItem codeItem = (IntelCodeItem) baseItem;
            IntelCodeHolder codeHolder = (IntelCodeHolder) holder;
            codeHolder.setInfo(codeItem);
            codeHolder.setOnContentClickListener(this);
            if (needShowFirstChar) {
                // 当前位置的section
                int section = getSectionForPosition(position);
                // 当前条目转为section是否在要显示的条目中
                int flag = getPositionForSection(section);
                // Example with rows sorted A, A, B: row 1 has section 'A' (65), and the first 'A'
                // row is 0, so it shows a line. Row 2 has section 'B', whose first row is 2, so it
                // shows the header. A row with empty sortLetters gets section -1, which never
                // matches, so it shows a line. Each bind scans the list from the top.
                if (position == flag) {
                    // 显示字母，隐藏线
                    codeHolder.setLetterVisible(true, codeItem.sortLetters);
                    codeHolder.setLineVisible(false);
                } else {
                    // 隐藏字母，显示线
                    codeHolder.setLetterVisible(false, null);
                    codeHolder.setLineVisible(true);
                }
            } else {
                // 隐藏字母
                codeHolder.setLetterVisible(false, null);
            }
        }
    }

    /**
     * 根据当前位置获取分类的首字母的Char ascii值
     */
    public final int getSectionForPosition(int position) {
        // Returns the upper-cased first char of sortLetters as an int. Returns -1 for a null list, an
        // out-of-range position, a non-item row, or empty sortLetters.
        if (items == null) {
            return -1;
        }
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        BaseItem baseItem = items.get(position);
        // Any item whose itemType is TYPE_ITEM must be an IntelCodeItem, because it is cast
        // without an instanceof check.
        if (baseItem.itemType == TYPE_ITEM) {
            IntelCodeItem information = (IntelCodeItem) baseItem;
            String sortStr = information.sortLetters;
            if (!TextUtils.isEmpty(sortStr)) {
                // For example, sortLetters "afg" gives 'A', which is returned as 65.
                return sortStr.toUpperCase().charAt(0);
            }
        }
        return -1;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        if (items == null) {
            return -1;
        }
        // Returns the index of the first matching row, or -1 if none matches. A char is never
        // negative, so section -1 always gives -1.
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            if (baseItem.itemType == TYPE_ITEM) {
                IntelCodeItem information = (IntelCodeItem) baseItem;
                String sortStr = information.sortLetters;
                if (!TextUtils.isEmpty(sortStr)) {
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * The flag is read only in onBindViewHolder, so rows already on screen keep their header state
     * until they are bound again.
     */
    public void setNeedShowFirstChar(boolean needShowFirstChar) {
        this.needShowFirstChar = needShowFirstChar;
    }
}
