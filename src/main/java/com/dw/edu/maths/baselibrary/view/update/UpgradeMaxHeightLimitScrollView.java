package com.dw.edu.maths.baselibrary.view.update;

import android.content.Context;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dw.core.utils.ScreenUtils;

/**
 * A ScrollView whose height is capped at 184dp. Content taller than the cap scrolls inside it.
 */
public class UpgradeMaxHeightLimitScrollView extends ScrollView {
    public static final int MAX_HEIGHT_IN_DP = 184; // 按dp设置
    public int maxHeight;

    public UpgradeMaxHeightLimitScrollView(Context context) {
        this(context, null);
    }

    public UpgradeMaxHeightLimitScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradeMaxHeightLimitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * This constructor exists only on API 21 and above.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UpgradeMaxHeightLimitScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    public final void init(Context context) {
        // For example, at density 3.0 the cap is 552px.
        maxHeight = ScreenUtils.dp2px(context, MAX_HEIGHT_IN_DP);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED spec becomes at most the cap; otherwise the measure mode is kept and only
        // the size is lowered to the cap. An EXACTLY spec above the cap becomes exactly the cap,
        // and an AT_MOST spec becomes at most the cap.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.UNSPECIFIED || specMode == MeasureSpec.AT_MOST) {
            if (specMode == MeasureSpec.UNSPECIFIED) {
                specMode = MeasureSpec.AT_MOST;
                specSize = maxHeight;
            } else if (specSize > maxHeight) {
                specSize = maxHeight;
            }
        }
        int specHeight = MeasureSpec.makeMeasureSpec(specSize, specMode);
        super.onMeasure(widthMeasureSpec, specHeight);
    }
}
