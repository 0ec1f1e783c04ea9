/*
 * Base view holder that makes its whole item view clickable, logging each click through AopLog and
 * then passing the holder and its current adapter position to an OnItemClickListener.
 */
package com.dw.edu.maths.baselibrary.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ViewUtils;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    public String logTrackInfo;

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    public void setOnItemClickListener(final OnItemClickListener l) {
        if (l != null && itemView != null) {
            itemView.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    // The position is read at click time, so it follows moves; it can be
                    // RecyclerView.NO_POSITION while an update is pending.
                    l.onItemClick(BaseRecyclerHolder.this, getAdapterPosition());
                }
            }, 500));
        }
    }

    public void removeItemClickListener() {
        if (itemView != null) {
            itemView.setOnClickListener(null);
        }
    }
}
