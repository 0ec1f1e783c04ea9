/*
 * Binds a medal-type title row with the type name and a collected/total count, for example 3
 * collected of 10 shown as "3/10".
 */
package com.dw.edu.maths.setting.medal.adapter;

import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.setting.item.MedalTypeItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class MedalTypeHolder extends BaseRecyclerHolder {
    public TextView mTvMedalType;
    public TextView mCollectedMedalCount;

    public MedalTypeHolder(View itemView) {
        super(itemView);
        mTvMedalType = itemView.findViewById(R.id.tv_medal_type);
        mCollectedMedalCount = itemView.findViewById(R.id.tv_count_collected);
    }

    public void setTypeInfo(MedalTypeItem typeItem) {
        mTvMedalType.setText(typeItem.title);
        mCollectedMedalCount.setText(typeItem.collectedMedalCount + "/" + typeItem.allMedalTypeCount);
    }
}
