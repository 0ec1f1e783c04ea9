/*
 * Lists questionnaires fetched once on creation. onCreate wires a RecyclerListView to a
 * QuestionnaireAdapter given mItems, shows a wait dialog and requests the list. The listener for
 * /edu/common/questionnaire/list/get matches the request id, rebuilds mItems from the page's
 * entries and refreshes the adapter. Tapping a row with a non-empty url opens it in the Help web
 * screen under the row's title.
 */
package com.dw.edu.maths.eduuser.user;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.edu.maths.edubean.base.PageData;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.user.Questionnaire;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.user.adapter.QuestionnaireAdapter;
import com.dw.edu.maths.eduuser.user.adapter.QuestionnaireItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The questionnaires of /edu/common/questionnaire/list/get (route eduuser/questionnaireList); a
 * row opens its page.
 */
public class QuestionnaireListActivity extends BaseActivity {

    /**
     * Rows handed to the adapter and read by the click handler, which indexes it by the tapped
     * position. The listener below changes it in place by clearing and refilling it.
     */
    private List<BaseItem> mItems = new ArrayList<>();
    private QuestionnaireAdapter mAdapter;
    /**
     * Id of the list request in flight, 0 when none; each reply's requestId is compared with it.
     */
    private int mRequestId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eduuser_activity_questionnaire_list);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        RecyclerListView listView = findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new QuestionnaireAdapter(listView);
        mAdapter.setItems(mItems);
        listView.setAdapter(mAdapter);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Ignores a position outside the list, such as -1 for a holder with no position,
                // or an index left over after a refresh shrank mItems.
                if (position < 0 || position >= mItems.size()) {
                    return;
                }
                // The listener below builds every row as a QuestionnaireItem, so this cast matches
                // the rows added there.
                QuestionnaireItem item = (QuestionnaireItem) mItems.get(position);
                if (!TextUtils.isEmpty(item.url)) {
                    startActivity(Help.buildIntent(QuestionnaireListActivity.this, item.title, item.url));
                }
            }
        });
        showBTWaittingDialog();
        mRequestId = BTEngine.singleton().getCommonMgr().getQuestionnaireList();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/common/questionnaire/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                mRequestId = 0;
                hideBTWaittingDialog();
                // On failure the old rows stay on screen, because mItems is cleared only after
                // this check.
                if (!isMessageOK(msg)) {
                    CommonUI.showError(QuestionnaireListActivity.this, msg.arg1);
                    return;
                }
                // Cleared before parsing, so a success with no data, with data that is not a
                // PageData, or with a null list leaves the screen empty rather than showing the
                // old rows.
                mItems.clear();
                Response<?> response = (Response<?>) msg.obj;
                if (response != null && response.data instanceof PageData) {
                    List<?> list = ((PageData<?>) response.data).getList();
                    if (list != null) {
                        for (Object q : list) {
                            // Each entry becomes a row of type 0. The cast throws
                            // ClassCastException if the page holds anything other than
                            // Questionnaire objects.
                            mItems.add(new QuestionnaireItem(0, (Questionnaire) q));
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public String getPageName() {
        return "Math_Questionnaire_List";
    }
}
