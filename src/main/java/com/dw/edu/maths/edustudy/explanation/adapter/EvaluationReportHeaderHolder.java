/*
 * Shows the report header: a trophy that animates once and then settles on a static image, plus a
 * title and a description. hasAnimate and status persist on the holder, so only the first setInfo
 * call picks the trophy and starts the animation, and later binds, even with another item, just
 * refresh the texts.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class EvaluationReportHeaderHolder extends BaseRecyclerHolder {
    public ImageView mIvTrophy;
    public boolean hasAnimate = false;
    public int status;
    public TextView mTvTitle;
    public TextView mTvDesc;

    public EvaluationReportHeaderHolder(View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_report_title);
        mTvDesc= itemView.findViewById(R.id.tv_desc);
        mIvTrophy = itemView.findViewById(R.id.iv_trophy);
    }

    public void setInfo(EvaluationReportHeaderItem item){

        // Checking hasAnimate keeps a rebind from restarting the animation, and status is kept in
        // a field because the delayed Runnable reads it later. A status of 0 selects the happy
        // trophy and any other value the unhappy one.
        if(!hasAnimate){
            hasAnimate = true;
            status = item.getReportStatus();

            if(status == 0){
                mIvTrophy.setImageResource(R.drawable.trophy_happy_animlist);
            }else{
                mIvTrophy.setImageResource(R.drawable.trophy_unhappy_animlist);
            }

            // The cast holds only while both trophy resources are animation lists. The delay below
            // is the frame count times the first frame's duration; for example, 12 frames of 80 ms
            // give 960 ms.
            AnimationDrawable animationDrawable = (AnimationDrawable) mIvTrophy.getDrawable();
            animationDrawable.start();
            // Swap to the static trophy once the animation has played through
            BaseApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(status == 0){
                        mIvTrophy.setImageResource(R.drawable.ic_trophy_happy49);
                    }else{
                        mIvTrophy.setImageResource(R.drawable.ic_trophy_unhappy74);
                    }
                }
            }, animationDrawable.getNumberOfFrames() * animationDrawable.getDuration(0));
        }

        if(TextUtils.isEmpty(item.getTitle())){
            mTvTitle.setText("");
        }else{
            mTvTitle.setText(item.getTitle());
        }

        if (TextUtils.isEmpty(item.getDesc())){
            mTvDesc.setText("");
        }else {
            mTvDesc.setText(item.getDesc());
        }
    }


}
