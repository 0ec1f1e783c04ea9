/*
 * Lets the user create, edit or delete a mall delivery address, and can go on to confirm a goods
 * exchange with it. Province, city and district lists come from MallMgr, either from its cache or
 * through a background load. A handler message 0 then builds the wheel data and the three-level
 * picker on the main thread. Save validates the form, writes a Location as JSON and sends an add
 * or modify request. Replies come back through message receivers matched by request id, and
 * mComeFrom decides whether the screen finishes with a result or opens the exchange confirmation,
 * whose reply opens a success or failure screen.
 */
package com.dw.edu.maths.edumall.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.dialog.BTAddressChoiceDialog;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.dialog.BTWheelView;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.ToggleButtonH;
import com.dw.edu.maths.baselibrary.widget.emoji.SmileyParser;
import com.dw.edu.maths.edubean.award.api.AwardItemRedeemResult;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.mall.MallAddress;
import com.dw.edu.maths.edubean.mall.api.AreaItem;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.edubean.mall.api.MallAddressRes;
import com.dw.edu.maths.edubean.redeem.AwardItemRedeemConfirm;
import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.dialog.MallDialog;
import com.dw.edu.maths.edumall.engine.MallMgr;
import com.dw.edu.maths.edumall.shoppingcenter.GoodsExchangeFailedActivity;
import com.dw.edu.maths.edumall.shoppingcenter.GoodsExchangeSuccessActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 填写/修改收货地址页面
 */
