/*
 * Lets the user create a mall delivery address, or edit or delete one passed in through the
 * intent, and returns RESULT_OK to the caller after a successful request. In onCreate, initData
 * reads the intent and starts loading the province, city and district tables, either from
 * MallMgr's cache or on a background thread. Either way, the load ends by posting message 0 to
 * mHandler, which builds the wheel data and the choice dialog on the main thread. initViews wires
 * the inputs and prefills them in edit mode. Save, and delete, send requests through MallMgr and
 * keep the returned request id, and the registered message receivers act only on replies carrying
 * that id.
 */
package com.dw.edu.maths.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.KeyBoardUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.dialog.BTAddressChoiceDialog;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.dialog.BTWheelView;
import com.dw.edu.maths.dto.mall.MallAddress;
import com.dw.edu.maths.dto.mall.api.AreaItem;
import com.dw.edu.maths.dto.mall.api.Location;
import com.dw.edu.maths.dto.mall.api.MallAddressRes;
import com.dw.edu.maths.emoji.SmileyParser;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.engine.MallMgr;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.GsonUtil;
import com.dw.edu.maths.util.Utils;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.ToggleButtonH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements the address dialog's listener so the wheel picker can hand back the chosen province,
 * city and district ids through onSelected.
 */
public class EditAddressActivity extends BaseActivity implements BTAddressChoiceDialog.OnAdderssSelectedListener {

    /**
     * Extra keys for buildIntent; the address is read back with getSerializableExtra, so
     * MallAddress travels as a Serializable extra.
     */
    public static final String EXTRA_MALL_ADDRESS = "extra_mall_address";
    public static final String EXTRA_COME_FROM = "extra_come_from";
    /**
     * Values for EXTRA_COME_FROM that only pick the save button label; when the extra is absent,
     * initData falls back to COME_FROM_ADDRESS_LIST.
     */
    public static final int COME_FROM_ORDER_CONFIRM = 0;
    public static final int COME_FROM_ADDRESS_LIST = 1;

    public EditText mEtReceiver;
    public EditText mEtReceivePhone;
    public EditText mEtAddressDetail;
    public TextView mTvArea;
    /**
     * Target that takes focus when a touch reaches the activity itself, so the text fields lose
     * focus and the keyboard can be hidden.
     */
    public View mFocusView;
    public int mLastNameSize;//输入框中内容改变前的长度
    /**
     * Null means create mode and non-null means edit mode; this chooses the title, whether delete
     * is offered, the page name, and whether save calls add or modify.
     */
    public MallAddress mMallAddress;
    public boolean mIsDefaultAddress;
    /**
     * Server id of the edited address, or -1 when the passed address has no id; delete and modify
     * requests send it.
     */
    public long mAid;
    public int mComeFrom;

    /**
     * Values that are serialized into a Location on save; inputLegalityCheck refreshes them from
     * the inputs and the selected ids just before sending.
     */
    public String mReceiverName;
    public String mReceiverPhone;
    public String mAddressDetail;
    public String mProvince;
    public String mCity;
    public String mArea;
    public BTAddressChoiceDialog mBTAddressChoiceDialog;
    /**
     * Area tables from MallMgr: a flat province list, cities keyed by province id and districts
     * keyed by city id, as the lookups below read them.
     */
    public ArrayList<AreaItem> mProvinces;
    public SparseArrayCompat<ArrayList<AreaItem>> mCities;
    public SparseArrayCompat<ArrayList<AreaItem>> mAreas;

    /**
     * Background loader used only when MallMgr has no cached tables; mHandler interrupts it and
     * sets it back to null once the load message arrives.
     */
    public Thread mGetAreaThread;
    /**
     * Wheel items built once by initWheelDatas, with cities keyed by province id and districts
     * keyed by city id, as the dialog's data source.
     */
    public ArrayList<BTWheelView.WheelItem> mWheelProvinces;
    public HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mWheelCities;
    public HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mWheelAreas;
    /**
     * Selected area ids, where -1 means nothing chosen; they are set from saved names at startup
     * and from onSelected afterwards.
     */
    public int mProvinceId = -1;
    public int mCityId = -1;
    public int mAreaId = -1;
    /**
     * Id of the pending add, modify or delete request, with 0 meaning none; replies whose id does
     * not match are ignored.
     */
    public int mRequestId = 0;

