/*
 * Pager adapter with one page per collected-medal record. The constructor resolves each
 * MedalCollect through StudyEngine's medal manager into a MedalItem. instantiateItem inflates a
 * page, binds it with MedalVpHolder, and caches the view by position so destroyItem can remove it.
 * getItemPosition returns POSITION_NONE, so the pager rebuilds its pages on data changes.
 */
package com.dw.edu.maths.setting.medal.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.medal.api.Medal;
import com.dw.edu.maths.edubean.medal.api.MedalCollect;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.setting.item.MedalItem;

import java.util.ArrayList;
import java.util.List;

public class MedalPagerAdapter extends PagerAdapter {
    public List<MedalItem> mItems;
    public Context mContext;
    public SparseArray<View> mViews = new SparseArray<>();
    public MedalPagerAdapter(Context context, List<MedalCollect> medalCollectList) {
        mContext = context;
        mItems = new ArrayList<>();
        if (medalCollectList != null) {
            for (MedalCollect medalCollect : medalCollectList) {
                // Null records and records with a null id are skipped, so a page index can differ
                // from the input list index. The looked-up Medal is stored as returned, and a
                // missing status becomes 1.
                if (medalCollect != null && medalCollect.getMedalId() != null) {
                    Medal medal = StudyEngine.singleton().getMedalMgr().getMedal(medalCollect.getMedalId());
                    MedalItem medalItem = new MedalItem(0, medal, medalCollect.getStatus() != null ? medalCollect.getStatus() : 1,
                            medalCollect.getCollectTime());
                    mItems.add(medalItem);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@Nullable ViewGroup container, int position) {
        View itemView = View.inflate(mContext, R.layout.item_vp_medal, null);
        MedalItem item = mItems.get(position);
        MedalVpHolder vpHolder = new MedalVpHolder(itemView);
        if (item != null) {
            vpHolder.setInfo(item);
        }
        // Overwrites any view already cached for this position. destroyItem removes the cached
        // view rather than the object it is passed.
        mViews.put(position, itemView);
        if (container != null) {
            container.addView(itemView);
        }

        return itemView;
    }

    @Override
    public void destroyItem(@Nullable ViewGroup container, int position, @Nullable Object object) {
        if (container != null) {
            container.removeView(mViews.get(position));
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Treats every page as changed, so each notifyDataSetChanged recreates all pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@Nullable View view, @Nullable Object object) {
        // The page key returned by instantiateItem is the view itself.
        return view == object;
    }
}
