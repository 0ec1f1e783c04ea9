/*
 * Lets the user pick a province and then one of its cities from a two-level list, and returns the
 * pair to the caller as an activity result. loadData parses the bundled provinces.xml asset once
 * into mProvinceMap. The single ProvinceAdapter always shows whatever list mProvinces holds, so
 * switching level means replacing that field and notifying the adapter. mState records the level:
 * getProvinceString sets it to 0 and getCityString sets it to 1. Row clicks, the title-bar back
 * item and the back key all branch on mState, and a city click finishes with RESULT_OK only when
 * ids are found for the pair.
 */
package com.dw.edu.maths.user;

import android.app.Activity;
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

import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.provinces.City;
import com.dw.edu.maths.util.provinces.Province;
import com.dw.edu.maths.util.provinces.ProvinceUtils;
import com.dw.edu.maths.view.TitleBarV1;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 省市选择页面
 */
public class ChooseProvinceActivity extends BaseActivity {
    /**
     * Result extra keys; EXTRA_IDS carries the int array returned by
     * ProvinceUtils.getProvinceIdByString for the chosen names.
     */
    public static final String EXTRA_PROVINCE = "extra_province";
    public static final String EXTRA_CITY = "extra_city";
    public static final String EXTRA_IDS = "extra_ids";

    /**
     * Province name picked at level 0, kept while browsing its cities so the id lookup and
     * backToProvince can use it.
     */
    public String mSelProvince;
    public String mSelCity;

    /**
     * 0代表省级用户界面
     * 1代表地市级用户界面
     */
    public int mState = 0;

