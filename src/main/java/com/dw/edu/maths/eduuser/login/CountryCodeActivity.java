/*
 * Lets the user pick an international phone code from a sorted, searchable list and returns the
 * picked code to the caller as the activity result. Codes come from the common manager's cache or,
 * when the cache is empty, from a request whose id is kept in mRequestId and matched by the
 * message receiver. updateList builds the full sorted list once into mCodeItemList, and filterList
 * and cancelSearch rebuild the adapter's shared mItems from it. A header row at index 0 opens the
 * search bar, and back or cancel closes it again.
 */
package com.dw.edu.maths.eduuser.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.commons.IntlPhoneCode;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.login.view.IntelCodeItem;
import com.dw.edu.maths.eduuser.login.view.IntelCodeSideBar;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryCodeActivity extends BaseActivity {

    /**
     * Key under which the chosen code string is returned in the result intent.
     */
    public static final String EXTRA_CODE = "extra_code";

    public TitleBarV1 mTitleBar;
    public View mLoadingView;
    public View mEmptyView;
    public RecyclerListView mListView;
    public IntelCodeSideBar mSideBar;

    public View mSearchLayout;
    public EditText mSearchEdt;
    public ImageView mClearImg;

    /**
     * Rows currently shown; the adapter holds this same list, so every change here must be
     * followed by a notify call on mAdapter.
     */
    public List<BaseItem> mItems;
    public CountryCodeAdapter mAdapter;
    /**
     * Full sorted list of codes without the search header; filtering and cancelling rebuild mItems
     * from it.
     */
    public List<IntelCodeItem> mCodeItemList;

    /**
     * Id of the pending code request, or 0 when none is in flight; the receiver ignores replies
     * with another id, and the retry click only sends a new request while it is 0.
     */
    public int mRequestId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar and restores the full list; only a second press
        // leaves the page.
        if (BTViewUtils.isViewVisible(mSearchLayout)) {
            cancelSearch();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/commons/intlphonecode/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing requestId reads as 0, which never matches, so unrelated replies on
                // this path are dropped. Example: with mRequestId 5, a reply carrying 3 is ignored
                // and one carrying 5 is handled.
                int requestID = msg.getData().getInt("requestId", 0);
                if (requestID == 0 || requestID != mRequestId) {
                    return;
                }
                // Cleared before handling so that a later retry from the empty view is allowed
                // again.
                mRequestId = 0;
                ViewUtils.setViewGone(mLoadingView);
                if (isMessageOK(msg)) {
                    // On success the codes are read back from the manager's cache, not from the
                    // message.
                    List<IntlPhoneCode> codeList = BTEngine.singleton().getCommonMgr().getIntlPhoneCodes();
                    updateList(codeList);
                } else {
                    // The server's error text is shown when present; otherwise the message's arg1
                    // is passed to the error display.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(CountryCodeActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(CountryCodeActivity.this, msg.arg1);
                    }
                    showEmptyView(true);
                }
            }
        });
    }

    public final void initViews() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_country_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                cancelSearch();
            }
        });
        mLoadingView = findViewById(R.id.progress);
        // The loading and empty overlays consume touches so the list underneath can't be scrolled
        // or tapped while they show.
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mEmptyView = findViewById(R.id.empty_view);
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mListView = findViewById(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                // Out-of-range positions are ignored; only the search header reacts here, because
                // code rows are handled by the adapter's onContentClick.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                // TYPE_SEARCH is the search header row, which is kept at index 0. Tapping it slides
                // the search bar up from one height below its place, then focuses the field and
                // opens the keyboard when the animation ends.
                if (item.itemType == CountryCodeAdapter.TYPE_SEARCH) {
                    ViewUtils.setViewVisible(mSearchLayout);
                    // 搜索框动画
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0.0f, Animation.RELATIVE_TO_SELF,
                            0.0f, Animation.RELATIVE_TO_SELF,
                            1.0f, Animation.RELATIVE_TO_SELF,
                            0.0f
                    );
                    // The slide lasts as long as the list animator's remove animation, so the bar
                    // rises while the header row is removed below it; 120 ms is used when the list
                    // has no item animator.
                    animation.setInterpolator(new AccelerateInterpolator());
                    if (mListView.getItemAnimator() != null)
                        animation.setDuration(mListView.getItemAnimator().getRemoveDuration());
                    else
                        animation.setDuration(120);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Focus and keyboard wait for the end of the slide, so the field is in
                            // place when the keyboard opens.
                            mSearchEdt.requestFocus();
                            KeyBoardUtils.showSoftKeyBoard(CountryCodeActivity.this, mSearchEdt);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mSearchLayout.startAnimation(animation);

                    // The header is taken out of mItems so it doesn't show above the results;
                    // cancelSearch puts it back at index 0.
                    mItems.remove(position);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(0);
                    }
                }
            }
        });
        mSideBar = findViewById(R.id.sidebar_country_code);
        mSideBar.setOnTouchingLetterChangedListener(new IntelCodeSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mListView != null && mAdapter != null && !TextUtils.isEmpty(s)) {
                    // Only the first character of the touched letter is used; -1 means no row has
                    // that section, and the list stays where it is.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mListView.getLayoutManager();
                        // Offset 0 puts the first row of that section at the top of the list.
                        linearLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        });


        mSearchLayout = findViewById(R.id.layout_country_search_head);
        mSearchEdt = findViewById(R.id.edt_country_search);
        mSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs only while the search bar is visible, so cancelSearch, which
                // hides the bar before clearing the text, triggers no filter pass.
                if (BTViewUtils.isViewVisible(mSearchLayout)) {
                    filterList(s == null ? null : s.toString());
                }
                // The clear icon is made invisible rather than gone, so it keeps its space in the
                // layout as text comes and goes.
                if (TextUtils.isEmpty(s)) {
                    ViewUtils.setViewInVisible(mClearImg);
                } else {
                    ViewUtils.setViewVisible(mClearImg);
                }
            }
        });
        mClearImg = findViewById(R.id.iv_clear_area_input);
        mClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Clearing the text goes through afterTextChanged, which refills the list with
                // every code while searching.
                mSearchEdt.setText("");
            }
        });
    }

    public final void initData() {
        mItems = new ArrayList<>();
        // Picking a code row returns its info string under EXTRA_CODE with RESULT_OK and closes
        // the page.
        mAdapter = new CountryCodeAdapter(this, mListView) {
            @Override
            public void onContentClick(String info) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CODE, info);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        };
        mAdapter.setNeedShowFirstChar(true);
        // The adapter is given mItems itself, so later edits to that list are what it displays.
        mAdapter.setItems(mItems);
        mListView.setAdapter(mAdapter);

        List<IntlPhoneCode> list = BTEngine.singleton().getCommonMgr().getIntlPhoneCodes();
        // Cached codes are shown at once; otherwise a request is sent, its id is kept for the
        // receiver, and the loading overlay stays up until the reply.
        if (list == null || list.isEmpty()) {
            mRequestId = BTEngine.singleton().getCommonMgr().requestRegionCode();
            ViewUtils.setViewVisible(mLoadingView);
        } else {
            updateList(list);
            ViewUtils.setViewGone(mLoadingView);
        }
    }

    public final void updateList(List<IntlPhoneCode> list) {
        // A null or empty list leaves mItems and mCodeItemList untouched and shows the empty view.
        if (list == null || list.isEmpty()) {
            showEmptyView(false);
            return;
        }
        if (mItems != null) {
            mItems.clear();
        }
        List<IntelCodeItem> itemList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            IntlPhoneCode code = list.get(i);
            // Null codes are skipped; first and last follow positions in the incoming list.
            if (code != null) {
                IntelCodeItem item = new IntelCodeItem(this, CountryCodeAdapter.TYPE_ITEM, code);
                item.first = i == 0;
                item.last = i == list.size() - 1;
                itemList.add(item);
            }
        }
        sortCodeItems(itemList);
        mCodeItemList = itemList;
        // The search header is added only when at least one code survives sorting, which drops
        // rows without sort letters.
        if (!itemList.isEmpty())
            mItems.add(new BaseItem(CountryCodeAdapter.TYPE_SEARCH));
        mItems.addAll(itemList);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     *
     * @param text 过滤文本
     */
    public final void filterList(String text) {
        if (mItems != null) {
            mItems.clear();
        }
        List<IntelCodeItem> showItems = new ArrayList<>();
        // An empty query shows every code; otherwise a row matches when its country name contains
        // the query as a case-sensitive substring. Example: query "land" keeps "Finland" but not
        // "Land".
        if (TextUtils.isEmpty(text)) {
            showItems.addAll(mCodeItemList);
        } else {
            if (mCodeItemList != null) {
                for (IntelCodeItem codeItem : mCodeItemList) {
                    if (codeItem.countryName != null && codeItem.countryName.contains(text)) {
                        showItems.add(codeItem);
                    }
                }
            }
        }
        // Results replace the list without the search header, since that row only serves to open
        // the search bar.
        if (mItems != null) {
            mItems.addAll(showItems);
        }
        // The empty view shows when nothing matches and hides again on the next query with
        // matches.
        if (mItems != null && mItems.isEmpty()) {
            ViewUtils.setViewVisible(mEmptyView);
        } else {
            ViewUtils.setViewGone(mEmptyView);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 按字母排序 , # 在最后面
     * sortLetters为空的移除
     */
    public final void sortCodeItems(List<IntelCodeItem> itemList) {
        // Works in place on the given list: null rows and rows with empty sortLetters are first
        // collected and then removed together, which keeps the loop's indexes valid.
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        List<IntelCodeItem> items = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            IntelCodeItem codeItem = itemList.get(i);
            if (codeItem == null) {
                items.add(codeItem);
                continue;
            }
            if (TextUtils.isEmpty(codeItem.sortLetters)) {
                items.add(codeItem);
                continue;
            }
        }
        itemList.removeAll(items);
        if (itemList.isEmpty()) {
            return;
        }
        // "#" goes after every other key, and the rest are ordered by String.compareTo on
        // sortLetters; Collections.sort is stable, so rows with equal keys keep their incoming
        // order. Example: "B", "#", "A" sorts to "A", "B", "#".
        Collections.sort(itemList, new Comparator<IntelCodeItem>() {
            @Override
            public int compare(IntelCodeItem o1, IntelCodeItem o2) {
                if (o1.sortLetters.equals("#") && o2.sortLetters.equals("#")) {
                    return 0;
                } else if (o2.sortLetters.equals("#")) {
                    return -1;
                } else if (o1.sortLetters.equals("#")) {
                    return 1;
                } else {
                    return o1.sortLetters.compareTo(o2.sortLetters);
                }
            }
        });
    }

    public final void cancelSearch() {
        // Restores the header at index 0 followed by the full list; skipped when no list has
        // loaded yet.
        if (mItems != null && mCodeItemList != null) {
            mItems.clear();
            mItems.add(new BaseItem(CountryCodeAdapter.TYPE_SEARCH));
            mItems.addAll(mCodeItemList);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // Order matters: hiding the bar first keeps the text clearing below from filtering over
        // the restored list.
        ViewUtils.setViewGone(mSearchLayout);
        KeyBoardUtils.hideSoftKeyBoard(this, mSearchEdt);
        mSearchEdt.setText("");
    }

    public final void showEmptyView(boolean show) {
        // Clicking the empty view retries the code request only when none is pending, hiding the
        // empty view and showing the loading overlay until the reply arrives.
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, show, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mRequestId == 0) {
                    ViewUtils.setViewGone(mEmptyView);
                    mRequestId = BTEngine.singleton().getCommonMgr().requestRegionCode();
                    ViewUtils.setViewVisible(mLoadingView);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        // Page name string returned to the base activity.
        return "Math_Login_AreaCodeList";
    }

    /**
     * The picked code comes back in the activity result under EXTRA_CODE.
     */
    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, CountryCodeActivity.class);
        return intent;
    }
}
