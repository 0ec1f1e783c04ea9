/*
 * Collects a redemption receiver's name, phone and address, then submits them with the verify code
 * and code passed in the launching intent. On create, area data is read from MallMgr, or loaded on
 * a background thread if the cache is incomplete. Either way, message 0 reaches mHandler, which
 * builds the wheel lists and the address choice dialog. The dialog's onSelected stores the
 * province, city and district ids and shows their titles. On submit, inputLegalityCheck resolves
 * the ids to titles, validates the fields and fills mReceiver; MallDialog then asks for
 * confirmation, and confirm() sends the request and records its id, which the
 * "/edu/redeem/info/confirm" listener matches to route to success, failure, timeout or
 * illegal-character handling.
 */
package com.dw.edu.maths.edumall.redeem;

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
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.widget.emoji.SmileyParser;
import com.dw.edu.maths.edubean.mall.api.AreaItem;
import com.dw.edu.maths.edubean.redeem.RedeemProduct;
import com.dw.edu.maths.edubean.redeem.api.RedeemInfoConfirm;
import com.dw.edu.maths.edubean.redeem.api.RedeemInfoConfirmRes;
import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;
import com.dw.edu.maths.edubean.redeem.api.RedeemResult;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.dialog.MallDialog;
import com.dw.edu.maths.edumall.engine.MallMgr;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 填写收货地址
 */