    /**
     * Builds the launch intent; pass a null address to open the page in create mode.
     */
    public static Intent buildIntent(Context context, MallAddress address, int comeFrom) {
        Intent intent = new Intent(context, EditAddressActivity.class);
        intent.putExtra(EXTRA_MALL_ADDRESS, address);
        intent.putExtra(EXTRA_COME_FROM, comeFrom);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        initData();
        initViews();
    }

    /**
     * A touch that no child view consumed moves focus to the hidden focus view and then hides the
     * soft keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mFocusView.requestFocus();
        //隐藏输入法
        KeyBoardUtils.hideSoftKeyBoard(mFocusView);
        return super.onTouchEvent(event);
    }

    /**
     * getAreaItems runs first so that cached tables are already in the fields for the name-to-id
     * lookups. Province is resolved before city and city before district, because getCityId reads
     * mProvinceId and getAreaId reads mCityId. When the tables are still loading on the background
     * thread, every lookup returns -1.
     */
    public final void initData() {
        getAreaItems();
        Intent intent = getIntent();
        if (intent != null) {
            mMallAddress = (MallAddress) intent.getSerializableExtra(EXTRA_MALL_ADDRESS);
            if (mMallAddress != null) {
                mAid = mMallAddress.getId() == null ? -1 : mMallAddress.getId();
                String json = mMallAddress.getJsonData();
                Location location = null;
                try {
                    // Bad or missing JSON is swallowed and leaves location null, so the ids keep
                    // their -1 defaults.
                    location = GsonUtil.createGson().fromJson(json, Location.class);
                } catch (Exception e) {
                }
                if (location != null) {
                    mProvinceId = getProvinceId(location.getProvince());
                    mCityId = getCityId(location.getCity());
                    mAreaId = getAreaId(location.getDistrict());
                }
            }
            mComeFrom = intent.getIntExtra(EXTRA_COME_FROM, COME_FROM_ADDRESS_LIST);
        }
    }

    @Override
    public String getPageName() {
        if (mMallAddress != null) {
            return "Math_Address_Info";
        } else {
            return "Math_Create_Address";
        }
    }

