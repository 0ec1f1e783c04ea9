package com.dw.edu.maths.baselibrary.utils;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Chinese text to lowercase pinyin without tones, e.g. "中国" gives "zhongguo". Built on the
 * platform's ICU "Han-Latin" transliterator (Android 10+); the first getInstance loads its tables,
 * which is why callers warm it up off the main thread. On older systems the text is returned
 * lowercased as it is.
 */
public class BTPinyinUtils {
    private static volatile BTPinyinUtils sInstance;
    private Transliterator mTransliterator;

    private BTPinyinUtils(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static BTPinyinUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BTPinyinUtils.class) {
                if (sInstance == null) {
                    sInstance = new BTPinyinUtils(context);
                }
            }
        }
        return sInstance;
    }

    public String getPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String result = text;
        if (mTransliterator != null) {
            result = mTransliterator.transliterate(text);
        }
        return result.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
