/*
 * Binds a TodayBubbleItem to the bubble row. setInfo writes the button text, shows or hides the
 * unread dot by the read flag, attaches the item's listener to the button and starts loading the
 * thumb. The image arrives through thumbTarget, which sets the bitmap or falls back to the default
 * bubble drawable. A missing image model goes straight to that fallback.
 */
package com.dw.edu.maths.edustudy.today;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

/**
 * Binds the reminder bubble: thumb, button text and the unread dot.
 */
public class TodayBubbleHolder extends BaseRecyclerHolder {

    private ImageView mIvThumb;
    private TextView mTvBtn;
    private View mRedDot;
    private Context mContext;

    /**
     * One target per holder, reused on every bind. Error and null results both end in the default
     * drawable.
     */
    private ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            loadResult(null, i);
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if (bitmap != null) {
                mIvThumb.setImageBitmap(bitmap);
            } else {
                mIvThumb.setImageResource(R.drawable.edustudy_ic_bubble_default);
            }
        }
    };

    public TodayBubbleHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mIvThumb = itemView.findViewById(R.id.iv_bubble_thumb);
        mTvBtn = itemView.findViewById(R.id.tv_bubble_btn);
        mRedDot = itemView.findViewById(R.id.iv_bubble_dot);
    }

    public void setInfo(TodayBubbleItem item) {
        if (item == null) {
            return;
        }
        String btn = item.getBtnText();
        if (!TextUtils.isEmpty(btn)) {
            mTvBtn.setText(btn);
        } else {
            // Clearing to empty keeps a recycled row from showing the previous item's button text.
            mTvBtn.setText("");
        }
        if (item.isRead()) {
            BTViewUtils.setViewGone(mRedDot);
        } else {
            BTViewUtils.setViewVisible(mRedDot);
        }
        mTvBtn.setOnClickListener(item.getListener());
        if (item.avatarItem != null) {
            ImageLoader2Utils.loadImage(mContext, item.avatarItem, thumbTarget);
        } else {
            // With no image model, the default thumb is shown at once instead of leaving the
            // previous row's bitmap in place.
            thumbTarget.loadResult(null, 0);
        }
    }
}