    public final void initViews() {
        final TitleBarV1 titleBar = findViewById(R.id.title_bar);
        // In edit mode the right title item opens the delete confirmation; in create mode it is
        // hidden.
        if (mMallAddress != null) {
            titleBar.setTitleText(R.string.modify_address);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    if (mMallAddress != null) {
                        showDeleteAddressDialog();
                    }
                }
            });
        } else {
            titleBar.setTitleText(R.string.insert_address);
            ViewUtils.setViewGone(titleBar.getRightText());
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.area_choose_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                showBTAddressDlg();
            }
        });

        mFocusView = findViewById(R.id.focus_view);
        mTvArea = findViewById(R.id.tv_area);
        TextView tvAddressSave = findViewById(R.id.tv_address_save);
        // Any other come-from value keeps whatever label the layout defines.
        if (mComeFrom == COME_FROM_ORDER_CONFIRM) {
            tvAddressSave.setText(R.string.save_and_use);
        } else if (mComeFrom == COME_FROM_ADDRESS_LIST) {
            tvAddressSave.setText(R.string.save_address);
        }
        tvAddressSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Nothing is sent unless validation passes, and validation also fills the m*
                // strings used to build the Location below.
                if (inputLegalityCheck()) {
                    Location location = new Location();
                    location.setProvince(mProvince);
                    location.setCity(mCity);
                    location.setDistrict(mArea);
                    location.setName(mReceiverName);
                    location.setPhone(mReceiverPhone);
                    location.setAddress(mAddressDetail);
                    // If serialization throws, the request still goes out, carrying this empty
                    // string as its JSON.
                    String jsonData = "";
                    try {
                        jsonData = GsonUtil.createGson().toJson(location);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //如果是修改地址
                    if (mMallAddress != null) {
                        // The returned id is stored so the address receivers can tell their reply
                        // apart from others on the same message path.
                        mRequestId = BTEngine.singleton().getMallMgr().modifyReceiverAddress(mIsDefaultAddress,
                                mAid, jsonData);
                    } else {
                        //如果是添加地址
                        mRequestId = BTEngine.singleton().getMallMgr().addReceiverAddress(mIsDefaultAddress, jsonData);
                    }
                    // The waiting dialog stays up until a matching reply reaches one of the
                    // receivers, which hides it.
                    showBTWaittingDialog();
                }
            }
        });

        mEtReceiver = findViewById(R.id.et_receiver);
        // Caps the receiver name at 20 characters. The length before each edit is recorded so the
        // helper can trim the text using the cursor position and the old length. For example,
        // typing one character into a 20-character name gives 21, and the text is then replaced
        // with the trimmed version.
        mEtReceiver.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mLastNameSize = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 20) {
                    CharSequence modifyCharSequence = Utils.afterBeyondMaxCharSequence
                            (mEtReceiver.getSelectionStart(), mLastNameSize, s);
                    // Setting the text again re-applies smiley spans, then the cursor moves to the
                    // end of the trimmed text and a length tip is shown.
                    mEtReceiver.setText(SmileyParser.getInstance().addSmileySpans(EditAddressActivity.this,
                            modifyCharSequence, false));
                    mEtReceiver.setSelection(modifyCharSequence.length());
                    CommonUI.showTipInfo(EditAddressActivity.this, R.string.str_create_baby_name_max_length);
                }
            }
        });
        mEtReceivePhone = findViewById(R.id.et_phone);
        // Input stops at 11 characters; together with the length check in inputLegalityCheck, a
        // valid phone is exactly 11 characters.
        mEtReceivePhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        mEtAddressDetail = findViewById(R.id.et_address_detail);
        // Caps the detail address at 50 characters in the same way as the name, but passes 50 to
        // the trimming helper instead of a recorded previous length.
        mEtAddressDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 50) {
                    CharSequence modifyCharSequence = Utils.afterBeyondMaxCharSequence
                            (mEtAddressDetail.getSelectionStart(), 50, s);
                    mEtAddressDetail.setText(SmileyParser.getInstance().addSmileySpans(EditAddressActivity.this,
                            modifyCharSequence, false));
                    mEtAddressDetail.setSelection(modifyCharSequence.length());
                    CommonUI.showTipInfo(EditAddressActivity.this, R.string.str_create_baby_name_max_length);
                }
            }
        });
        ToggleButtonH tgDefaultAddress = findViewById(R.id.tg_default_address);
        // The toggle only mirrors its state into mIsDefaultAddress, which is sent with add and
        // modify requests.
        tgDefaultAddress.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                mIsDefaultAddress = on;
            }
        });

        // Edit mode prefill. The ids are resolved again, and the names are also copied into
        // mProvince, mCity and mArea. This lets save still send them when the ids stay -1, because
        // inputLegalityCheck overwrites a name only when its id lookup succeeds.
        if (mMallAddress != null) {
            String json = mMallAddress.getJsonData();
            Location location = null;
            try {
                location = GsonUtil.createGson().fromJson(json, Location.class);
            } catch (Exception e) {
            }
            if (location != null) {
                mProvinceId = getProvinceId(location.getProvince());
                mCityId = getCityId(location.getCity());
                mAreaId = getAreaId(location.getDistrict());

                mProvince = location.getProvince();
                mCity = location.getCity();
                mArea = location.getDistrict();

                // Empty parts are skipped, so a location with no city shows as "Province
                // District".
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(location.getProvince())) {
                    builder.append(location.getProvince());
                    builder.append(" ");
                }
                if (!TextUtils.isEmpty(location.getCity())) {
                    builder.append(location.getCity());
                    builder.append(" ");
                }
                if (!TextUtils.isEmpty(location.getDistrict())) {
                    builder.append(location.getDistrict());
                }
                if (mTvArea != null) {
                    mTvArea.setText(builder.toString());
                }
                String receiverName = location.getName();
                if (!TextUtils.isEmpty(receiverName)) {
                    // Shortened to the 20-character limit the name watcher enforces, before the
                    // text is set.
                    if (receiverName.length() > 20) {
                        receiverName = receiverName.substring(0, 20);
                    }
                    mEtReceiver.setText(receiverName);
                    mEtReceiver.requestFocus();
                    mEtReceiver.setSelection(receiverName.length());
                }

                mEtReceivePhone.setText(location.getPhone());
                mEtAddressDetail.setText(location.getAddress());
                // A null default flag counts as false, and the toggle is set to match.
                mIsDefaultAddress = mMallAddress.getIsDefault() == null ? false : mMallAddress.getIsDefault();
                tgDefaultAddress.setChecked(mIsDefaultAddress);
            }
        }

        // Asks MallMgr to fetch the area data when it reports that a refresh is needed; this page
        // keeps using the tables it has already loaded.
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        if (mallMgr.needRefreshAreaItems()) {
            mallMgr.requestMallAreaItems();
        }
    }

    /**
     * Only reachable in edit mode; confirming sends the delete request for mAid and waits for the
     * remove receiver.
     */
    public final void showDeleteAddressDialog() {
        String content = getString(R.string.delete_address_title);
        BTDialogV2.showCommonDialog(EditAddressActivity.this, getString(R.string.str_prompt), content,
                R.layout.bt_custom_hdialog, true, getString(R.string.delete),
                getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        mRequestId = BTEngine.singleton().getMallMgr().deleteReceiverAddress(mAid);
                        showBTWaittingDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Reads the trimmed inputs and resolves area names from the selected ids, then runs the checks
     * in order. The first failing check shows its toast and returns false.
     */
    public final boolean inputLegalityCheck() {
        mReceiverName = mEtReceiver.getText().toString().trim();
        mReceiverPhone = mEtReceivePhone.getText().toString().trim();
        mAddressDetail = mEtAddressDetail.getText().toString().trim();

        // A failed lookup leaves the previous name in place, such as one prefilled from the edited
        // address.
        AreaItem provinceItem = getProvinceItem(mProvinceId);
        if (provinceItem != null) {
            mProvince = provinceItem.getTitle();
        }
        AreaItem cityItem = getCityItem(mCityId);
        if (cityItem != null) {
            mCity = cityItem.getTitle();
        }
        AreaItem areaItem = getAreaItem(mAreaId);
        if (areaItem != null) {
            mArea = areaItem.getTitle();
        }

        if (TextUtils.isEmpty(mReceiverName)) {
            ToastUtils.show(EditAddressActivity.this, getString(R.string.input_receiver_name_tips));
            return false;
        }
        if (TextUtils.isEmpty(mReceiverPhone)) {
            ToastUtils.show(EditAddressActivity.this, getString(R.string.input_receiver_phone_tips));
            return false;
        }
        // Because of the 11-character input filter, only a shorter number fails here, such as 10
        // digits.
        if (mReceiverPhone.length() < 11) {
            ToastUtils.show(EditAddressActivity.this, getString(R.string.input_receiver_phone_error_tips));
            return false;
        }
        // Province and city are required, but the district is not, so an empty mArea still passes.
        if (TextUtils.isEmpty(mProvince) || TextUtils.isEmpty(mCity)) {
            ToastUtils.show(EditAddressActivity.this, getString(R.string.input_receiver_address_tips));
            return false;
        }
        if (TextUtils.isEmpty(mAddressDetail)) {
            ToastUtils.show(EditAddressActivity.this, getString(R.string.input_receiver_address_detail_tips));
            return false;
        }
        return true;
    }

    /**
     * Creates the dialog at most once; it is called from the handler after the area data is ready.
     */
    public final void setupAddressChoiceDlg() {
        if (mBTAddressChoiceDialog == null) {
            mBTAddressChoiceDialog = new BTAddressChoiceDialog(this, true);
            mBTAddressChoiceDialog.setOnAdderssSelectedListener(this);
        }
    }

    /**
     * Searches only the cities of the current mProvinceId, so the province must be resolved first;
     * it returns -1 for an empty name, missing tables or no title match.
     */
    public final int getCityId(String name) {
        if (!TextUtils.isEmpty(name) && mCities != null) {
            ArrayList<AreaItem> cities = mCities.get(mProvinceId);
            if (cities != null) {
                for (int i = 0; i < cities.size(); i++) {
                    AreaItem cityItem = cities.get(i);
                    if (cityItem != null && name.equals(cityItem.getTitle()) && cityItem.getId() != null) {
                        return cityItem.getId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Linear search of the province list by exact title, returning -1 when nothing matches or the
     * tables are not loaded.
     */
    public final int getProvinceId(String name) {
        if (!TextUtils.isEmpty(name) && mProvinces != null) {
            for (int i = 0; i < mProvinces.size(); i++) {
                AreaItem areaItem = mProvinces.get(i);
                if (areaItem != null && name.equals(areaItem.getTitle()) && areaItem.getId() != null) {
                    return areaItem.getId();
                }
            }
        }
        return -1;
    }

    /**
     * Searches only the districts of the current mCityId, so the city must be resolved first; it
     * returns -1 when nothing matches.
     */
    public final int getAreaId(String name) {
        if (!TextUtils.isEmpty(name) && mAreas != null) {
            ArrayList<AreaItem> areas = mAreas.get(mCityId);
            if (areas != null) {
                for (int i = 0; i < areas.size(); i++) {
                    AreaItem areaItem = areas.get(i);
                    if (areaItem != null && name.equals(areaItem.getTitle()) && areaItem.getId() != null) {
                        return areaItem.getId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Takes the tables from MallMgr when all three are non-empty. Otherwise it loads them
     * synchronously on a new thread.
     */
    public final void getAreaItems() {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        mProvinces = mallMgr.getProvinces();
        mCities = mallMgr.getCities();
        mAreas = mallMgr.getAreas();
        if (mProvinces != null && !mProvinces.isEmpty() && mCities != null && mCities.size() != 0
                && mAreas != null && mAreas.size() != 0) {
            // mHandler is set by its field initializer during construction, so it already exists
            // here. The message is handled on the main looper after onCreate has returned.
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(0);
                mHandler.sendMessage(msg);
            }
        } else {
            // The thread writes the three table fields itself and then posts message 0, so wheel
            // building still happens on the main thread.
            mGetAreaThread = new Thread() {
                @Override
                public void run() {
                    MallMgr mgr = BTEngine.singleton().getMallMgr();
                    mgr.initAreaItemsSync();
                    mProvinces = mgr.getProvinces();
                    mCities = mgr.getCities();
                    mAreas = mgr.getAreas();
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(0);
                        mHandler.sendMessage(msg);
                    }
                }
            };
            mGetAreaThread.start();
        }
    }

    /**
     * Flattens the area tables into wheel items, skipping null entries. A province with no cities
     * or a city with no districts gets no entry in the matching map. It appends without clearing,
     * so it relies on being run once per load message.
     */
    public final void initWheelDatas() {
        if (mProvinces != null && mCities != null && mAreas != null) {
            Iterator<AreaItem> it = mProvinces.iterator();
            while (it.hasNext()) {
                AreaItem province = it.next();
                if (province == null) {
                    continue;
                }
                if (mWheelProvinces == null) {
                    mWheelProvinces = new ArrayList<>();
                }
                mWheelProvinces.add(new BTWheelView.WheelItem(province));
                // A null id falls back to key 0, both for looking up children and for keying the
                // wheel maps.
                int provinceKey = province.getId() == null ? 0 : province.getId();
                ArrayList<AreaItem> cities = mCities.get(provinceKey);
                if (cities != null && !cities.isEmpty()) {
                    Iterator<AreaItem> itCity = cities.iterator();
                    while (itCity.hasNext()) {
                        AreaItem city = itCity.next();
                        if (city == null) {
                            continue;
                        }
                        if (mWheelCities == null) {
                            mWheelCities = new HashMap<>();
                        }
                        // The child list is created on first use and stored under its province
                        // key, so cities of one province end up in a single list.
                        ArrayList<BTWheelView.WheelItem> subCityList = mWheelCities.get(provinceKey);
                        if (subCityList == null) {
                            subCityList = new ArrayList<>();
                        }
                        subCityList.add(new BTWheelView.WheelItem(city));
                        mWheelCities.remove(provinceKey);
                        mWheelCities.put(provinceKey, subCityList);
                        int cityKey = city.getId() == null ? 0 : city.getId();
                        ArrayList<AreaItem> areas = mAreas.get(cityKey);
                        if (areas != null && !areas.isEmpty()) {
                            Iterator<AreaItem> itArea = areas.iterator();
                            while (itArea.hasNext()) {
                                AreaItem area = itArea.next();
                                if (area == null) {
                                    continue;
                                }
                                if (mWheelAreas == null) {
                                    mWheelAreas = new HashMap<>();
                                }
                                // Same pattern for districts, keyed by the city id computed above.
                                ArrayList<BTWheelView.WheelItem> subAreaList = mWheelAreas.get(cityKey);
                                if (subAreaList == null) {
                                    subAreaList = new ArrayList<>();
                                }
                                subAreaList.add(new BTWheelView.WheelItem(area));
                                mWheelAreas.remove(cityKey);
                                mWheelAreas.put(cityKey, subAreaList);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing until the handler has created the dialog. It passes the current ids so the
     * wheels open on the present selection.
     */
    public final void showBTAddressDlg() {
        if (mBTAddressChoiceDialog != null) {
            mBTAddressChoiceDialog.setData(mWheelProvinces, mWheelCities, mWheelAreas, mProvinceId, mCityId, mAreaId);
            mBTAddressChoiceDialog.show();
        }
    }

    @Override
    public void onSelected(int provinceId, int cityId, int areaId) {
        if (provinceId >= 0) {
            mProvinceId = provinceId;
        }
        if (cityId >= 0) {
            mCityId = cityId;
        }
        if (areaId >= 0) {
            mAreaId = areaId;
        }

        // Names default to empty strings, so an unmatched level shows as a blank between the
        // separators.
        String cProvice = "";
        AreaItem provinceItem = getProvinceItem(mProvinceId);
        if (provinceItem != null) {
            cProvice = provinceItem.getTitle();
        }
        String cCity = "";
        AreaItem cityItem = getCityItem(mCityId);
        if (cityItem != null) {
            cCity = cityItem.getTitle();
        }
        String cArea = "";
        AreaItem areaItem = getAreaItem(mAreaId);
        if (areaItem != null) {
            cArea = areaItem.getTitle();
        } else {
            mArea = null;
        }
        // Always joins three parts with two spaces, for example "P C " when no district matched.
        StringBuilder builder = new StringBuilder();
        builder.append(cProvice);
        builder.append(" ");
        builder.append(cCity);
        builder.append(" ");
        builder.append(cArea);
        if (mTvArea != null) {
            mTvArea.setText(builder.toString());
        }
    }

    /**
     * Comparing the Integer id with the int argument unboxes it, so ids are compared by numeric
     * value.
     */
    public final AreaItem getProvinceItem(int provinceId) {
        if (mProvinces != null) {
            for (int i = 0; i < mProvinces.size(); i++) {
                AreaItem province = mProvinces.get(i);
                if (province != null && province.getId() != null
                        && province.getId() == provinceId) {
                    return province;
                }
            }
        }
        return null;
    }

    /**
     * Looks only within the cities of mProvinceId, so a city id from another province returns
     * null.
     */
    public final AreaItem getCityItem(int cityId) {
        if (mCities != null) {
            ArrayList<AreaItem> cities = mCities.get(mProvinceId);
            if (cities != null) {
                for (int i = 0; i < cities.size(); i++) {
                    AreaItem city = cities.get(i);
                    if (city != null && city.getId() != null && city.getId() == cityId) {
                        return city;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks only within the districts of mCityId, returning null when that city has none or the id
     * is absent.
     */
    public final AreaItem getAreaItem(int areaId) {
        if (mAreas != null) {
            ArrayList<AreaItem> areas = mAreas.get(mCityId);
            if (areas != null) {
                for (int i = 0; i < areas.size(); i++) {
                    AreaItem area = areas.get(i);
                    if (area != null && area.getId() != null && area.getId() == areaId) {
                        return area;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * handles messages on the main thread. Message 0 means the area tables are ready.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initWheelDatas();
                    setupAddressChoiceDlg();
                    // By this point the loader has already posted, so the interrupt only ends the
                    // reference to the thread.
                    if (mGetAreaThread != null) {
                        mGetAreaThread.interrupt();
                        mGetAreaThread = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * All three replies follow the same pattern: match the request id, reset it, hide the waiting
     * dialog, then either finish with RESULT_OK or show an error.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/mall/edu/address/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply with id 0 or a different id belongs to another request and is ignored.
                // Resetting to 0 makes a repeated reply a no-op.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        ToastUtils.show(EditAddressActivity.this, getString(R.string.address_add_complete));
                        Intent intent = new Intent();
                        // On success the created address, when present, is returned to the caller
                        // under "EXTRA_ADDRESS". Otherwise the result carries no data.
                        MallAddressRes res = (MallAddressRes) msg.obj;
                        if (res != null) {
                            intent.putExtra("EXTRA_ADDRESS", res.getAddress());
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                    } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(EditAddressActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(EditAddressActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Reply to modifyReceiverAddress; on success the caller gets RESULT_OK with no data.
        registerMessageReceiver("/mall/edu/address/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        ToastUtils.show(EditAddressActivity.this, getString(R.string.address_update_complete));
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(EditAddressActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(EditAddressActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Reply to deleteReceiverAddress; on success the page closes with RESULT_OK.
        registerMessageReceiver("/mall/edu/address/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        ToastUtils.show(EditAddressActivity.this, getString(R.string.address_delete_complete));
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(EditAddressActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(EditAddressActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

}
