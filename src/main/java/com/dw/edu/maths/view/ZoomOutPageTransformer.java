/*
 * ViewPager transformer that scales pages by distance from centre: the centred page is about full
 * size, pages at ±1 or beyond 1 are 0.8, and side pages shift 2×scale pixels inward.
 */
package com.dw.edu.maths.view;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position > 1) {
            page.setScaleX(0.8F);
            page.setScaleY(0.8F);
        } else {
            // Positions below -1 are not clamped, so -2 gives 0.6.
            float scaleFactor = 0.8F + (1 - Math.abs(position)) * 0.19999999F;
            page.setScaleX(scaleFactor);
            if (position > 0f) {
                page.setTranslationX(-scaleFactor * 2);
            } else if (position < 0f) {
                page.setTranslationX(scaleFactor * 2);
            }
            page.setScaleY(scaleFactor);
        }
    }
}
