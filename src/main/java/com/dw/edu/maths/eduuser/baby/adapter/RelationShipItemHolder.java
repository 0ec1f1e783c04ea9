/*
 * Shows one relationship name and a check mark that is visible only when the row's id equals the
 * chosen id passed in by the adapter.
 */
package com.dw.edu.maths.eduuser.baby.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class RelationShipItemHolder extends BaseRecyclerHolder {

    public TextView mTvRelationName;
    public ImageView mIvChoose;

    public RelationShipItemHolder(View itemView) {
        super(itemView);
        mTvRelationName = (TextView) itemView.findViewById(R.id.tv_relation_ship_name);
        mIvChoose = (ImageView) itemView.findViewById(R.id.iv_relation_choose);
    }

    public void setInfo(RelationShipItem item, int id) {
        if (null != item) {
            mTvRelationName.setText(item.name);
            // The null check comes first because the comparison unboxes item.id. For example, a
            // chosen id of 3 and an item.id of 3 show the mark, while a null item.id hides it.
            if (null != item.id && id == item.id) {
                ViewUtils.setViewVisible(mIvChoose);
            } else {
                ViewUtils.setViewGone(mIvChoose);
            }
        }
    }
}
