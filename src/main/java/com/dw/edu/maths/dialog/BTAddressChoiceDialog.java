/*
 * Three-wheel picker for province, city and area ids built on the wheel base dialog: the
 * constructor inflates the layout, configures the wheels and wraps the view in the dialog. setData
 * stores a province list plus two maps keyed by parent id, picks starting ids and fills the
 * wheels. Each wheel reports a selection through onSelected, which updates the chosen id and
 * refills every wheel below it, and the confirm button passes the three current ids to the
 * registered listener.
 */
package com.dw.edu.maths.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.R;
import com.dw.edu.maths.dialog.BTWheelView.WheelItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地址传统选择选择对话框
 */
@SuppressLint("InflateParams")
public class BTAddressChoiceDialog extends BTWheelBaseDialog {

    public OnAdderssSelectedListener mOnAdderssSelectedListener;

    public BTWheelView mProviceWheel;
    public BTWheelView mCityWheel;
    public BTWheelView mAreaWheel;

    public ArrayList<BTWheelView.WheelItem> mWheelProvices;
    /**
     * Keyed by province id, each value being that province's city list; mWheelAreas is keyed the
     * same way by city id.
     */
    public HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mWheelCities;
    public HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mWheelAreas;

    /**
     * Currently chosen ids, not wheel positions; the get*Index methods turn them back into
     * positions.
     */
    public int mProviceId;
    public int mCityId;
    public int mAreaId;

    public BTAddressChoiceDialog(Context context, boolean cancelable) {
        super(context);
        View customView = initialize();
        create(cancelable, customView);
    }

    /**
     * Runs from the constructor before create, so every view field and wheel is set when the
     * dialog is built.
     */
    public final View initialize() {
        View customView = LayoutInflater.from(mContext).inflate(R.layout.bt_custom_address_choice_dialog, null);

        mTitleTv = (TextView) customView.findViewById(R.id.title_tv);
        mProviceWheel = (BTWheelView) customView.findViewById(R.id.provice);
        mCityWheel= (BTWheelView) customView.findViewById(R.id.city);
        mAreaWheel = (BTWheelView) customView.findViewById(R.id.area);
        mConfirmTv = (TextView) customView.findViewById(R.id.confirm_tv);
        mCancelTv = (TextView) customView.findViewById(R.id.cancel_tv);

        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        setupWheels();
        return customView;
    }

    public void setOnAdderssSelectedListener(OnAdderssSelectedListener l) {
        mOnAdderssSelectedListener = l;
    }

    public final void setupWheels() {
        // Same three-quarter width as the dialog window set in create.
        int parentWidth = (int) (mScreenWidth * 0.75f);
        // The order values 1, 2 and 3 are the wheelOrder keys onSelected switches on, so they must
        // stay in step with that switch.
        mProviceWheel.setOnBTWheelViewSelectedListener(this);
        mProviceWheel.setWheelOrder(1);
        mProviceWheel.setWheelCount(3);
        mProviceWheel.setWheelTextSize(15);
        mProviceWheel.setHalfOffset(1);
        mProviceWheel.setParentViewWidth(parentWidth);

        mCityWheel.setOnBTWheelViewSelectedListener(this);
        mCityWheel.setWheelOrder(2);
        mCityWheel.setWheelCount(3);
        mCityWheel.setWheelTextSize(15);
        mCityWheel.setHalfOffset(1);
        mCityWheel.setParentViewWidth(parentWidth);

        mAreaWheel.setOnBTWheelViewSelectedListener(this);
        mAreaWheel.setWheelOrder(3);
        mAreaWheel.setWheelCount(3);
        mAreaWheel.setWheelTextSize(15);
        mAreaWheel.setHalfOffset(1);
        mAreaWheel.setParentViewWidth(parentWidth);
    }

