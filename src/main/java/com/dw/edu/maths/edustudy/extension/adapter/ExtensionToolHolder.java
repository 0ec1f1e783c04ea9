/*
 * Shows one tool picture. setInfo starts a load into toolTarget, or goes straight to the fallback
 * when there is no file model. toolTarget sends a placeholder, an error and a null bitmap to the
 * same default drawable, so every outcome goes through loadResult.
 */
package com.dw.edu.maths.edustudy.extension.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edustudy.R;

/**
 * Binds one tool picture.
 */
public class ExtensionToolHolder extends BaseRecyclerHolder {

    private ImageView mIvTool;

    private ITarget<Bitmap> toolTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            // Placeholder and error both call loadResult with no bitmap, keeping the fallback
            // picture in one place.
            loadResult(null, i);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            loadResult(null, i);
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if (bitmap != null) {
                mIvTool.setImageBitmap(bitmap);
            } else {
                mIvTool.setImageResource(R.drawable.edustudy_ic_jioajutuozhan);
            }
        }
    };

    public ExtensionToolHolder(View itemView) {
        super(itemView);
        mIvTool = itemView.findViewById(R.id.iv_tool);
    }

    public void setInfo(FileModel fileModel) {
        if (fileModel != null) {
            ImageLoader2Utils.loadImage(itemView.getContext(), fileModel, toolTarget);
        } else {
            // Without a model, the default picture replaces whatever a previous binding showed.
            toolTarget.loadResult(null, 0);
        }
    }
}