public class RedeemInputReceiverActivity extends BaseActivity
        implements View.OnClickListener,
        BTAddressChoiceDialog.OnAdderssSelectedListener, MallDialog.ConfirmExchangeListener {

    /**
     * Created lazily by setupAddressChoiceDlg once area data is ready; until then showBTAddressDlg
     * does nothing, so taps on the area row before loading completes are ignored.
     */
    private BTAddressChoiceDialog mBTAddressChoiceDialog;
    /**
     * Set only when the cached area data is incomplete; the handler drops the reference after
     * message 0.
     */
    private Thread mGetAreaThread;
    private TextView mTvArea;

    /**
     * Selected ids stay -1 until the dialog reports a non-negative id. City and district lookups
     * search the lists stored under mProvinceId and mCityId, so a city id resolves only within the
     * current province.
     */
    private int mProvinceId = -1;
    private int mCityId = -1;
    private int mAreaId = -1;

    private String mProvince;   //省份
    private String mCity;       //市区
    private String mArea;       //区县
    private String mAddressDetail; //详细地址
    private String mReceiverName; //收货人名字
    private String mReceiverPhone; //收货人手机号码
    /**
     * One receiver object reused across submits; it is filled only by a passing inputLegalityCheck
     * and is handed to both the confirmation dialog and confirm().
     */
    private RedeemReceiver mReceiver = new RedeemReceiver();

    /**
     * Raw area data from MallMgr; as initWheelDatas uses them, mCities is keyed by province id and
     * mAreas by city id.
     */
    private ArrayList<AreaItem> mProvinces;//省份区域数据
    private SparseArrayCompat<ArrayList<AreaItem>> mCities;//市级区域数据
    private SparseArrayCompat<ArrayList<AreaItem>> mAreas;//区级区域数据

    /**
     * Wheel-item mirrors of the raw data with the same keys: mWheelCities by province id,
     * mWheelAreas by city id.
     */
    private ArrayList<BTWheelView.WheelItem> mWheelProvinces;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mWheelCities;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> mWheelAreas;

    /**
     * Receives focus when a touch reaches the activity, which pulls focus off the edit texts.
     */
    private View mFocusView;

    private EditText mEtReceiverName;
    private EditText mEtReceiverPhone;
    private EditText mEtAddressDetail;

    private String mVerifyCode;
    private RedeemProduct mProduct;

    private String mCode;

    /**
     * Id of the confirm request in flight, 0 meaning none; the response listener ignores any
     * message whose id does not match and resets this on a match, so a repeated response is
     * handled once.
     */
    private int mSubmitRequestId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_input_receiver_layout);

        // Views are bound first; initData then starts the area loading, whose message 0 is handled
        // by mHandler after onCreate returns.
        initViews();
        initData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed land here; moving focus to mFocusView and hiding the
        // keyboard dismisses input when blank space is tapped.
        mFocusView.requestFocus();
        KeyBoardUtils.hideSoftKeyBoard(mFocusView);

        return super.onTouchEvent(event);
    }

    @Override
    public String getPageName() {
        return "Math_Redeem_Input_Receiver";
    }

    private void showOverTimeDialog() {
        // Shows only a confirm button (negative text id 0); confirming finishes the activity, so
        // the redemption must be started again.
        BTDialogV2.showCommonDialog(this, R.string.base_str_prompt, R.string.exchange_overtime_tips,
                R.layout.bt_custom_hdialog, true, R.string.base_confirm, 0,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showExitDialog() {
        BTDialogV2.showCommonDialog(this,
                R.string.base_str_prompt,
                R.string.input_receiver_exit_tips,
                R.layout.bt_custom_hdialog, true,
                R.string.base_str_exit, R.string.base_str_cancel, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void checkBack() {
        // Leaves immediately only when all four inputs are empty; once onSelected has run, mTvArea
        // holds at least two spaces, so the exit prompt is shown from then on.
        if (TextUtils.isEmpty(mEtReceiverName.getEditableText()) &&
                TextUtils.isEmpty(mEtReceiverPhone.getEditableText()) &&
                TextUtils.isEmpty(mEtAddressDetail.getEditableText()) &&
                TextUtils.isEmpty(mTvArea.getText())) {
            finish();
        } else {
            showExitDialog();
        }
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                checkBack();
            }
        });

        mFocusView = findViewById(R.id.focus_view);
        mEtReceiverName = findViewById(R.id.et_receiver);
        mEtReceiverPhone = findViewById(R.id.et_phone);
        // Caps the phone at 11 characters; together with the length check in inputLegalityCheck,
        // an accepted phone is exactly 11 characters after trimming.
        mEtReceiverPhone.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11),
        });
        mTvArea = findViewById(R.id.tv_area);
        findViewById(R.id.area_choose_container).setOnClickListener(this);
        mEtAddressDetail = findViewById(R.id.et_address_detail);

        mEtAddressDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Past 50 characters, Utils.afterBeyondMaxCharSequence shortens the text using the
                // cursor position and the limit 50. The result is put back with smiley spans
                // reapplied, the cursor is moved to the end and a tip is shown. setText re-enters
                // this watcher, and this length check is what stops it once the text fits.
                if (editable != null && editable.length() > 50) {
                    CharSequence afterCharSequence = Utils.afterBeyondMaxCharSequence(mEtAddressDetail.getSelectionStart(), 50, editable);
                    mEtAddressDetail.setText(SmileyParser.getInstance().addSmileySpans(
                            RedeemInputReceiverActivity.this, afterCharSequence, false));
                    mEtAddressDetail.setSelection(afterCharSequence.length());
                    CommonUI.showTipInfo(RedeemInputReceiverActivity.this, R.string.str_create_baby_name_max_length);
                }
            }
        });

        TextView tvSubmit = findViewById(R.id.tv_submit);
        // The submit button goes through ViewUtils.createInternalClickListener(this), while the
        // area row uses this directly; both reach onClick.
        tvSubmit.setOnClickListener(ViewUtils.createInternalClickListener(this));

    }

    private boolean inputLegalityCheck() {
        // All three fields are read and trimmed into member fields before any check, so they hold
        // the latest input even when validation fails.
        mReceiverName = mEtReceiverName.getText().toString().trim();
        mReceiverPhone = mEtReceiverPhone.getText().toString().trim();
        mAddressDetail = mEtAddressDetail.getText().toString().trim();

        // The province and city titles are only overwritten when a lookup succeeds, so an earlier
        // value stays if an id no longer resolves. The district title is cleared in that case.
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
        } else {
            mArea = null;
        }

        // Checks run in this order, and the first failure shows a toast and returns false, leaving
        // mReceiver unchanged.
        if (TextUtils.isEmpty(mReceiverName)) {
            ToastUtils.show(this, getString(R.string.input_receiver_name_tips));
            return false;
        }

        if (TextUtils.isEmpty(mReceiverPhone)) {
            ToastUtils.show(this, getString(R.string.input_receiver_phone_tips));
            return false;
        }

        // With the 11-character input filter, this only rejects short numbers; for example, a
        // 10-digit entry fails here.
        if (mReceiverPhone.length() < 11) {
            ToastUtils.show(this, getString(R.string.input_receiver_phone_error_tips));
            return false;
        }

        // The district is not required: mArea may be null and is then written as a null district.
        if (TextUtils.isEmpty(mProvince) || TextUtils.isEmpty(mCity)) {
            ToastUtils.show(this, getString(R.string.input_receiver_address_tips));
            return false;
        }

        if (TextUtils.isEmpty(mAddressDetail)) {
            ToastUtils.show(this, getString(R.string.input_receiver_address_detail_tips));
            return false;
        }

        // mReceiver is only touched after every check has passed; the phone is stored as the
        // output of PwdMaker.encode, not as typed.
        mReceiver.setCity(mCity);
        mReceiver.setPhone(PwdMaker.encode(mReceiverPhone));
        mReceiver.setName(mReceiverName);
        mReceiver.setProvince(mProvince);
        mReceiver.setDistrict(mArea);
        mReceiver.setAddress(mAddressDetail);

        return true;
    }

    private void initData() {
        // Area loading starts before the extras are read. Missing extras leave mProduct,
        // mVerifyCode and mCode null, and they are submitted that way.
        getAreaItems();

        Intent intent = getIntent();
        if (intent != null) {
            mProduct = (RedeemProduct) intent.getSerializableExtra("extra_product");
            mVerifyCode = intent.getStringExtra("extra_verify_code");
            mCode = intent.getStringExtra("extra_code");
        }
    }

    private void initWheelDatas() {
        // Builds nothing unless all three raw sets are present.
        if (mProvinces == null || mCities == null || mAreas == null) {
            return;
        }

        AreaItem provinceItem;
        AreaItem cityItem;
        AreaItem areaItem;

        int provinceId;
        int cityId;

        ArrayList<AreaItem> citiesTmp;
        ArrayList<AreaItem> areasTmp;

        // Walks each province, then the cities stored under its id, then the districts under each
        // city id, adding a WheelItem per non-null entry in source order. A province without
        // cities, or a city without districts, still gets its own item.
        for (int nProvince = 0; nProvince < mProvinces.size(); nProvince++) {
            provinceItem = mProvinces.get(nProvince);
            if (provinceItem == null) {
                continue;
            }

            if (mWheelProvinces == null) {
                mWheelProvinces = new ArrayList<>();
            }
            mWheelProvinces.add(new BTWheelView.WheelItem(provinceItem));

            // A null id is treated as 0 for the lookups below.
            provinceId = provinceItem.getId() == null ? 0 : provinceItem.getId();

            citiesTmp = mCities.get(provinceId);
            if (citiesTmp == null || citiesTmp.isEmpty()) {
                continue;
            }

            for (int nCity = 0; nCity < citiesTmp.size(); nCity++) {
                cityItem = citiesTmp.get(nCity);
                if (cityItem == null) {
                    continue;
                }

                if (mWheelCities == null) {
                    mWheelCities = new HashMap<>();
                }

                // The growing list is stored back under the province id after each city. For
                // example, province 11 with cities 101 and 102 ends as mWheelCities {11: [101,
                // 102]}.
                ArrayList<BTWheelView.WheelItem> wheelCities = mWheelCities.get(provinceId);
                if (wheelCities == null) {
                    wheelCities = new ArrayList<>();
                }

                wheelCities.add(new BTWheelView.WheelItem(cityItem));
                mWheelCities.remove(provinceId);
                mWheelCities.put(provinceId, wheelCities);

                cityId = cityItem.getId() == null ? 0 : cityItem.getId();

                areasTmp = mAreas.get(cityId);
                if (areasTmp == null || areasTmp.isEmpty()) {
                    continue;
                }

                for (int nArea = 0; nArea < areasTmp.size(); nArea++) {
                    areaItem = areasTmp.get(nArea);
                    if (areaItem == null) {
                        continue;
                    }

                    if (mWheelAreas == null) {
                        mWheelAreas = new HashMap<>();
                    }

                    // Same pattern for districts: city 101 with district 1001 yields mWheelAreas
                    // {101: [1001]}.
                    ArrayList<BTWheelView.WheelItem> wheelAreas = mWheelAreas.get(cityId);
                    if (wheelAreas == null) {
                        wheelAreas = new ArrayList<>();
                    }
                    wheelAreas.add(new BTWheelView.WheelItem(areaItem));
                    mWheelAreas.remove(cityId);
                    mWheelAreas.put(cityId, wheelAreas);
                }
            }
        }
    }

    /**
     * Linear scan comparing the unboxed id. It returns null when data is not loaded, for null
     * entries or ids, and for -1 before any selection.
     */
    private AreaItem getProvinceItem(int id) {
        AreaItem item;
        if (mProvinces != null) {
            for (int n = 0; n < mProvinces.size(); n++) {
                item = mProvinces.get(n);
                if (item != null && item.getId() != null && item.getId() == id) {
                    return item;
                }
            }
        }

        return null;
    }

    private AreaItem getCityItem(int id) {
        AreaItem item;
        if (mCities != null) {
            // The search uses mProvinceId's list, not one derived from the argument, so a city id
            // from another province returns null.
            ArrayList<AreaItem> cities = mCities.get(mProvinceId);
            if (cities != null) {
                for (int n = 0; n < cities.size(); n++) {
                    item = cities.get(n);
                    if (item != null && item.getId() != null && item.getId() == id) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    private AreaItem getAreaItem(int id) {
        AreaItem item;
        if (mAreas != null) {
            // Likewise, districts are searched only under mCityId.
            ArrayList<AreaItem> areas = mAreas.get(mCityId);
            if (areas != null) {
                for (int n = 0; n < areas.size(); n++) {
                    item = areas.get(n);
                    if (item != null && item.getId() != null && item.getId() == id) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    private void setupAddressChoiceDlg() {
        // The guard keeps a second message 0 from replacing the dialog and its listener.
        if (mBTAddressChoiceDialog == null) {
            mBTAddressChoiceDialog = new BTAddressChoiceDialog(this, true);
            mBTAddressChoiceDialog.setOnAdderssSelectedListener(this);
        }
    }

    private void getAreaItems() {
        MallMgr mallMgr = MallEngine.singleton().getMallMgr();

        mProvinces = mallMgr.getProvinces();
        mCities = mallMgr.getCities();
        mAreas = mallMgr.getAreas();

        // If any of the three sets is null or empty, a thread runs initAreaItemsSync and then
        // posts message 0; otherwise message 0 is posted at once. In both paths the wheel data is
        // built on the handler's thread.
        if (mProvinces == null || mProvinces.isEmpty() || mCities == null || mCities.size() == 0 || mAreas == null || mAreas.size() == 0) {
            mGetAreaThread = new Thread() {
                @Override
                public void run() {
                    MallEngine.singleton().getMallMgr().initAreaItemsSync();
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(0);
                        mHandler.sendMessage(msg);
                    }
                }
            };
            mGetAreaThread.start();
        } else {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(0);
                mHandler.sendMessage(msg);
            }
        }
    }

    private void showBTAddressDlg() {
        if (mBTAddressChoiceDialog != null) {
            // Passes the current ids so the dialog can preselect them; they are -1 before the
            // first selection.
            mBTAddressChoiceDialog.setData(mWheelProvinces, mWheelCities, mWheelAreas, mProvinceId, mCityId, mAreaId);
            mBTAddressChoiceDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        int id = v.getId();

        if (id == R.id.area_choose_container) {
            showBTAddressDlg();
        } else if (id == R.id.tv_submit) {
            // The confirmation dialog is shown only after validation passes; its confirm callback
            // is this activity's confirm().
            boolean result = inputLegalityCheck();
            if (result) {
                MallDialog.showRedeemReceiverDialog(this, mProduct, mReceiver, this);
            }
        }
    }

    @Override
    public void onSelected(int provinceId, int cityId, int areaId) {
        // A negative id keeps the previous value. For example, onSelected(5, -1, -1) changes only
        // the province, and the old city id then resolves only if it also appears in province 5's
        // list.
        if (provinceId >= 0) {
            mProvinceId = provinceId;
        }
        if (cityId >= 0) {
            mCityId = cityId;
        }
        if (areaId >= 0) {
            mAreaId = areaId;
        }

        // Unresolved titles stay empty and the three are joined with single spaces, so a missing
        // district gives text like "P C ".
        String province = "";
        String city = "";
        String area = "";
        AreaItem item = getProvinceItem(mProvinceId);
        if (item != null) {
            province = item.getTitle();
        }
        item = getCityItem(mCityId);
        if (item != null) {
            city = item.getTitle();
        }
        item = getAreaItem(mAreaId);
        if (item != null) {
            area = item.getTitle();
        }

        StringBuilder content = new StringBuilder();
        content.append(province).append(" ").append(city).append(" ").append(area);

        if (mTvArea != null) {
            mTvArea.setText(content.toString());
        }
    }

    @Override
    public void confirm() {
        // Uses mReceiver as filled by the last passing check, plus the intent's codes. The waiting
        // dialog is shown before sending, and the returned id is kept for matching the response.
        RedeemInfoConfirm confirm = new RedeemInfoConfirm();
        confirm.setReceiver(mReceiver);
        confirm.setVerifyCode(mVerifyCode);
        confirm.setCode(mCode);

        showBTWaittingDialog();
        mSubmitRequestId = MallEngine.singleton().getRedeemMgr().confirmExchange(confirm);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/edu/redeem/info/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The id defaults to 0 when the bundle or key is missing, and id 0 never matches,
                // so such messages are ignored.
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }

                if (requestId != 0 && requestId == mSubmitRequestId) {
                    // Cleared before handling, so a second delivery with the same id is dropped.
                    mSubmitRequestId = 0;
                    hideBTWaittingDialog();

                    // A non-null result opens the success page and a null result the failure page.
                    // If res itself is null, only the waiting dialog is hidden and the form stays.
                    if (isMessageOK(msg)) {
                        RedeemInfoConfirmRes res = (RedeemInfoConfirmRes) msg.obj;
                        if (res != null) {
                            RedeemResult result = res.getResult();
                            if (result != null) {
                                startActivity(ExchangeSuccActivity.buildIntent(RedeemInputReceiverActivity.this, result));
                                finish();
                            } else {
                                startActivity(ExchangeFailedActivity.buildIntent(RedeemInputReceiverActivity.this));
                                finish();
                            }
                        }
                    } else {
                        // Code 20000005 shows the overtime dialog. Code 14104 shows the server's
                        // error text, or the local fallback, and keeps the form open for editing.
                        // Any other code opens the failure page and logs an analytics event
                        // carrying the code as monitorId.
                        if (msg.arg1 == 20000005) {//超时
                            showOverTimeDialog();
                        } else if (msg.arg1 == 14104) { //包含非法字符
                            String errorInfo = getErrorInfo(msg);
                            if (TextUtils.isEmpty(errorInfo)) {
                                errorInfo = getString(R.string.edumall_address_illegal_tip);
                            }
                            showIllegalCharDialog(errorInfo);
                        } else {
                            startActivity(ExchangeFailedActivity.buildIntent(RedeemInputReceiverActivity.this));
                            finish();

                            HashMap<String, String> extras = new HashMap<>(2);
                            extras.put("monitorType", "Redeem_Course_Fail");
                            extras.put("monitorId", String.valueOf(msg.arg1));
                            AliAnalytics.logUserEventV3(getPageName(), "selfMonitor", null, extras);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows only a confirm button (null negative text); both callbacks are empty, so dismissing
     * leaves the form as entered.
     */
    private void showIllegalCharDialog(String message) {
        BTDialogV2.showCommonDialog(this, getString(R.string.base_str_prompt),
                message,
                R.layout.bt_custom_hdialog, true,
                getString(R.string.base_confirm), null, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Same path as the title bar's back item, so unsaved input triggers the exit prompt.
        checkBack();
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Re-reads MallMgr because the background load may have filled it after
                // getAreaItems first read it.
                MallMgr mallMgr = MallEngine.singleton().getMallMgr();
                mProvinces = mallMgr.getProvinces();
                mCities = mallMgr.getCities();
                mAreas = mallMgr.getAreas();
                initWheelDatas();
                setupAddressChoiceDlg();

                // By the time message 0 arrives, the loader has already sent it; the reference is
                // dropped so it is not held further.
                if (mGetAreaThread != null) {
                    mGetAreaThread.interrupt();
                    mGetAreaThread = null;
                }
            }
        }
    };

    public static Intent buildIntent(Context context,
                                     RedeemProduct product,
                                     String veriyCode,
                                     String code) {
        // The extra keys must match those read in initData; the product is read back with
        // getSerializableExtra.
        Intent intent = new Intent(context, RedeemInputReceiverActivity.class);
        intent.putExtra("extra_product", product);
        intent.putExtra("extra_verify_code", veriyCode);
        intent.putExtra("extra_code", code);
        return intent;
    }
}