    /**
     * Rows currently shown, either province names in id order or the city names of mSelProvince;
     * the adapter reads this field directly.
     */
    public List<String> mProvinces = new ArrayList<>();
    public ListView mListView;
    public ProvinceAdapter mAdapter;
    /**
     * Parsed asset mapping each province to its cities; stays null if opening the asset throws,
     * and then both list builders return null and the list is empty.
     */
    public HashMap<Province, ArrayList<City>> mProvinceMap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_province);

        // initViews must run first because loadData attaches the adapter to mListView.
        initViews();
        loadData();
    }

    public final void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // At city level the back item returns to the province list instead of closing the
                // page.
                if (mState == 1) {
                    backToProvince();
                } else {
                    finish();
                }
            }
        });
        mListView = findViewById(R.id.list);
    }

    public final void loadData() {
        {
            // The stream is needed only for the parse and is closed in finally; failures while
            // closing are ignored.
            InputStream in = null;
            try {
                in = getResources().getAssets().open("provinces.xml");
                mProvinceMap = ProvinceUtils.getProvinceByParseXML(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {

                }
            }
        }

        mProvinces = getProvinceString();
        mAdapter = new ProvinceAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views, so they are subtracted to index
                // mProvinces; a negative pos makes getItem return null, and getCityString then
                // returns null, so the list is left as it is.
                int pos = position - mListView.getHeaderViewsCount();
                if (mAdapter != null) {
                    if (mState == 0) {
                        mSelProvince = (String) mAdapter.getItem(pos);
                        // A non-null city list, even an empty one, replaces the provinces and
                        // scrolls back to the first row.
                        List<String> citys = getCityString(mSelProvince);
                        if (citys != null) {
                            mProvinces = citys;
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(0);
                        }
                    } else {
                        mSelCity = (String) mAdapter.getItem(pos);
                        // The asset is opened again because the stream used by loadData is already
                        // closed; the chosen province and city names are passed to the id lookup.
                        InputStream in = null;
                        try {
                            in = getResources().getAssets().open("provinces.xml");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        int[] ids = ProvinceUtils.getProvinceIdByString(in, mSelProvince, mSelCity);
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e) {

                        }
                        // With no ids the page stays open on the city list.
                        if (ids != null) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_PROVINCE, mSelProvince);
                            intent.putExtra(EXTRA_CITY, mSelCity);
                            intent.putExtra(EXTRA_IDS, ids);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds province names from the keys of mProvinceMap in ascending id order and resets
     * mState to 0; returns null when the map is null.
     */
    public final List<String> getProvinceString() {
        mState = 0;

        List<Province> provinces = null;
        List<String> provinceStrings = null;

        if (mProvinceMap != null) {
            provinces = new ArrayList<>();
            Iterator<Map.Entry<Province, ArrayList<City>>> iter = mProvinceMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                Province province = (Province) entry.getKey();
                if (province != null) {
                    provinces.add(province);
                }
            }

            // 按照id排序
            for (int i = 0; i < provinces.size(); i++) {
                for (int j = i + 1; j < provinces.size(); j++) {
                    if (provinces.get(i).getId() > provinces.get(j).getId()) {
                        Collections.swap(provinces, i, j);
                    }
                }
            }

            provinceStrings = new ArrayList<>();
            for (int i = 0; i < provinces.size(); i++) {
                provinceStrings.add(provinces.get(i).getName());
            }
        }

        return provinceStrings;
    }

    /**
     * Returns the city names of the first entry whose province name equals province, skipping null
     * or empty city names. mState becomes 1 even when the result is null for an empty name or a
     * null map, and an unknown name yields an empty list.
     */
    public final List<String> getCityString(String province) {
        mState = 1;

        List<String> citys = null;
        if (!TextUtils.isEmpty(province) && mProvinceMap != null) {
            citys = new ArrayList<>();
            Iterator<Map.Entry<Province, ArrayList<City>>> iter = mProvinceMap.entrySet().iterator();

            boolean isFind = false;
            // isFind stops the scan after the first matching province.
            while (iter.hasNext() && !isFind) {
                Map.Entry entry = iter.next();
                Province pro = (Province) entry.getKey();
                if (pro != null && !TextUtils.isEmpty(pro.getName()) && pro.getName().equals(province)) {
                    ArrayList<City> cs = (ArrayList<City>) entry.getValue();
                    if (cs != null) {
                        for (int i = 0; i<cs.size(); i++) {
                            City c = cs.get(i);
                            if (c != null && !TextUtils.isEmpty(c.getName())) {
                                citys.add(c.getName());
                            }
                        }
                    }
                    isFind = true;
                }
            }
        }

        return citys;
    }

    @Override
    public String getPageName() {
        return "Math_Location_Select";
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // At city level Back returns to the provinces; in either branch the key is consumed by
        // returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mState == 1) {
                backToProvince();
            } else {
                finish();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores the province list and scrolls to the previously chosen province; if it is the third
     * name in id order, pos becomes 2. pos stays -1 and no scroll happens when nothing was chosen
     * or the name is not found.
     */
    public final void backToProvince() {
        mProvinces = getProvinceString();
        int pos = -1;
        if (!TextUtils.isEmpty(mSelProvince) && mProvinces != null) {
            for (int i = 0; i < mProvinces.size(); i++) {
                String pro = mProvinces.get(i);

                if (mSelProvince.equals(pro)) {
                    pos = i;
                    break;
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (pos >= 0 && mListView != null) {
            mListView.setSelection(pos);
        }
    }

    private class ViewHolder {
        public TextView mProvince;
        public ImageView arrow;
        public View bottomDivider;
    }


    /**
     * Adapter over the outer mProvinces field, so replacing that field and calling
     * notifyDataSetChanged switches the list between levels.
     */
    private class ProvinceAdapter extends BaseAdapter {
        public Context mContext;

        public ProvinceAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mProvinces == null ? 0 : mProvinces.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, such as negative ones from header clicks, return null
            // instead of throwing.
            if (mProvinces != null && position >= 0 && position < mProvinces.size()) {
                return mProvinces.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; the click listener works from positions.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_province_item, null);
                holder.mProvince = convertView.findViewById(R.id.province);
                holder.arrow = convertView.findViewById(R.id.arrow);
                holder.bottomDivider = convertView.findViewById(R.id.item_bottom_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String pro = (String) getItem(position);
            // Only the last row shows its bottom divider; with 5 rows only position 4 does.
            holder.bottomDivider.setVisibility(getCount() - 1 == position ? View.VISIBLE : View.GONE);
            // The arrow shows only at province level, where a tap opens a city list.
            if (mState == 0) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
            holder.mProvince.setText(pro);
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and drops the list, map and view references once the page is
        // destroyed.
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        mAdapter = null;
        if (mProvinceMap != null) {
            mProvinceMap.clear();
            mProvinceMap = null;
        }
        if (mProvinces != null) {
            mProvinces.clear();
            mProvinces = null;
        }
    }

    /**
     * Plain intent with no extras; the result comes back under the EXTRA_ keys above.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, ChooseProvinceActivity.class);
    }
}
