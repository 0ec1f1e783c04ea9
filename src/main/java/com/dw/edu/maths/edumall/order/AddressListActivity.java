/*
 * Lists the user's mall addresses and hands one back to the caller. loadData asks MallMgr for the
 * list and stores the request id. The listener on "/mall/edu/address/list/get" matches that id and
 * calls updateList, which rebuilds the rows and picks the initial selection. From the order
 * confirm, a row click or back press returns the address under EXTRA_ADDRESS. From the goods
 * detail, a row click opens MallDialog's exchange confirm. confirmExchange then sends a redeem
 * request, and the "/edu/award/item/redeem/confirm" listener opens a success or failed screen and
 * finishes.
 */
package com.dw.edu.maths.edumall.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.MallAddress;
import com.dw.edu.maths.edubean.mall.MallAddressListRes;
import com.dw.edu.maths.edubean.award.api.AwardItemRedeemResult;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.edubean.redeem.AwardItemRedeemConfirm;
import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.edumall.dialog.MallDialog;
import com.dw.edu.maths.edumall.shoppingcenter.GoodsExchangeFailedActivity;
import com.dw.edu.maths.edumall.shoppingcenter.GoodsExchangeSuccessActivity;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.order.adapter.AddressListAdapter;
import com.dw.edu.maths.edumall.order.adapter.AddressListItem;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's mall addresses and returns the chosen one under EXTRA_ADDRESS. Both a row click
 * and back press finish with RESULT_OK. Opened from the star goods detail (COME_FROM_GOODS_DETAIL),
 * a row click asks to confirm the exchange to that address instead.
 */
public class AddressListActivity extends BaseActivity implements MallDialog.StarExchangeConfirmListener {
    /**
     * mComeFrom holds one of these two values; it decides whether a row click returns the address
     * or starts a star goods exchange.
     */
    public static final int COME_FROM_ORDER_CONFIRM = 0;
    public static final int COME_FROM_GOODS_DETAIL = 1;
    public static final String EXTRA_COME_FROM = "extra_come_from";
    /**
     * Request code for the add-address screen; onActivityResult reloads the list when it comes
     * back with RESULT_OK.
     */
    public static final int REQ_REFRESH_LIST = 171;

    public final static String EXTRA_DEFAULT_ADDRESS = "extra_default_address";
    public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";

    /**
     * Id of the address passed in, or -1 when none was passed or its id is null. updateList
     * compares each row's id with it to choose the initial selection.
     */
    public long mDefaultAId = -1;

    public List<BaseItem> mItems;
    public AddressListAdapter mAddressAdapter;
    public View mLoadingView;
    public View mEmptyView;

    /**
     * Returned by back press and sent to the exchange dialog. It is null until a list arrives or a
     * row is clicked, and again when the list is empty or the response is null.
     */
    public MallAddress mSelectedAddress = null;
    /**
     * Nonzero only while a list request is pending. The list listener matches it and resets it to
     * 0, and the empty view's retry only reloads when it is 0.
     */
    public int mListAddressRequestId = 0;

