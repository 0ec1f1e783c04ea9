/*
 * Shows a two-level picker in one ListView: first the provinces read from the provinces.xml asset,
 * then the cities of the tapped province. The adapter reads the shared mProvinces list, so the
 * level changes when that list is replaced. mState records the level: getProvinceString sets it to
 * 0 and getCityString to 1. The title-bar back item and the back key both use it to step from
 * cities back to provinces before closing. Tapping a city looks up its ids in the same asset and,
 * when they are found, returns the province name, city name and ids as the result, then finishes.
 */
package com.dw.edu.maths.eduuser.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.provinces.City;
import com.dw.edu.maths.baselibrary.utils.provinces.Province;
import com.dw.edu.maths.baselibrary.utils.provinces.ProvinceUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.eduuser.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseProvinceActivity extends BaseActivity {

    public static final String EXTRA_PROVINCE = "extra_province";
    public static final String EXTRA_CITY = "extra_city";
    /**
     * Holds the int array that ProvinceUtils.getProvinceIdByString returns for the chosen province
     * and city.
     */
    public static final String EXTRA_IDS = "extra_ids";

    private ListView mListView;
    /**
     * Rows now shown, either province names or city names. The adapter reads this field directly,
     * so assigning a new list and calling notifyDataSetChanged switches the level.
     */
    private List<String> mProvinces = new ArrayList<>();
    private ProvinceAdapter mAdapter;
    /**
     * Parsed in loadData; it stays null if the asset cannot be opened, which leaves the list
     * empty.
     */
    private HashMap<Province, ArrayList<City>> mProvinceMap = null;

    private int mState = 0;  //0:选择省级  1:选择市级

    /**
     * Kept after the city level opens, for the id lookup and so that backToProvince can scroll
     * back to it.
     */
    private String mSelProvince;
    private String mSelCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_province);
        initViews();
        loadData();
    }

    @Override
    public void onDestroy() {
        // The lists are nulled here; getCount treats a null mProvinces as zero rows, so late
        // adapter calls do not fail.
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (mProvinceMap != null) {
            mProvinceMap.clear();
            mProvinceMap = null;
        }
        if (mProvinces != null) {
            mProvinces.clear();
            mProvinces = null;
        }
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View unused) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // At the city level, the left title item returns to the province list instead of
                // closing the screen.
                if (mState == 1) {
                    backToProvince();
                } else
                    finish();
            }
        });

        mListView = findViewById(R.id.list);

    }

    /**
     * 从 assets 读取省市数据并显示省级列表
     */
    private void loadData() {
        InputStream in = null;
        try {
            in = getResources().getAssets().open("provinces.xml");

            // An IOException is only logged and mProvinceMap stays null; getProvinceString then
            // returns null and the adapter shows no rows.
            mProvinceMap = ProvinceUtils.getProvinceByParseXML(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if(in != null){
                try{
                    in.close();
                }catch(Exception e){
                }
            }
        }

        mProvinces = getProvinceString();
        mAdapter = new ProvinceAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Subtracts the header views so the position indexes mProvinces; an index out of
                // range makes getItem return null.
                position = position - mListView.getHeaderViewsCount();
                if (mAdapter == null)
                    return;
                if (mState == 0) {
                    mSelProvince = (String) mAdapter.getItem(position);
                    // A name with no matching province gives an empty list, not null, so the list
                    // moves to an empty city level. Null comes back only for an empty name or a
                    // missing map.
                    List<String> citys = getCityString(mSelProvince);
                    if (citys != null) {
                        mProvinces = citys;
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(0);
                    }
                } else {
                    mSelCity = (String) mAdapter.getItem(position);

                    InputStream in = null;
                    try {
                        in = getResources().getAssets().open("provinces.xml");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The asset is opened a second time for the id lookup; if opening failed, in
                    // is null and is passed on as is.
                    int[] provinceInt = ProvinceUtils.getProvinceIdByString(in, mSelProvince, mSelCity);
                    if(in != null){
                        try{
                            in.close();
                        }catch(Exception e){
                        }
                    }

                    // Only a found id array ends the screen with RESULT_OK; otherwise the city
                    // list stays on screen.
                    if (provinceInt != null) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_PROVINCE, mSelProvince);
                        intent.putExtra(EXTRA_CITY, mSelCity);
                        intent.putExtra(EXTRA_IDS, provinceInt);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 获取省级字符串，按 id 排序
     */
    private List<String> getProvinceString() {
        // The level is reset to province before the null check, so it is 0 even when there is no
        // data.
        mState = 0;
        if (mProvinceMap == null)
            return null;

        List<String> provinceStrs = null;
        List<Province> provinces = new ArrayList<>();
        for (Map.Entry<Province, ArrayList<City>> provinceMapEntry : mProvinceMap.entrySet()) {
            Province province = provinceMapEntry.getKey();
            if (province != null) {
                provinces.add(province);
            }
        }
        // Exchange sort by ascending id, since HashMap entry order is unspecified. Example with
        // ids 3,1,2: at i=0, 3 and 1 swap to give 1,3,2; at i=1, 3 and 2 swap to give 1,2,3.
        for (int i = 0; i < provinces.size(); i++) {
            for (int j = i + 1; j < provinces.size(); j++) {
                if (provinces.get(i).getId() > provinces.get(j).getId()) {
                    Collections.swap(provinces, i, j);
                }
            }
        }

        provinceStrs = new ArrayList<>();
        for (int i = 0; i < provinces.size(); i++) {
            provinceStrs.add(provinces.get(i).getName());
        }
        return provinceStrs;
    }

    /**
     * 获取指定省份下的城市字符串
     */
    private List<String> getCityString(String province) {
        // The level is set to city before the argument checks.
        mState = 1;
        if (TextUtils.isEmpty(province) || mProvinceMap == null)
            return null;

        List<String> cityStrs = new ArrayList<>();
        boolean isFind = false;
        for (Map.Entry<Province, ArrayList<City>> provinceMapEntry : mProvinceMap.entrySet()) {
            // isFind stops the scan at the entry after the first province whose name matches; null
            // or unnamed cities are skipped.
            if (isFind)
                break;
            Province provinceItem = provinceMapEntry.getKey();
            if (provinceItem != null && !TextUtils.isEmpty(provinceItem.getName()) && provinceItem.getName().equals(province)) {
                isFind = true;
                ArrayList<City> cities = provinceMapEntry.getValue();
                if (cities != null) {
                    for (int i = 0; i < cities.size(); i++) {
                        City itemCity = cities.get(i);
                        if (itemCity == null || TextUtils.isEmpty(itemCity.getName()))
                            continue;
                        cityStrs.add(itemCity.getName());
                    }
                }
            }
        }
        return cityStrs;
    }

    private void backToProvince() {
        mProvinces = getProvinceString();
        // -1 means the earlier province is not in the rebuilt list, and in that case no scroll
        // happens.
        int selPosition = -1;
        if (!TextUtils.isEmpty(mSelProvince) && mProvinces != null) {
            for (int i = 0; i < mProvinces.size(); i++) {
                String item = mProvinces.get(i);
                if (mSelProvince.equals(item)) {
                    selPosition = i;
                    break;
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Example: if the chosen province is third in the sorted list, selPosition is 2 and the
        // list jumps back to that row.
        if (selPosition >= 0 && mListView != null) {
            mListView.setSelection(selPosition);
        }
    }

    private class ProvinceAdapter extends BaseAdapter {

        private Context mContext;

        ProvinceAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mProvinces == null ? 0 : mProvinces.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for negative or too-large indices, which can come from the header
            // adjustment in the click handler.
            if (mProvinces == null || i < 0 || i >= mProvinces.size())
                return null;
            return mProvinces.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler relies only on the position.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the holder kept in the view tag, which avoids repeated
            // findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.choose_province_item, null);
                holder.mProvince = view.findViewById(R.id.province);
                holder.arrow = view.findViewById(R.id.arrow);
                holder.bottomDivider = view.findViewById(R.id.item_bottom_divider);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String item = (String) getItem(i);
            // The divider shows only under the last row. The arrow shows only at the province
            // level, because tapping a city ends the screen.
            holder.bottomDivider.setVisibility(getCount()-1==i?View.VISIBLE:View.GONE);
            if (mState == 0) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
            holder.mProvince.setText(item);
            return view;
        }

        private class ViewHolder {
            TextView mProvince;
            ImageView arrow;
            View bottomDivider;
        }
    }

    /**
     * Plain intent with no extras; the choice comes back in EXTRA_PROVINCE, EXTRA_CITY and
     * EXTRA_IDS.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, ChooseProvinceActivity.class);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed in both states: it returns from cities to provinces, or finishes at
            // the province level. Other keys report as not handled.
            case KeyEvent.KEYCODE_BACK:
                if (mState == 1) {
                    backToProvince();
                } else
                    finish();
                return true;
        }
        return false;
    }

    @Override
    public String getPageName() {
        return "Math_Location_Select";
    }
}
