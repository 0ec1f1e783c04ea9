/*
 * Builds a list entry for one international dialing code from an IntlPhoneCode, keeping its id,
 * country name and code, plus a sort letter taken from the pinyin of the country name. The
 * constructor and update apply the same rules, so an entry can be refilled in place from new data.
 * The first, last and canAdd flags are never set here and are left for callers.
 */
package com.dw.edu.maths.eduuser.login.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.utils.BTPinyinUtils;
import com.dw.edu.maths.baselibrary.utils.RegexUtils;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.commons.IntlPhoneCode;

public class IntelCodeItem extends BaseItem {
    public Context mContext;
    public String code;
    public String countryName;
    /**
     * The uppercased first pinyin character when it matches RegexUtils.CAPITAL_LETTER, otherwise
     * "#". It stays null when the pinyin is empty.
     */
    public String sortLetters;
    public boolean last;
    public boolean first;
    public boolean canAdd = false;
    public long id;


    public IntelCodeItem(Context context, int type, IntlPhoneCode data) {
        super(type);
        mContext = context;
        if (data != null) {
            // A null id leaves the field at its default of 0.
            if (data.getId() != null) {
                id = data.getId();
            }
            countryName = data.getCountry();
            code = data.getCode();
            String pinyin = BTPinyinUtils.getInstance(context).getPinyin(countryName);
            if (!TextUtils.isEmpty(pinyin)) {
                String letter = pinyin.substring(0, 1).toUpperCase();
                if (!TextUtils.isEmpty(letter)) {
                    if (RegexUtils.CAPITAL_LETTER.matcher(letter).find()) {
                        sortLetters = letter;
                    } else {
                        sortLetters = "#";
                    }
                }
            }
        }
    }

    public void update(IntlPhoneCode data) {
        if (data != null) {
            // A null id keeps the earlier id, while country and code are overwritten even when
            // they are null.
            if (data.getId() != null) {
                id = data.getId();
            }
            countryName = data.getCountry();
            code = data.getCode();
            // Uses the context kept by the constructor. If the new pinyin is empty, sortLetters
            // keeps its old value instead of being cleared.
            String pinyin = BTPinyinUtils.getInstance(mContext).getPinyin(countryName);
            if (!TextUtils.isEmpty(pinyin)) {
                String letter = pinyin.substring(0, 1).toUpperCase();
                if (!TextUtils.isEmpty(letter)) {
                    if (RegexUtils.CAPITAL_LETTER.matcher(letter).find()) {
                        sortLetters = letter;
                    } else {
                        sortLetters = "#";
                    }
                }
            }
        }
    }
}
