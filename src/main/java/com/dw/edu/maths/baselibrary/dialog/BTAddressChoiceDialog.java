/*
 * Shows a dialog with a three-level address picker: one wheel each for provinces, for cities
 * grouped by province id, and for areas grouped by city id. setData stores the source lists and
 * the three selected ids, or works out default ids. updateWheels then fills each wheel and scrolls
 * it to the entry whose id matches. When a wheel reports a selection, onSelected records that
 * level's id and refills every level below it from the maps, so the three ids stay consistent.
 * setData has to be called before the wheels report selections, because the refresh steps read the
 * maps directly.
 */
package com.dw.edu.maths.baselibrary.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.R;
import com.dw.edu.maths.baselibrary.dialog.BTWheelView.WheelItem;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class BTAddressChoiceDialog extends BTWheelBaseDialog {

    // 组件
    private BTWheelView mProviceWheel;
    private BTWheelView mCityWheel;
    private BTWheelView mAreaWheel;

    // 监听器
    private OnAdderssSelectedListener mOnAdderssSelectedListener;

    // 内部数据
    private ArrayList<BTWheelView.WheelItem> mWheelProvices;
    /**
     * Cities keyed by the id of their province, so the key is a WheelItem id and not a position in
     * the province list.
     */
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mWheelCities;
    /**
     * Areas keyed by the id of their city, in the same way as the cities.
     */
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mWheelAreas;

    /**
     * The current selection is held as item ids, not wheel positions, and these ids are what the
     * listener receives.
     */
    private int mProviceId;
    private int mCityId;
    private int mAreaId;

    public interface OnAdderssSelectedListener {
        void onSelected(int proviceId, int cityId, int areaId);
    }

    public void setOnAdderssSelectedListener(OnAdderssSelectedListener l) {
        mOnAdderssSelectedListener = l;
    }

    public BTAddressChoiceDialog(Context context, boolean cancel) {
        super(context);
        // initialize finds and configures all views before create receives the root view.
        create(cancel, initialize());
    }

    private View initialize() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.bt_custom_address_choice_dialog, null);
        // 对话框布局
        mTitleTv = (TextView) root.findViewById(R.id.title_tv);
        mProviceWheel = (BTWheelView) root.findViewById(R.id.provice);
        mCityWheel = (BTWheelView) root.findViewById(R.id.city);
        mAreaWheel = (BTWheelView) root.findViewById(R.id.area);
        mConfirmTv = (TextView) root.findViewById(R.id.confirm_tv);
        mCancelTv = (TextView) root.findViewById(R.id.cancel_tv);
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        // 初始化滚轮
        setupWheels();
        return root;
    }

    private void setupWheels() {
        // Every wheel gets three quarters of the screen width as its parent width; for example, a
        // 1080 px screen gives 810.
        int parentWidth = (int) (mScreenWidth * 0.75f);

        // 省份
        mProviceWheel.setOnBTWheelViewSelectedListener(this);
        // This order tag is what onSelected switches on to tell which level moved.
        mProviceWheel.setWheelOrder(BTWheelView.WHEELORDER.FIRST);
        mProviceWheel.setWheelCount(3);
        mProviceWheel.setWheelTextSize(15);
        mProviceWheel.setHalfOffset(1);
        mProviceWheel.setParentViewWidth(parentWidth);

        // 城市
        mCityWheel.setOnBTWheelViewSelectedListener(this);
        mCityWheel.setWheelOrder(BTWheelView.WHEELORDER.SECOND);
        mCityWheel.setWheelCount(3);
        mCityWheel.setWheelTextSize(15);
        mCityWheel.setHalfOffset(1);
        mCityWheel.setParentViewWidth(parentWidth);

        // 区/县
        mAreaWheel.setOnBTWheelViewSelectedListener(this);
        mAreaWheel.setWheelOrder(BTWheelView.WHEELORDER.THIRD);
        mAreaWheel.setWheelCount(3);
        mAreaWheel.setWheelTextSize(15);
        mAreaWheel.setHalfOffset(1);
        mAreaWheel.setParentViewWidth(parentWidth);
    }

    /**
     * The whole call is ignored if any source is null, so earlier data and ids stay in place.
     */
    public void setData(ArrayList<BTWheelView.WheelItem> provices, HashMap<Integer, ArrayList<BTWheelView.WheelItem>> cities,
            HashMap<Integer, ArrayList<BTWheelView.WheelItem>> areas, int proviceId, int cityId, int areaId) {
        // 源轮子数据存在
        if (provices == null || cities == null || areas == null) return;
        mWheelProvices = provices;
        mWheelCities = cities;
        mWheelAreas = areas;

        // The given ids are used only when all three are zero or more; for example, (5, 12, -1)
        // falls through to the defaults and province 5 is dropped too.
        if (proviceId >=0 && cityId >= 0 && areaId >= 0) {
            mProviceId = proviceId;
            mCityId = cityId;
            mAreaId = areaId;
        }else {
            setDefaultIds(); // 设置默认的轮子ID
        }
        updateWheels(); // 更新轮子
    }

    /**
     * The province comes from the first list element, then the first non-null city of that
     * province, then the first non-null area of that city. Each lookup uses the id chosen just
     * before it, so the order matters, and a level with no list keeps its previous id.
     */
    private void setDefaultIds() {
        // 省份数据
        if (mWheelProvices != null && !mWheelProvices.isEmpty()) {
            WheelItem ai = mWheelProvices.get(0);
            if (ai != null)
                mProviceId = ai.id;
        }

        // 城市数据
        if (mWheelCities != null) {
            ArrayList<WheelItem> wheelCities = mWheelCities.get(mProviceId);
            if (wheelCities != null) {
                for (int i = 0; i < wheelCities.size(); i++) {
                    WheelItem ci = wheelCities.get(i);
                    if (ci != null) {
                        mCityId = ci.id;
                        break;
                    }
                }
            }
        }

        // 区/县数据
        if (mWheelAreas != null) {
            ArrayList<WheelItem> wheelAreas = mWheelAreas.get(mCityId);
            if (wheelAreas != null) {
                for (int i = 0; i < wheelAreas.size(); i++) {
                    WheelItem di = wheelAreas.get(i);
                    if (di != null) {
                        mAreaId = di.id;
                        break;
                    }
                }
            }
        }
    }

    private void updateWheels() {
        mProviceWheel.setData(mWheelProvices);
        // The position is found by searching for the stored id, because positions differ from ids.
        mProviceWheel.setSelection(getProviceIndex(), true, false);

        mCityWheel.setData(mWheelCities.get(mProviceId));
        mCityWheel.setSelection(getCityIndex(), true, false);

        mAreaWheel.setData(mWheelAreas.get(mCityId));
        mAreaWheel.setSelection(getAreaIndex(), true, false);
    }

    /**
     * Linear scan for the position of the item with the stored id; returns 0 when the list is
     * missing or nothing matches, and the stored id itself is not changed.
     */
    private int getProviceIndex() {
        int idx = 0;
        if (mWheelProvices != null) {
            for (int i = 0; i < mWheelProvices.size(); i++) {
                WheelItem pi = mWheelProvices.get(i);
                if (pi != null && pi.id == mProviceId) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

    /**
     * Searches only the city list of the current province, so it must run after mProviceId is
     * settled.
     */
    private int getCityIndex() {
        int idx = 0;
        if (mWheelCities != null) {
            ArrayList<WheelItem> wheelCities = mWheelCities.get(mProviceId);
            if (wheelCities != null) {
                for (int i = 0; i < wheelCities.size(); i++) {
                    WheelItem ci = wheelCities.get(i);
                    if (ci != null && ci.id == mCityId) {
                        idx = i;
                        break;
                    }
                }
            }
        }
        return idx;
    }

    /**
     * Searches only the area list of the current city, so it must run after mCityId is settled.
     */
    private int getAreaIndex() {
        int idx = 0;
        if (mWheelAreas != null) {
            ArrayList<WheelItem> wheelAreas = mWheelAreas.get(mCityId);
            if (wheelAreas != null) {
                for (int i = 0; i < wheelAreas.size(); i++) {
                    WheelItem ai = wheelAreas.get(i);
                    if (ai != null && ai.id == mAreaId) {
                        idx = i;
                        break;
                    }
                }
            }
        }
        return idx;
    }

    @Override
    public void onSelected(int index, int order) {
        // Order values FIRST, SECOND and THIRD are the ones given to the wheels in setupWheels.
        // Moving a wheel resets every wheel below it to its first entry.
        switch (order) {
        case BTWheelView.WHEELORDER.FIRST:
            updateProviceId(index);
            // Cities are refreshed before areas because the area list is looked up by the newly
            // chosen city id.
            updateCityWheel();
            updateAreaWheel();
            break;
        case BTWheelView.WHEELORDER.SECOND:
            updateCityId(index);
            updateAreaWheel();
            break;
        case BTWheelView.WHEELORDER.THIRD:
            updateAreaId(index);
            break;
        default:
            break;
        }
    }

    /**
     * An out-of-range index or a null entry leaves the province id unchanged.
     */
    private void updateProviceId(int idx) {
        if (mWheelProvices == null) return;
        if (idx >= 0 && idx < mWheelProvices.size()) {
            WheelItem pi = mWheelProvices.get(idx);
            if (pi != null) {
                mProviceId = pi.id;
            }
        }
    }

    private void updateCityId(int idx) {
        if (mWheelCities == null) return;
        // Looks up the list by the current province id, so a province change has to be recorded
        // first.
        ArrayList<WheelItem> wheelCities = mWheelCities.get(mProviceId);
        if (wheelCities != null) {
            if (idx >= 0 && idx < wheelCities.size()){
                WheelItem ci = wheelCities.get(idx);
                if (ci != null) {
                    mCityId = ci.id;
                }
            }
        }
    }

    private void updateAreaId(int idx) {
        if (mWheelAreas == null) return;
        ArrayList<WheelItem> wheelAreas = mWheelAreas.get(mCityId);
        if (wheelAreas != null) {
            if (idx >= 0 && idx < wheelAreas.size()) {
                WheelItem ai = wheelAreas.get(idx);
                if (ai != null) {
                    mAreaId = ai.id;
                }
            }
        }
    }

    private void updateCityWheel() {
        // Takes the first city of the new province; if that entry is null or the list is empty,
        // mCityId keeps its old value.
        updateCityId(0);
        mCityWheel.setData(mWheelCities.get(mProviceId));
        mCityWheel.setSelection(getCityIndex());
    }

    private void updateAreaWheel() {
        // Clearing the id first means a city with no areas leaves 0 here instead of an area id
        // from the previous city.
        mAreaId = 0;
        updateAreaId(0);
        mAreaWheel.setData(mWheelAreas.get(mCityId));
        mAreaWheel.setSelection(getAreaIndex());
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // A tap while any wheel is still scrolling is ignored completely and the dialog stays
        // open, so the reported ids never come from a wheel that has not settled.
        if (isFling()) return;
        if (mDialog != null) {
            // Both buttons reset the wheels and close the dialog; the ids are left as they are, so
            // the listener still receives them.
            resetWheel();
            mDialog.dismiss();
        }

        // Only the confirm button reports the selection; cancel just closes.
        if (v.equals(mConfirmTv)) {
            // 地址选择监听器
            if (mOnAdderssSelectedListener != null) {
                mOnAdderssSelectedListener.onSelected(mProviceId, mCityId, mAreaId);
            }
        }
    }

    /**
     * Returns false when any wheel view is missing, so button taps are then handled immediately.
     */
    private boolean isFling() {
        if (mProviceWheel == null || mCityWheel == null || mAreaWheel == null)
            return false;

        // A single unfinished wheel is enough to count as scrolling.
        if (!mProviceWheel.isFinished() || !mCityWheel.isFinished() || !mAreaWheel.isFinished())
            return true;

        return false;
    }

    @Override
    protected void resetWheel() {
        if (mProviceWheel != null) mProviceWheel.resetWheel();
        if (mCityWheel != null) mCityWheel.resetWheel();
        if (mAreaWheel != null) mAreaWheel.resetWheel();
    }

    /**
     * Calls destory on each wheel that exists; it does not close the dialog.
     */
    public void destory() {
        if (mProviceWheel != null) mProviceWheel.destory();
        if (mCityWheel != null) mCityWheel.destory();
        if (mAreaWheel != null) mAreaWheel.destory();
    }
}