    public void setData(ArrayList<WheelItem> wheelProvices,
            HashMap<Integer, ArrayList<WheelItem>> wheelCities,
            HashMap<Integer, ArrayList<WheelItem>> wheelAreas, int proviceId,
            int cityId, int areaId) {
        // Any null collection makes the call a no-op, keeping the earlier data and ids.
        if(wheelProvices == null ||
                wheelCities == null ||
                wheelAreas == null) {
            return ;
        }

        mWheelProvices = wheelProvices;
        mWheelCities = wheelCities;
        mWheelAreas = wheelAreas;
        // One negative id discards all three given ids and picks defaults, e.g. ids (11, -1, 1101)
        // become the first province, its first non-null city and that city's first non-null area.
        if(proviceId < 0 || cityId < 0 || areaId < 0) {
            setDefaultIds();
        } else {
            mProviceId = proviceId;
            mCityId = cityId;
            mAreaId = areaId;
        }

        updateWheels();
    }

    /**
     * Defaults cascade: the city lookup uses the province id just chosen, and the area lookup uses
     * the city id. When a list is missing or holds only nulls, that id keeps its previous value.
     */
    public final void setDefaultIds() {
        // 设置省份的默认值
        if(mWheelProvices != null && !mWheelProvices.isEmpty()) {
            WheelItem itemProvice = mWheelProvices.get(0);
            if(itemProvice != null) {
                mProviceId = itemProvice.id;
            }
        }
        // 设置城市的默认值
        if(mWheelCities != null) {
            ArrayList<WheelItem> itemsCity = mWheelCities.get(mProviceId);
            if(itemsCity != null) {
                for(int i = 0; i < itemsCity.size(); i++) {
                    WheelItem itemCity = itemsCity.get(i);
                    if(itemCity != null) {
                        mCityId = itemCity.id;
                        break;
                    }
                }
            }
        }
        // 设置地区的默认值
        if(mWheelAreas != null) {
            ArrayList<WheelItem> itemsArea = mWheelAreas.get(mCityId);
            if(itemsArea != null) {
                for(int i = 0; i < itemsArea.size(); i++) {
                    WheelItem itemArea = itemsArea.get(i);
                    if(itemArea != null) {
                        mAreaId = itemArea.id;
                        break;
                    }
                }
            }
        }
    }
    public final void updateWheels() {

        // Order matters here: the city list is chosen by mProviceId and the area list by mCityId.
        mProviceWheel.setData(mWheelProvices);
        mProviceWheel.setSelection(getProviceIndex(), true, false);

        // 城市跟随省份
        mCityWheel.setData(mWheelCities.get(mProviceId));
        mCityWheel.setSelection(getCityIndex(), true, false);

        mAreaWheel.setData(mWheelAreas.get(mCityId));
        mAreaWheel.setSelection(getAreaIndex(), true, false);
    }