public class EditAddressActivity extends BaseActivity implements
        BTAddressChoiceDialog.OnAdderssSelectedListener,
        MallDialog.StarExchangeConfirmListener {
    /** 订单确认 */
    public static final int COME_FROM_ORDER_CONFIRM = 0;
    /** 地址列表 */
    public static final int COME_FROM_ADDRESS_LIST = 1;
    /** 商品详情 */
    public static final int COME_FROM_GOODS_DETAIL = 2;
    /**
     * Intent key for an int that holds one of the COME_FROM_* values; when the key is absent,
     * initData falls back to COME_FROM_ADDRESS_LIST.
     */
    public static final String EXTRA_COME_FROM = "extra_come_from";

    /** intent extra 的 key */
    public static final String EXTRA_MALL_ADDRESS = "extra_mall_address";
    /**
     * Chooses the save button label and what happens after a successful add or update: finish with
     * a result, or show the exchange confirmation.
     */
    private int mComeFrom = COME_FROM_ORDER_CONFIRM;
    /** 焦点 view */
    private View mFocusView;
    /** 收货人, 手机, 地址 */
    private EditText mEtReceiver, mEtReceivePhone, mEtAddressDetail;
    /** 省, 市, 区 */
    private int mProvinceId = -1, mCityId = -1, mAreaId = -1;
    /** 用户地址 */
    private MallAddress mMallAddress;
    /** 设置默认地址 */
    private boolean mIsDefaultAddress;
    /**
     * Server id of the address being edited; it is sent with modify and delete requests, and is -1
     * when the passed address has no id.
     */
    private long mAid;
    private TextView mTvArea;
    /**
     * Values read or resolved by inputLegalityCheck and serialized into the Location JSON on save;
     * the province, city and district names are prefilled from an existing address.
     */
    private String mReceiverName, mReceiverPhone, mProvince, mCity, mArea;
    private String mAddressDetail;
    /** 请求标识 */
    private int mRequestId = 0;
    /**
     * Pending id for the redeem-confirm request, kept apart from mRequestId so that address
     * replies and redeem replies cannot match each other; 0 means nothing is pending.
     */
    private int mGoodsExchangeRequestId = 0;
    /** 地址三级分类选择对话框 */
    private BTAddressChoiceDialog mBTAddressChoiceDialog;
    /** 地址三级分类数据 */
    private SparseArrayCompat<ArrayList<AreaItem>> mCities, mAreas;
    /**
     * Flat province list; mCities is keyed by province id and mAreas by city id, so a city lookup
     * needs mProvinceId and a district lookup needs mCityId.
     */
    private ArrayList<AreaItem> mProvinces;

    /**
     * Wheel items grouped the same way as mCities and mAreas; these maps are filled once by
     * initWheelDatas and handed to the picker dialog.
     */
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mWheelCities, mWheelAreas;
    /**
     * Stays null until the area data has loaded and initWheelDatas has run.
     */
    private ArrayList<BTWheelView.WheelItem> mWheelProvinces;

    /**
     * Non-null only while a background load of area data is running or has not yet been cleared by
     * the handler.
     */
    private Thread mGetAreaThread;
    /**
     * Receiver-name length captured before each edit, passed to Utils.afterBeyondMaxCharSequence
     * when the name grows past 20 characters.
     */
    private int mLastNameSize;

    /**
     * Runs on the main thread for message 0, which getAreaItems posts either directly or from its
     * background thread once the three area collections are set.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The picker dialog is only created here, so showBTAddressDlg does nothing until the
            // area data has arrived.
            if (msg.what == 0) {
                initWheelDatas();
                setupAddressChoiceDlg();
                //结束并清空获取区域数据的线程
                if (mGetAreaThread != null){
                    // By this point the loading thread has already finished its run body, and
                    // dropping the reference marks the load as done.
                    mGetAreaThread.interrupt();
                    mGetAreaThread = null;
                }
            }
        }
    };

    /**
     * Data must be set up before the views, because initViews reads mMallAddress and mComeFrom to
     * pick the title, the button label and the prefill.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        initData();
        initViews();
    }

    /**
     * Any exit by back, including the title bar's left button, reports RESULT_CANCELED to the
     * caller.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Starts the area data load first, so that the name-to-id lookups below can succeed when
        // the data is already cached; if it is not yet loaded, each lookup returns -1.
        getAreaItems();
        Intent intent = getIntent();
        if (intent != null) {
            // A null extra means a new address is being created, which also selects the insert
            // title and the add request later on.
            mMallAddress = (MallAddress) intent.getSerializableExtra(EXTRA_MALL_ADDRESS);
            if (mMallAddress != null) {
                mAid = mMallAddress.getId() == null ? -1 : mMallAddress.getId();

                String mallJsonData = mMallAddress.getJsonData();
                Location mallLocation = null;
                try {
                    // Parse failures are swallowed, which leaves mallLocation null and all three
                    // ids at -1.
                    mallLocation = GsonUtil.createGson().fromJson(mallJsonData, Location.class);
                } catch (Exception e) {
                }

                if (mallLocation != null){
                    // The order matters: getCityId searches the cities of mProvinceId, and
                    // getAreaId searches the districts of mCityId, so each id must be set before
                    // the next one is resolved.
                    mProvinceId = getProvinceId(mallLocation.getProvince());
                    mCityId = getCityId(mallLocation.getCity());
                    mAreaId = getAreaId(mallLocation.getDistrict());
                }
            }
            // Read only when an intent exists; otherwise the field keeps COME_FROM_ORDER_CONFIRM.
            mComeFrom = intent.getIntExtra(EXTRA_COME_FROM, COME_FROM_ADDRESS_LIST);
        }
    }

    /**
     * 初始化 View
     */
    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        // When editing, the right title-bar item deletes the address; when creating, that item is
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
        // Tapping the area row opens the picker, which is a no-op until the handler has built the
        // dialog.
        findViewById(R.id.area_choose_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                showBTAddressDlg();
            }
        });
        // mFocusView takes focus on touches outside the fields, so that onTouchEvent can hide the
        // keyboard.
        mFocusView = findViewById(R.id.focus_view);
        mTvArea = findViewById(R.id.tv_area);

        TextView tvSave = findViewById(R.id.tv_address_save);
        // Order confirm and goods detail both use the saved address right away, so they share one
        // label; any other value leaves the layout's default text.
        if (mComeFrom == COME_FROM_ORDER_CONFIRM || mComeFrom == COME_FROM_GOODS_DETAIL) {
            tvSave.setText(R.string.save_and_use);
        } else if (mComeFrom == COME_FROM_ADDRESS_LIST) {
            tvSave.setText(R.string.save_address);
        }
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // inputLegalityCheck also fills the name, phone and area fields that are read
                // below, so it must run before the Location is built.
                if (!inputLegalityCheck()) {
                    return;
                }
                Location mLocation = new Location();
                mLocation.setProvince(mProvince);
                mLocation.setCity(mCity);
                mLocation.setDistrict(mArea);
                mLocation.setName(mReceiverName);
                mLocation.setPhone(mReceiverPhone);
                mLocation.setAddress(mAddressDetail);

                // If serialization throws, an empty JSON string is still sent to the server.
                String locationJson = "";
                try {
                    locationJson = GsonUtil.createGson().toJson(mLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Add and modify share mRequestId, and the reply is routed by its message path,
                // not by this id.
                if (mMallAddress != null) {
                    mRequestId = MallEngine.singleton().getMallMgr().modifyReceiverAddress(mIsDefaultAddress, mAid, locationJson);
                } else {
                    mRequestId = MallEngine.singleton().getMallMgr().addReceiverAddress(mIsDefaultAddress, locationJson);
                }
                // The waiting dialog is hidden only by the matching receiver in
                // onRegisterMessageReceiver.
                showBTWaittingDialog();
            }
        });
        mEtReceiver = findViewById(R.id.et_receiver);
        mEtReceiver.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before the change, so the truncation helper can see how long
                // the text was before this edit.
                mLastNameSize = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Names over 20 characters are cut back by the helper, smiley spans are
                // re-applied, the cursor moves to the end, and a length tip is shown.
                if (s != null && s.length() > 20) {
                    CharSequence text = Utils.afterBeyondMaxCharSequence(mEtReceiver.getSelectionStart(), mLastNameSize, s);
                    mEtReceiver.setText(SmileyParser.getInstance().addSmileySpans(EditAddressActivity.this, text, false));
                    mEtReceiver.setSelection(text.length());
                    CommonUI.showTipInfo(EditAddressActivity.this, R.string.str_create_baby_name_max_length);
                }
            }
        });

        mEtReceivePhone = findViewById(R.id.et_phone);
        // With this 11-character cap and the check in inputLegalityCheck, a phone number must be
        // exactly 11 characters.
        mEtReceivePhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        mEtAddressDetail = findViewById(R.id.et_address_detail);


        mEtAddressDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The address detail is limited to 50 characters, but unlike the name watcher it
                // passes the fixed 50 to the helper instead of the length before the edit.
                if (s != null && s.length() > 50) {
                    CharSequence text = Utils.afterBeyondMaxCharSequence(mEtAddressDetail.getSelectionStart(), 50, s);
                    mEtAddressDetail.setText(SmileyParser.getInstance().addSmileySpans(EditAddressActivity.this, text, false));
                    mEtAddressDetail.setSelection(text.length());
                    CommonUI.showTipInfo(EditAddressActivity.this, R.string.str_create_baby_name_max_length);
                }
            }
        });

        ToggleButtonH tgBtnH = findViewById(R.id.tg_default_address);

        tgBtnH.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                // The toggle's state is sent as the default flag with both add and modify
                // requests.
                mIsDefaultAddress = on;
            }
        });


        // Parses the JSON a second time, this time to fill the names, the area label, the form
        // fields and the default toggle.
        Location mallLocation = null;
        if (mMallAddress != null){
            try {
                mallLocation = GsonUtil.createGson().fromJson(mMallAddress.getJsonData(), Location.class);
            } catch (Exception e) {
            }
            if (mallLocation != null) {
                mProvinceId = getProvinceId(mallLocation.getProvince());
                mCityId = getCityId(mallLocation.getCity());
                mAreaId = getAreaId(mallLocation.getDistrict());
                // Names are kept directly, so an address whose names are missing from the loaded
                // area lists still passes validation with its stored names.
                mProvince = mallLocation.getProvince();
                mCity = mallLocation.getCity();
                mArea = mallLocation.getDistrict();
                // Only non-empty parts are joined: a province "A", an empty city and a district
                // "C" give "A C".
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(mallLocation.getProvince())) {
                    sb.append(mallLocation.getProvince());
                    sb.append(" ");
                }
                if (!TextUtils.isEmpty(mallLocation.getCity())) {
                    sb.append(mallLocation.getCity());
                    sb.append(" ");
                }
                if (!TextUtils.isEmpty(mallLocation.getDistrict())) {
                    sb.append(mallLocation.getDistrict());
                }
                if (mTvArea != null) {
                    mTvArea.setText(sb.toString());
                }

                // Names longer than 20 are truncated to the first 20 characters here, so the
                // watcher's limit holds for prefilled text as well.
                String name = mallLocation.getName();
                if (!TextUtils.isEmpty(name)) {
                    if (name.length() > 20) {
                        name = name.substring(0, 20);
                    }
                    mEtReceiver.setText(name);
                    mEtReceiver.requestFocus();
                    mEtReceiver.setSelection(name.length());
                }
                mEtReceivePhone.setText(mallLocation.getPhone());
                mEtAddressDetail.setText(mallLocation.getAddress());

                // A null default flag from the server is treated as false.
                mIsDefaultAddress = mMallAddress.getIsDefault() == null ? false : mMallAddress.getIsDefault();
                tgBtnH.setChecked(mIsDefaultAddress);
            }
        }

        // Only asks the server for fresh area data when MallMgr reports it as stale; this screen
        // does not react to that reply.
        MallMgr mallMgr = MallEngine.singleton().getMallMgr();
        if (mallMgr.needRefreshAreaItems()) {
            mallMgr.requestMallAreaItems();
        }
    }

    /**
     * 显示删除收货地址对话框
     */
    private void showDeleteAddressDialog() {
        // Confirming sends the delete with mAid; the reply is handled by the remove receiver.
        String title = getString(R.string.delete_address_title);
        BTDialogV2.showCommonDialog(this, getString(R.string.base_str_prompt),
                title, R.layout.bt_custom_hdialog, true,
                getString(R.string.delete), getString(R.string.base_str_cancel),
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        long id = mAid;
                        mRequestId = MallEngine.singleton().getMallMgr().deleteReceiverAddress(id);
                        showBTWaittingDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * 输入合法性检查
     */
    private boolean inputLegalityCheck() {
        mReceiverName = mEtReceiver.getText().toString().trim();
        mReceiverPhone = mEtReceivePhone.getText().toString().trim();
        mAddressDetail = mEtAddressDetail.getText().toString().trim();
        // An id that resolves to an item replaces the stored name; an id of -1 or one not found
        // keeps the name already held, for example the prefilled one.
        AreaItem areaItem = getProvinceItem(mProvinceId);
        if (areaItem != null) {
            mProvince = areaItem.getTitle();
        }
        areaItem = getCityItem(mCityId);
        if (areaItem != null) {
            mCity = areaItem.getTitle();
        }
        areaItem = getAreaItem(mAreaId);
        if (areaItem != null) {
            mArea = areaItem.getTitle();
        }
        // Checks stop at the first failure and show its tip; the district may be empty, but
        // province and city may not. A 10-character phone fails the length check.
        if (TextUtils.isEmpty(mReceiverName)) {
            ToastUtils.show(this, getString(R.string.input_receiver_name_tips));
            return false;
        } else if (TextUtils.isEmpty(mReceiverPhone)) {
            ToastUtils.show(this, getString(R.string.input_receiver_phone_tips));
            return false;
        } else if (mReceiverPhone.length() < 11) {
            ToastUtils.show(this, getString(R.string.input_receiver_phone_error_tips));
            return false;
        } else if (TextUtils.isEmpty(mProvince)
                || TextUtils.isEmpty(mCity)) {
            ToastUtils.show(this, getString(R.string.input_receiver_address_tips));
            return false;
        } else if (TextUtils.isEmpty(mAddressDetail)) {
            ToastUtils.show(this, getString(R.string.input_receiver_address_detail_tips));
            return false;
        }
        return true;
    }


    /**
     * Lazily creates the picker once and registers this activity for its selection callback.
     */
    private void setupAddressChoiceDlg() {
        if (mBTAddressChoiceDialog == null) {
            mBTAddressChoiceDialog = new BTAddressChoiceDialog(this, true);
            mBTAddressChoiceDialog.setOnAdderssSelectedListener(this);
        }
    }

    /**
     * 显示兑换商品时填写地址的确认弹窗
     * @param mallAddressRes
     */
    private void showGoodsExchangeConfirmDialog(MallAddressRes mallAddressRes) {
        // Used only after an add or update from goods detail; it also switches this screen to the
        // saved address and its id.
        if (mallAddressRes != null) {
            MallAddress mall = mallAddressRes.getAddress();
            RedeemReceiver redeemReceiver = new RedeemReceiver();
            if (mall != null) {
                mMallAddress = mall;
                // Adopting the saved id means later requests from this screen refer to the address
                // the server returned.
                mAid = mall.getId();
                String mallJsonData = mall.getJsonData();
                Location mallLocation = null;
                try {
                    mallLocation = GsonUtil.createGson().fromJson(mallJsonData, Location.class);
                } catch (Exception e) {
                }
                if (mallLocation != null){
                    redeemReceiver.setCity(mallLocation.getCity());
                    redeemReceiver.setAddress(mallLocation.getAddress());
                    redeemReceiver.setDistrict(mallLocation.getDistrict());
                    redeemReceiver.setProvince(mallLocation.getProvince());
                    redeemReceiver.setName(mallLocation.getName());
                    // Only the phone passes through PwdMaker.encode before it goes into the
                    // receiver; the other fields are copied as parsed.
                    redeemReceiver.setPhone(PwdMaker.encode(mallLocation.getPhone()));
                    redeemReceiver.setCountry(mallLocation.getCountry());
                    redeemReceiver.setZip(mallLocation.getZip());
                }

                // The confirmation is shown only when the response carries an address; this
                // activity handles its confirm through confirmExchange.
                MallDialog.showStarExchangeConfirmDialog(this,
                        redeemReceiver,
                        MallEngine.singleton().getMallMgr().getAwardItemDetailInfo(),
                        this,
                        getPageName());
            }
        }
    }


    /**
     * 根据城市名获取城市 Id
     * @param cityName
     * @return
     */
    private int getCityId(String cityName) {
        // Returns -1 for an empty name, for data not yet loaded, for a province with no city list,
        // or when no titled match with an id is found; the first match wins.
        if (TextUtils.isEmpty(cityName) || mCities == null) {
            return -1;
        }
        // Matching is limited to the cities of the current mProvinceId, so a city name that exists
        // under another province is not found.
        ArrayList<AreaItem> cities = mCities.get(mProvinceId);
        if (cities != null) {
            for (int i = 0; i < cities.size(); i++) {
                AreaItem areaItem = cities.get(i);
                if (areaItem != null) {
                    if (cityName.equals(areaItem.getTitle())) {
                        if (areaItem.getId() != null) {
                            return areaItem.getId();
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 根据省份名获取省份 Id
     * @param provinceName
     * @return
     */
    private int getProvinceId(String provinceName) {
        // A linear search by exact title equality; the first match with a non-null id wins,
        // otherwise -1.
        if (TextUtils.isEmpty(provinceName) || mProvinces == null) {
            return -1;
        }
        for (int i = 0; i < mProvinces.size(); i++) {
            AreaItem areaItem = mProvinces.get(i);
            if (areaItem != null) {
                if (provinceName.equals(areaItem.getTitle())) {
                    if (areaItem.getId() != null) {
                        return areaItem.getId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 根据区域名获取区的 Id
     * @param areaName
     * @return
     */
    private int getAreaId(String areaName) {
        // Same search as getCityId, one level down and scoped by mCityId.
        if (TextUtils.isEmpty(areaName) || mAreas == null) {
            return -1;
        }
        ArrayList<AreaItem> areas = mAreas.get(mCityId);
        if (areas != null) {
            for (int i = 0; i < areas.size(); i++) {
                AreaItem areaItem = areas.get(i);
                if (areaItem != null) {
                    if (areaName.equals(areaItem.getTitle())) {
                        if (areaItem.getId() != null) {
                            return areaItem.getId();
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 获取全部区域数据
     */
    private void getAreaItems() {
        // Reads MallMgr's cached collections first, and treats the data as ready only when all
        // three are non-empty.
        MallMgr mgr = MallEngine.singleton().getMallMgr();
        mProvinces = mgr.getProvinces();
        mCities = mgr.getCities();
        mAreas = mgr.getAreas();

        // Even on the cached path, the work is posted through the handler rather than called
        // directly, so the wheel data and dialog are built after initData returns.
        if (mProvinces != null && !mProvinces.isEmpty() &&
            mCities != null && mCities.size() != 0 &&
            mAreas != null && mAreas.size() != 0) {

            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(0);
                mHandler.sendMessage(msg);
            }
        } else {
            // When any collection is missing or empty, a thread calls initAreaItemsSync and then
            // assigns the fields from that thread before posting message 0.
            mGetAreaThread = new Thread() {
                @Override
                public void run() {
                    MallMgr mgr = MallEngine.singleton().getMallMgr();
                    // This blocking call runs off the main thread, and the getters after it read
                    // whatever it has loaded.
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
     * 初始化 Wheel 的数据
     */
    private void initWheelDatas() {
        // Builds every wheel list in one pass: each province's cities go under the province id,
        // and each city's districts go under the city id.
        if (mProvinces != null && mCities != null && mAreas != null) {
            for (AreaItem province : mProvinces) {
                if (province == null) {
                    continue;
                }
                if (mWheelProvinces == null) {
                    mWheelProvinces = new ArrayList<>();
                }
                mWheelProvinces.add(new BTWheelView.WheelItem(province));
                // A null id maps to 0, so the lookup uses key 0 for such a province.
                int provinceId = province.getId() == null? 0 : province.getId();
                ArrayList<AreaItem> cities = mCities.get(provinceId);
                if (cities != null && !cities.isEmpty()) {
                    for (AreaItem city : cities) {
                        if (city == null) {
                            continue;
                        }
                        if (mWheelCities == null) {
                            mWheelCities = new HashMap<>();
                        }
                        // The lists grow per key: for province 11 with cities 1101 and 1102,
                        // mWheelCities ends up as {11: [1101, 1102]}.
                        ArrayList<BTWheelView.WheelItem> wheelItems = mWheelCities.get(provinceId);
                        if (wheelItems == null) {
                            wheelItems = new ArrayList<>();
                        }
                        wheelItems.add(new BTWheelView.WheelItem(city));
                        // The same list is removed and put back under the same key, which leaves
                        // the map holding that growing list.
                        mWheelCities.remove(provinceId);
                        mWheelCities.put(provinceId, wheelItems);

                        // Districts are grouped by city id across all provinces, so district lists
                        // for two cities stay separate as long as the city ids differ.
                        int cityId = city.getId() == null? 0 : city.getId() ;
                        ArrayList<AreaItem> areas = mAreas.get(cityId);
                        if (areas != null && !areas.isEmpty()) {
                            for (AreaItem area : areas) {
                                if (area == null) {
                                    continue;
                                }
                                if (mWheelAreas == null) {
                                    mWheelAreas = new HashMap<>();
                                }
                                ArrayList<BTWheelView.WheelItem> wheelAreas = mWheelAreas.get(cityId);
                                if (wheelAreas == null) {
                                    wheelAreas = new ArrayList<>();
                                }
                                wheelAreas.add(new BTWheelView.WheelItem(area));
                                mWheelAreas.remove(cityId);
                                mWheelAreas.put(cityId, wheelAreas);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取选中的省份的 AreaItem
     * @param provinceId 省份 Id
     * @return
     */
    private AreaItem getProvinceItem(int provinceId) {
        // Searches by id instead of name; -1 or an id that is not present gives null.
        if (mProvinces != null) {
            for (int i = 0; i < mProvinces.size(); i++) {
                AreaItem item = mProvinces.get(i);
                if (item != null && item.getId() != null && item.getId() == provinceId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 获取选中的城市的 AreaItem
     * @param cityId 城市 Id
     * @return
     */
    private AreaItem getCityItem(int cityId) {
        if (mCities != null) {
            // Scoped by mProvinceId, so this must run after the province id is set; with -1 or an
            // unknown province, the result is null.
            ArrayList<AreaItem> cities = mCities.get(mProvinceId);
            if (cities != null) {
                for (int i = 0; i < cities.size(); i++) {
                    AreaItem item = cities.get(i);
                    if (item != null && item.getId() != null && item.getId() == cityId) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取选中的区的 AreaItem
     * @param areaId 区的 Id
     * @return
     */
    private AreaItem getAreaItem(int areaId) {
        if (mAreas != null) {
            // Scoped by mCityId in the same way as getCityItem.
            ArrayList<AreaItem> areas = mAreas.get(mCityId);
            if (areas != null) {
                for (int i = 0; i < areas.size(); i++) {
                    AreaItem item = areas.get(i);
                    if (item != null && item.getId() != null && item.getId() == areaId) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 显示三联动地址选项对话框
     */
    private void showBTAddressDlg() {
        // Passes the current ids so the wheels can open on the current selection; -1 ids are given
        // to the dialog unchanged.
        if (mBTAddressChoiceDialog != null) {
            mBTAddressChoiceDialog.setData(mWheelProvinces, mWheelCities, mWheelAreas,
                    mProvinceId, mCityId, mAreaId);
            mBTAddressChoiceDialog.show();
        }
    }


    /**
     * 跳转到 EditAddressActivity
     * @param context
     * @param address 用户收货地址信息
     * @param comeFrom 从哪里跳转而来
     * @return
     */
    public static Intent buildIntent(Context context, MallAddress address, int comeFrom) {
        // The address may be null, which opens the screen in create mode.
        Intent intent = new Intent(context, EditAddressActivity.class);
        intent.putExtra(EXTRA_MALL_ADDRESS, address);
        intent.putExtra(EXTRA_COME_FROM, comeFrom);
        return intent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself move focus away from the fields and close the
        // keyboard.
        mFocusView.requestFocus();
        KeyBoardUtils.hideSoftKeyBoard(mFocusView);
        return super.onTouchEvent(event);
    }

    @Override
    public String getPageName() {
        // The page name depends on whether an address was passed in, and it is used in the failure
        // analytics and the exchange dialog.
        if (mMallAddress != null) {
            return "Math_Address_Info";
        } else {
            return "Math_Create_Address";
        }
    }

    @Override
    public void onSelected(int provinceId, int cityId, int areaId) {
        // Negative ids from the picker leave the previous selection in place, so only the levels
        // that were actually chosen are updated.
        if (provinceId >= 0) {
            mProvinceId = provinceId;
        }
        if (cityId >= 0) {
            mCityId = cityId;
        }
        if (areaId >= 0) {
            mAreaId = areaId;
        }

        // Titles are looked up again from the ids, and a level that can't be resolved shows as an
        // empty string.
        String provinceName = "";
        AreaItem provinceItem = getProvinceItem(mProvinceId);
        if (provinceItem != null) {
            provinceName = provinceItem.getTitle();
        }

        String cityName = "";
        AreaItem cityAreaItem = getCityItem(mCityId);
        if (cityAreaItem != null){
            cityName = cityAreaItem.getTitle();
        }

        String areaName = "";
        // When no district is resolved, mArea is cleared so that a stale district name is not
        // saved with a new city.
        AreaItem areaAreaItem = getAreaItem(mAreaId);
        if (areaAreaItem != null){
            areaName = areaAreaItem.getTitle();
        } else {
            mArea = null;
        }

        // Always joins three parts with spaces, so a missing district leaves a trailing space, for
        // example "A B ".
        StringBuilder sb = new StringBuilder();
        sb.append(provinceName)
                .append(" ")
                .append(cityName)
                .append(" ")
                .append(areaName);

        if (mTvArea != null) {
            mTvArea.setText(sb.toString());
        }
    }

    /**
     * Each receiver acts only when the reply's requestId matches the pending one, then resets the
     * pending id to 0, so duplicate or late replies and other screens' requests are ignored.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // 添加地址完成回调
        registerMessageReceiver("/mall/edu/address/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing requestId reads as 0, which never matches, because 0 marks no pending
                // request.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId){
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        MallAddressRes mallAddressRes = (MallAddressRes) msg.obj;
                        // Order confirm and address list finish here, while goods detail stays
                        // open to confirm the exchange.
                        if (mComeFrom == COME_FROM_ORDER_CONFIRM || mComeFrom == COME_FROM_ADDRESS_LIST) {
                            ToastUtils.show(EditAddressActivity.this, getString(R.string.address_add_complete));
                            Intent intent = new Intent();
                            // The new address goes back under "EXTRA_ADDRESS" when the response
                            // has one; otherwise the result is RESULT_OK with no data.
                            if (mallAddressRes != null) {
                                intent.putExtra("EXTRA_ADDRESS", mallAddressRes.getAddress());
                                setResult(RESULT_OK, intent);
                            } else {
                                setResult(RESULT_OK);
                            }
                            finish();
                        } else if (mComeFrom == COME_FROM_GOODS_DETAIL) {
                            // 显示兑换确认框
                            showGoodsExchangeConfirmDialog(mallAddressRes);
                        }
                    } else if (msg.arg1 == 14104) {
                        // Error code 14104 gets the server's message in a modal dialog with only a
                        // confirm button, and logs no analytics event.
                        String errorTip = getErrorInfo(msg);
                        showIllegalCharDialog(errorTip);
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))){
                            CommonUI.showError(EditAddressActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(EditAddressActivity.this, msg.arg1);
                        }

                        // Other failures show the server message, or the code when there is none,
                        // and log a selfMonitor event with the failure code.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("monitorType", "Address_Add_Fail");
                        params.put("monitorId", String.valueOf(msg.arg1));
                        AliAnalytics.logMallEventV3(getPageName(), "selfMonitor", null, params);
                    }
                }
            }
        });

        // 修改地址完成回调
        registerMessageReceiver("/mall/edu/address/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Update success returns RESULT_OK without the address, unlike add.
                if (requestId != 0 && requestId == mRequestId){
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        if (mComeFrom == COME_FROM_ORDER_CONFIRM || mComeFrom == COME_FROM_ADDRESS_LIST) {
                            ToastUtils.show(EditAddressActivity.this, getString(R.string.address_update_complete));
                            setResult(RESULT_OK);
                            finish();
                        } else if (mComeFrom == COME_FROM_GOODS_DETAIL){
                            // On the goods-detail path, a reply object of any other type leaves
                            // the screen open with no dialog.
                            if (msg.obj instanceof MallAddressRes) {
                                MallAddressRes res = (MallAddressRes) msg.obj;
                                showGoodsExchangeConfirmDialog(res);
                            }
                        }
                    } else if (msg.arg1 == 14104) {
                        String errorTip = getErrorInfo(msg);
                        showIllegalCharDialog(errorTip);
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))){
                            CommonUI.showError(EditAddressActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(EditAddressActivity.this, msg.arg1);
                        }

                        // Same failure reporting as add, under a separate monitor type.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("monitorType", "Address_Update_Fail");
                        params.put("monitorId", String.valueOf(msg.arg1));
                        AliAnalytics.logMallEventV3(getPageName(), "selfMonitor", null, params);

                    }
                }
            }
        });

        // 地址删除完成回调
        registerMessageReceiver("/mall/edu/address/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Delete finishes with RESULT_OK from every entry point; failures show an error
                // and keep the screen open.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId){
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    // No 14104 branch and no analytics here; every failure goes through
                    // CommonUI.showError.
                    if (isMessageOK(msg)) {
                        ToastUtils.show(EditAddressActivity.this, getString(R.string.address_delete_complete));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))){
                            CommonUI.showError(EditAddressActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(EditAddressActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        // Reply to confirmExchange; it is matched against mGoodsExchangeRequestId, not mRequestId.
        registerMessageReceiver("/edu/award/item/redeem/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Once matched, this screen always finishes, whatever the outcome.
                if (requestId != 0 && requestId == mGoodsExchangeRequestId) {
                    mGoodsExchangeRequestId = 0;
                    hideBTWaittingDialog();
                    // Set before the outcome is checked, so the caller gets RESULT_OK even when
                    // the redeem fails.
                    setResult(RESULT_OK);
                    if (isMessageOK(msg)) {
                        // Success opens the success screen only if the response data is an
                        // AwardItemRedeemResult; a null response or other data opens the failure
                        // screen.
                        Response response = (Response) msg.obj;
                        if (response != null) {
                            if (response.data instanceof AwardItemRedeemResult) {
                                AwardItemRedeemResult redeemResult = (AwardItemRedeemResult) response.data;
                                startActivity(GoodsExchangeSuccessActivity.buildIntent(EditAddressActivity.this,
                                        redeemResult));
                            } else {
                                startActivity(GoodsExchangeFailedActivity.buildIntent(EditAddressActivity.this));
                            }
                        } else {
                            startActivity(GoodsExchangeFailedActivity.buildIntent(EditAddressActivity.this));
                        }

                    } else {
                        // A failed request opens the failure screen and also shows the server
                        // message or the code.
                        startActivity(GoodsExchangeFailedActivity.buildIntent(EditAddressActivity.this));
                        if (!TextUtils.isEmpty(getErrorInfo(msg))){
                            CommonUI.showError(EditAddressActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(EditAddressActivity.this, msg.arg1);
                        }
                    }
                    // Finishing after startActivity replaces this screen with the result screen.
                    finish();
                }
            }
        });
    }

    /**
     * Callback from the exchange confirmation dialog with the receiver built in
     * showGoodsExchangeConfirmDialog.
     */
    @Override
    public void confirmExchange(String itemUuid, RedeemReceiver receiver) {
        // The dialog is shown before the request and hidden only when the matching redeem reply
        // arrives.
        showBTWaittingDialog();
        AwardItemRedeemConfirm confirm = new AwardItemRedeemConfirm();
        confirm.setItemUuid(itemUuid);
        confirm.setReceiver(receiver);
        // Stores the request id so that only the reply to this request is acted on.
        mGoodsExchangeRequestId = MallEngine.singleton().getMallMgr().confirmAwardRedeemItem(confirm);
    }

    /**
     * 显示非法字符确定框
     * @param errorTip
     */
    private void showIllegalCharDialog(String errorTip){
        // Confirm-only dialog: the negative text is null and both callbacks do nothing, so the
        // form stays as it is for the user to edit.
        BTDialogV2.showCommonDialog(this, getString(R.string.base_str_prompt),
                errorTip, R.layout.bt_custom_hdialog, true,
                getString(R.string.base_confirm), null, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
}
