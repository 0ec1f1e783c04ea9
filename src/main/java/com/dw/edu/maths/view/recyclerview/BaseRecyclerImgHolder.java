/*
 * Holder with an optional ImageView and a key string; setImg shows a bitmap or, for null, a plain
 * light grey fill.
 */
package com.dw.edu.maths.view.recyclerview;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class BaseRecyclerImgHolder extends BaseRecyclerHolder {
    public ImageView img;
    public String key;

    public BaseRecyclerImgHolder(View itemView) {
        super(itemView);
    }

    public void setImg(Bitmap bmp) {
        if (img == null) {
            // Does nothing until img is assigned, since the constructor does not set it.
            return;
        }

        if (bmp != null) {
            img.setImageBitmap(bmp);
        } else {
            img.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAvatar(Bitmap avatar) {

    }

    /**
     * Returns false in this class; subclasses can override it.
     */
    public boolean isMultImgs(){
        return false;
    }

    public  void setImgWithIndex(Bitmap bmp,int index){

    }
}
