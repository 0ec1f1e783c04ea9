/*
 * Holds the title text, content text and divider image of one tool or introduction row, looked up
 * once from the inflated view, with setters the adapter calls while binding.
 */
package com.dw.edu.maths.extension;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 拓展页面的标题和内容
 */
public class ExtensionContentHolder extends BaseRecyclerHolder{
    public TextView mTitleTv;
    public ImageView mIvDivider;
    public TextView mContentTv;
    public ExtensionContentHolder(View itemView) {
        super(itemView);
        mTitleTv = (TextView) itemView.findViewById(R.id.tv_extension_content_title);
        mContentTv = (TextView) itemView.findViewById(R.id.tv_extension_content_content);
        mIvDivider = (ImageView) itemView.findViewById(R.id.iv_divider);
    }

    public void setTitle(String title){
        mTitleTv.setText(title);
    }

    public void hideDivider(){
        ViewUtils.setViewGone(mIvDivider);
    }
    public void showDivider(){
        ViewUtils.setViewVisible(mIvDivider);
    }

    /**
     * The adapter passes the StringItem's mTitle here, while the title slot gets a fixed resource
     * string chosen by row type.
     */
    public void setContent(String content){
        mContentTv.setText(content);
    }
}