    public int mComeFrom = COME_FROM_ORDER_CONFIRM;
    /**
     * Same pattern for the redeem confirm request started in confirmExchange.
     */
    public int mGoodsExchangeRequestId = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // initData must read the come-from value and the default id before loadData's response
        // reaches updateList.
        initData();
        initViews();
        loadData();
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mSelectedAddress = (MallAddress) intent.getSerializableExtra(EXTRA_DEFAULT_ADDRESS);
            mComeFrom = intent.getIntExtra(EXTRA_COME_FROM, COME_FROM_ORDER_CONFIRM);
            if (mSelectedAddress != null) {
                mDefaultAId = mSelectedAddress.getId() == null ? -1 : mSelectedAddress.getId();
            }
        }
    }

    public final void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                onBackPressed();
            }
        });
        RecyclerListView addressList = findViewById(R.id.address_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        addressList.setLayoutManager(layoutManager);
        mAddressAdapter = new AddressListAdapter(addressList, this);
        mItems = new ArrayList<>();
        mAddressAdapter.setItems(mItems);
        addressList.setAdapter(mAddressAdapter);
        addressList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                // Finds the first row marked selected and clears it unless it is the clicked row;
                // oldSelectedPos stays -1 when no row is selected.
                int oldSelectedPos = -1;
                for (int i = 0, n = mItems.size(); i < n; i++) {
                    BaseItem item = mItems.get(i);
                    if (item instanceof AddressListItem) {
                        AddressListItem tmp = (AddressListItem) item;
                        if (tmp.isSelected()) {
                            oldSelectedPos = i;
                            if (position != i) {
                                tmp.setSelected(false);
                            }
                            break;
                        }
                    }
                }

                BaseItem clickItem = mItems.get(position);
                // Only address rows (TYPE_ADDRESS) react to a click.
                if (clickItem.itemType == AddressListAdapter.TYPE_ADDRESS && clickItem instanceof AddressListItem) {
                    final AddressListItem addressListItem = (AddressListItem) clickItem;
                    // Clicking the already selected row skips the rebinds, because its state does
                    // not change.
                    if (position != oldSelectedPos) {
                        addressListItem.setSelected(true);
                        mAddressAdapter.notifyItemChanged(position);
                        if (oldSelectedPos != -1) {
                            mAddressAdapter.notifyItemChanged(oldSelectedPos);
                        }
                    }
                    // The goods detail path keeps the screen open and only opens the confirm
                    // dialog; the result is set later by the redeem listener.
                    if (mComeFrom == COME_FROM_GOODS_DETAIL) {
                        mSelectedAddress = addressListItem.getMallAddress();
                        showGoodsExchangeConfirmDialog(mSelectedAddress);
                        return;
                    }
                    // The result is set and the screen finished 200 ms after the click, posted on
                    // the application handler, once the two rows have been asked to rebind.
                    BaseApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_ADDRESS, addressListItem.getMallAddress());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 200);
                }
            }
        });
        TextView addAddress = findViewById(R.id.tv_add_address);
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // A null address opens EditAddressActivity for a new entry. On RESULT_OK under
                // REQ_REFRESH_LIST, onActivityResult calls loadData.
                Intent intent = EditAddressActivity.buildIntent(AddressListActivity.this, null, EditAddressActivity.COME_FROM_ADDRESS_LIST);
                startActivityForResult(intent, REQ_REFRESH_LIST);

            }
        });
        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
    }

    public final void loadData() {
        // Only the request id is kept here; the rows change when the matching message reaches
        // updateList. The loading view shows and the empty view hides in the meantime.
        mListAddressRequestId = MallEngine.singleton().getMallMgr().listReceiverAddress();
        ViewUtils.setViewVisible(mLoadingView);
        ViewUtils.setViewGone(mEmptyView);
    }


    /**
     * The items are cleared in place, because the adapter holds this same list object. A null
     * response leaves no rows and no selection, and shows the empty view without retry.
     */
    public final void updateList(MallAddressListRes res) {
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mAddressAdapter != null) {
                mAddressAdapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }
        if (res == null) {
            mSelectedAddress = null;
            if (mAddressAdapter != null) {
                mAddressAdapter.notifyDataSetChanged();
            }
            showEmptyView(false);
            return;
        }
        ArrayList<MallAddress> addressList = res.getList();
        int addressListSize = addressList == null ? 0 : addressList.size();
        if (addressListSize > 0) {
            ViewUtils.setViewGone(mEmptyView);
        } else {
            showEmptyView(false);
        }
        boolean hasSelectedAddress = false;
        for (int i = 0; i < addressListSize; i++) {
            MallAddress address = addressList.get(i);
            // A null id counts as 0, so it never matches the -1 used when no address was passed
            // in.
            final long aId = address.getId() == null ? 0 : address.getId();
            if (mDefaultAId == aId) {
                hasSelectedAddress = true;
                mSelectedAddress = address;
            }
            AddressListItem addressListItem = new AddressListItem(AddressListAdapter.TYPE_ADDRESS, address, mDefaultAId == aId);
            // Default addresses are inserted at index 0, so one ends up at the top. With two
            // defaults, the later one in the response comes first.
            if (address.getIsDefault() != null && address.getIsDefault()) {
                mItems.add(0, addressListItem);
            } else {
                mItems.add(addressListItem);
            }
        }
        // With no match, the top row becomes the selection. That is the default address when the
        // list has one, otherwise the first address received.
        if (!hasSelectedAddress) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem baseItem = mItems.get(0);
                if (baseItem instanceof AddressListItem) {
                    AddressListItem addressListItem = (AddressListItem) baseItem;
                    addressListItem.setSelected(true);
                    mSelectedAddress = addressListItem.getMallAddress();
                }
            } else {
                mSelectedAddress = null;
            }
        }
        if (mAddressAdapter != null) {
            mAddressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        BTMessageLooper.OnMessageListener onMessageListener =
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        int requestId = msg.getData().getInt("requestId", 0);
                        // A requestId of 0 means the bundle carried none. Messages for any other
                        // request, including one superseded by a reload, are ignored.
                        if (requestId != 0 && requestId == mListAddressRequestId) {
                            mListAddressRequestId = 0;
                            ViewUtils.setViewGone(mLoadingView);
                            if (isMessageOK(msg)) {
                                MallAddressListRes res = (MallAddressListRes) msg.obj;
                                updateList(res);
                            } else {
                                // The server's error text is preferred; otherwise arg1 goes to
                                // CommonUI.showError. The empty view then offers a retry.
                                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                    CommonUI.showError(AddressListActivity.this, getErrorInfo(msg));
                                } else {
                                    CommonUI.showError(AddressListActivity.this, msg.arg1);
                                }
                                showEmptyView(true);
                            }
                        }
                    }
                };
        registerMessageReceiver("/mall/edu/address/list/get", onMessageListener);
        registerMessageReceiver("/edu/award/item/redeem/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mGoodsExchangeRequestId) {
                    mGoodsExchangeRequestId = 0;
                    hideBTWaittingDialog();
                    // As in EditAddressActivity: the goods detail closes whatever the outcome.
                    setResult(RESULT_OK);
                    // The body is read only from a successful message. The success screen needs
                    // AwardItemRedeemResult data; anything else opens the failed screen, and an
                    // error is shown only when the message itself failed.
                    Response response = isMessageOK(msg) ? (Response) msg.obj : null;
                    if (response != null && response.data instanceof AwardItemRedeemResult) {
                        startActivity(GoodsExchangeSuccessActivity.buildIntent(AddressListActivity.this,
                                (AwardItemRedeemResult) response.data));
                    } else {
                        startActivity(GoodsExchangeFailedActivity.buildIntent(AddressListActivity.this));
                        if (!isMessageOK(msg)) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(AddressListActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(AddressListActivity.this, msg.arg1);
                            }
                        }
                    }
                    // This screen closes after either screen is started.
                    finish();
                }
            }
        });
    }

    /**
     * Asks to confirm the star goods exchange to the picked address. The phone goes into the
     * receiver encoded with PwdMaker, as EditAddressActivity does.
     */
    private void showGoodsExchangeConfirmDialog(MallAddress address) {
        // The dialog is only shown for a real address; a null pick does nothing.
        if (address == null) {
            return;
        }
        RedeemReceiver redeemReceiver = new RedeemReceiver();
        Location location = null;
        // The address's JSON data is parsed into a Location, and a parse failure is swallowed. The
        // receiver then has no fields set, but the dialog is still shown.
        try {
            location = GsonUtil.createGson().fromJson(address.getJsonData(), Location.class);
        } catch (Exception e) {
        }
        if (location != null) {
            redeemReceiver.setCity(location.getCity());
            redeemReceiver.setAddress(location.getAddress());
            redeemReceiver.setDistrict(location.getDistrict());
            redeemReceiver.setProvince(location.getProvince());
            redeemReceiver.setName(location.getName());
            redeemReceiver.setPhone(PwdMaker.encode(location.getPhone()));
            redeemReceiver.setCountry(location.getCountry());
            redeemReceiver.setZip(location.getZip());
        }
        // The dialog gets the award item detail held by MallMgr and this activity as its
        // StarExchangeConfirmListener, so confirming ends up in confirmExchange.
        MallDialog.showStarExchangeConfirmDialog(this, redeemReceiver,
                MallEngine.singleton().getMallMgr().getAwardItemDetailInfo(), this, getPageName());
    }

    @Override
    public void confirmExchange(String itemUuid, RedeemReceiver receiver) {
        showBTWaittingDialog();
        AwardItemRedeemConfirm confirm = new AwardItemRedeemConfirm();
        confirm.setItemUuid(itemUuid);
        confirm.setReceiver(receiver);
        mGoodsExchangeRequestId = MallEngine.singleton().getMallMgr().confirmAwardRedeemItem(confirm);
    }

    @Override
    public String getPageName() {
        return "Math_Order_AddressList";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_REFRESH_LIST && resultCode == RESULT_OK) {
            loadData();
        }
    }

    /**
     * Without a come-from extra, initData falls back to COME_FROM_ORDER_CONFIRM.
     */
    public static Intent buildIntent(Context context, MallAddress defaultMallAddress) {
        Intent intent = new Intent(context, AddressListActivity.class);
        intent.putExtra(EXTRA_DEFAULT_ADDRESS, defaultMallAddress);
        return intent;
    }

    /**
     * @param comeFrom COME_FROM_ORDER_CONFIRM or COME_FROM_GOODS_DETAIL
     */
    public static Intent buildIntent(Context context, MallAddress defaultMallAddress, int comeFrom) {
        Intent intent = buildIntent(context, defaultMallAddress);
        intent.putExtra(EXTRA_COME_FROM, comeFrom);
        return intent;
    }

    /**
     * Back returns RESULT_OK with the current selection, which may be null; from the goods detail
     * it only closes this screen, so the goods detail stays.
     */
    @Override
    public void onBackPressed() {
        if (mComeFrom == COME_FROM_GOODS_DETAIL) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ADDRESS, mSelectedAddress);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * showRetry is passed through to BTViewUtils: true after a failed request, false for a null or
     * empty list. A click reloads only when no list request is pending.
     */
    public final void showEmptyView(boolean showRetry) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true,
                showRetry, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        if (mListAddressRequestId == 0) {
                            loadData();
                        }
                    }
                });
    }
}