    public final int getProviceIndex() {
        if(mWheelProvices == null) {
            return 0;
        }
        // Linear search by id, falling back to index 0 when the id is absent or the list is empty.
        for(int i = 0; i < mWheelProvices.size(); i++) {
            WheelItem item = mWheelProvices.get(i);
            if(item != null && item.id == mProviceId) {
                return i;
            }
        }
        return 0;
    }
    public final int getCityIndex() {
        if(mWheelCities == null) {
            return 0;
        }

        ArrayList<WheelItem> items = mWheelCities.get(mProviceId);
        if(items == null) {
            return 0;
        }
        // For example, cities [1101, 1102] with mCityId 1102 give index 1, and mCityId 1199 gives
        // 0.
        for(int i = 0; i < items.size(); i++) {
            WheelItem item = items.get(i);
            if(item != null && item.id == mCityId) {
                return i;
            }
        }
        return 0;
    }
    public final int getAreaIndex() {

        if(mWheelAreas == null) {
            return 0;
        }

        ArrayList<WheelItem> items = mWheelAreas.get(mCityId);
        if(items == null) {
            return 0;
        }

        for(int i = 0; i < items.size(); i++) {
            WheelItem item = items.get(i);
            if(item != null && item.id == mAreaId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onSelected(int selectedIndex, int wheelOrder) {
        // 1: 省份, 2: 城市, 3: 地区
        switch (wheelOrder) {
            // Province change: the new province id must be stored before the city wheel is
            // refilled from it, and the area wheel after that, because each refill reads the id
            // set by the step before.
            case 1:
                updateProviceId(selectedIndex);
                updateCityWheel();
                updateAreaWheel();
                break;
            case 2:
                updateCityId(selectedIndex);
                updateAreaWheel();
                break;
            case 3:
                updateAreaId(selectedIndex);
                break;
            default:
                break;
        }
    }

    public final void updateProviceId(int index) {
        if(mWheelProvices == null) {
            return;
        }
        // Out-of-range indexes and null entries leave the id unchanged.
        if(index < 0 || index >= mWheelProvices.size()) {
            return ;
        }
        WheelItem itemProvice = mWheelProvices.get(index);
        if(itemProvice != null) {
            mProviceId = itemProvice.id;
        }
    }
    public final void updateCityId(int index) {
        if(mWheelCities == null) {
            return;
        }
        ArrayList<WheelItem> items = mWheelCities.get(mProviceId);
        if(items == null) {
            return ;
        }
        if(index < 0 || index >= items.size()) {
            return ;
        }
        WheelItem item = items.get(index);
        if(item != null) {
            mCityId = item.id;
        }
    }
    public final void updateAreaId(int index) {
        if(mWheelAreas == null) {
            return;
        }
        ArrayList<WheelItem> items = mWheelAreas.get(mCityId);
        if(items == null) {
            return ;
        }
        if(index < 0 || index >= items.size()) {
            return ;
        }
        WheelItem item = items.get(index);
        if(item != null) {
            mAreaId = item.id;
        }
    }

    public final void updateCityWheel() {
        // Takes the first city of the new province as the current city before refilling, so the
        // area wheel below follows it.
        updateCityId(0);
        mCityWheel.setData(mWheelCities.get(mProviceId));
        mCityWheel.setSelection(getCityIndex());
    }
    public final void updateAreaWheel() {
        // The area id is cleared to 0 first, so when the new city has no area list or an empty one
        // the area id is 0 rather than an area of the old city.
        mAreaId = 0;
        updateAreaId(0);
        mAreaWheel.setData(mWheelAreas.get(mCityId));
        mAreaWheel.setSelection(getAreaIndex());
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // Taps while any wheel is still moving are ignored, so the reported ids never come from a
        // wheel that has not settled.
        if(isFling()) {
            return;
        }
        if(mDialog != null) {
            // Wheels are reset here because dismiss does not fire the cancel listener set in
            // create. Both buttons dismiss, and only confirm reports the ids.
            resetWheel();
            mDialog.dismiss();
        }

        if(v.equals(mConfirmTv)) {
            if(mOnAdderssSelectedListener != null) {
                mOnAdderssSelectedListener.onSelected(mProviceId, mCityId, mAreaId);
            }
        }
    }

    public final boolean isFling() {
        // Missing wheels count as not moving.
        if(mProviceWheel == null
                || mCityWheel == null
                || mAreaWheel == null) {
            return false;
        }
        return !(mProviceWheel.isFinished()
                && mCityWheel.isFinished()
                && mAreaWheel.isFinished());
    }

    @Override
    public void resetWheel() {
        if(mProviceWheel != null) {
            mProviceWheel.resetWheel();
        }
        if(mCityWheel != null) {
            mCityWheel.resetWheel();
        }
        if(mAreaWheel != null) {
            mAreaWheel.resetWheel();
        }
    }

    /**
     * Passes destory to each wheel; the dialog itself is not dismissed here.
     */
    public void destory() {
        if(mProviceWheel != null) {
            mProviceWheel.destory();
        }
        if(mCityWheel != null) {
            mCityWheel.destory();
        }
        if(mAreaWheel != null) {
            mAreaWheel.destory();
        }
    }

    /**
     * Receives ids, not wheel positions, when the user confirms.
     */
    public interface OnAdderssSelectedListener {
        void onSelected(int proviceId, int cityId, int areaId);
    }
}
