/*
 * Binds a teaching-tool row: a title, a description, a lock badge and a tool image loaded through
 * ImageLoader2Utils. The holder's target sends placeholder and error to loadResult with a null
 * bitmap, so any load that yields no bitmap shows the default tool icon. setInfo keeps the current
 * item, which the adapter reads when the row is attached to record an exposure.
 */
package com.dw.edu.maths.edustudy.today;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edustudy.R;

public class TodayTeachToolHolder extends BaseRecyclerHolder {

    private TextView mTvToolTitle;
    private TextView mTvToolDesc;
    private CustomImageView mIvTool;
    private ImageView mIvLock;
    private Context mContext;
    private boolean mIsLock;
    private TodayTeachToolItem currentToolItem;

    /**
     * Placeholder and error share the null-bitmap path of loadResult, so all three cases end with
     * the same fallback icon.
     */
    private ITarget<Bitmap> toolTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            loadResult(null, i);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            loadResult(null, i);
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if (null != bitmap) {
                mIvTool.setImageBitmap(bitmap);
            } else {
                mIvTool.setImageResource(R.drawable.edustudy_ic_jioajutuozhan);
            }
        }
    };

    /**
     * Views and the context are looked up once. The context is only used for image loading in
     * setInfo.
     */
    public TodayTeachToolHolder(View itemView) {
        super(itemView);

        mIvTool = itemView.findViewById(R.id.iv_tool_image);
        mTvToolTitle = itemView.findViewById(R.id.tv_tools_title);
        mTvToolDesc = itemView.findViewById(R.id.tv_tools_desc);
        mIvLock = itemView.findViewById(R.id.iv_tool_lock);

        mContext = itemView.getContext();
    }

    /**
     * A null item leaves the row and the stored item unchanged.
     */
    public void setInfo(TodayTeachToolItem toolItem) {
        if (toolItem != null) {
            currentToolItem = toolItem;
            mIsLock = currentToolItem.isLock();

            String title = toolItem.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTvToolTitle.setText(title);
            } else {
                mTvToolTitle.setText("");
            }

            String desc = toolItem.getDesc();
            if (!TextUtils.isEmpty(desc)) {
                mTvToolDesc.setText(desc);
            } else {
                mTvToolDesc.setText("");
            }

            // The badge is set in both directions so a recycled row does not keep the previous
            // row's lock state.
            if (toolItem.isLock()) {
                BTViewUtils.setViewVisible(mIvLock);
            } else {
                BTViewUtils.setViewGone(mIvLock);
            }

            // With no file model no load starts, and the image view shows the default icon.
            FileModel fileModel = toolItem.avatarItem;
            if (fileModel != null) {
                ImageLoader2Utils.loadImage(mContext, fileModel, toolTarget);
            } else {
                mIvTool.setImageResource(R.drawable.edustudy_ic_jioajutuozhan);
            }
        }
    }

    public TodayTeachToolItem getItem() {
        return currentToolItem;
    }
}
