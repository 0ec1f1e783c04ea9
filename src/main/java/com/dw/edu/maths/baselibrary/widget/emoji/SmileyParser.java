package com.dw.edu.maths.baselibrary.widget.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.engine.BTEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the app's expression codes (e.g. "[smile]") in a text into their images. The codes and
 * their images are the resource arrays qbb_exp_codes and qbb_exp_icons (same order); text without
 * known codes comes back unchanged.
 */
public class SmileyParser {
    private static SmileyParser sInstance;
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    private volatile Map<String, Integer> mCodes;

    public static synchronized SmileyParser getInstance() {
        if (sInstance == null) {
            sInstance = new SmileyParser();
        }
        return sInstance;
    }

    /** True when expStr is exactly one known expression code. */
    public boolean isQbbExp(String expStr) {
        Context context = BTEngine.singleton().getContext();
        if (mCodes == null && context != null) {
            load(context.getResources());
        }
        return expStr != null && mCodes != null && mCodes.containsKey(expStr);
    }

    public CharSequence addSmileySpans(Context context, CharSequence text, boolean small) {
        return addSmileySpans(context, text, small, 0);
    }

    /**
     * Replaces each known code by its image, sized to size px (0: the text's line height;
     * small halves it). Null text gives null.
     */
    public CharSequence addSmileySpans(Context context, CharSequence text, boolean small, int size) {
        if (text == null || context == null) {
            return text;
        }
        load(context.getResources());
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (mCodes.isEmpty()) {
            return builder;
        }
        int px = size > 0 ? size : (int) (context.getResources().getDisplayMetrics().scaledDensity * 18);
        if (small) {
            px /= 2;
        }
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            Integer resId = mCodes.get(matcher.group());
            if (resId == null || resId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
            drawable.setBounds(0, 0, px, px);
            builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private synchronized void load(Resources res) {
        if (mCodes != null) {
            return;
        }
        Map<String, Integer> map = new HashMap<>();
        String[] codes = res.getStringArray(R.array.qbb_exp_codes);
        TypedArray icons = res.obtainTypedArray(R.array.qbb_exp_icons);
        for (int i = 0; i < codes.length && i < icons.length(); i++) {
            map.put(codes[i], icons.getResourceId(i, 0));
        }
        icons.recycle();
        mCodes = map;
    }
}
