/*
 * Shows a vertical list of relationship codes read from stored settings. It keeps only entries
 * whose language is ZH and, unless the caller turns filtering off, leaves out the dad and mom ids.
 * The caller passes the id to highlight and the filter flag through buildIntent. Tapping an entry
 * that has an id returns that id under EXTRA_CHOOSE_ID with RESULT_OK and closes the screen. Every
 * finish, including the one from the title bar's left item, plays a slide-out-to-top exit
 * transition.
 */
package com.dw.edu.maths.eduuser.baby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.baby.RelationshipCode;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.baby.adapter.RelationShipAdapter;
import com.dw.edu.maths.eduuser.baby.adapter.RelationShipItem;
import com.dw.edu.maths.eduuser.engine.BabyMgr;

import java.util.ArrayList;
import java.util.List;

public class RelativeListActivity extends BaseActivity {
    /**
     * Result key that holds the chosen relationship id as an int.
     */
    public static final String EXTRA_CHOOSE_ID = "extra_choose_id";

    private RecyclerListView mRvRelationShip;
    private RelationShipAdapter mRelationAdapter;
    private List<BaseItem> mItems;
    //默认选中的id
    private int mDefaultId;
    // 是否过滤爸爸妈妈相关
    private boolean mFilterDadMom = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relative);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initWindow() {
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, with no enter animation, so this screen slides out toward the
        // top on every close.
        overridePendingTransition(0, R.anim.base_slide_out_top);
    }

    @Override
    public String getPageName() {
        return "Math_Relationship_Select";
    }

    private void initViews() {
        mRvRelationShip = findViewById(R.id.rv_relation_ship);
        mRvRelationShip.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Only TYPE_NORMAL RelationShipItem entries with a non-null id react. Any other tap
                // leaves the screen open and the highlight unchanged.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                if (item.itemType != RelationShipAdapter.TYPE_NORMAL || !(item instanceof RelationShipItem)) {
                    return;
                }
                // The tapped row is highlighted before the result is set and the screen closes.
                if (mRelationAdapter != null && ((RelationShipItem) item).id != null) {
                    int relationship = ((RelationShipItem) item).id;
                    mRelationAdapter.setRelationShipId(relationship);
                    mRelationAdapter.notifyDataSetChanged();
                }
                RelationShipItem relationShipItem = (RelationShipItem) item;
                if (relationShipItem.id != null) {
                    int id = relationShipItem.id;
                    Intent result = new Intent();
                    result.putExtra(EXTRA_CHOOSE_ID, id);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View leftItem) {
                finish();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to -1 for the highlighted id and to filtering out dad and
            // mom.
            mDefaultId = intent.getIntExtra("extra_default_id", -1);
            mFilterDadMom = intent.getBooleanExtra("extra_filter_dad_mom", true);
        }
        // Reads the relationship list from settings with false as the argument; a null list leaves
        // the screen empty.
        List<RelationshipCode> relationList = BTEngine.singleton().getSpMgr().getSettingSp().getRelationshipList(false);
        mRelationAdapter = new RelationShipAdapter(mRvRelationShip, mDefaultId);
        mItems = new ArrayList<>();
        if(relationList != null) {
            for (RelationshipCode relationshipCode : relationList) {
                if ("ZH".equalsIgnoreCase(relationshipCode.getLang())) {
                    // An entry is kept when filtering is off or its id is neither the dad id nor
                    // the mom id.
                    if (!mFilterDadMom || !isDadOrMom(relationshipCode.getId())) {
                        RelationShipItem item = new RelationShipItem(relationshipCode, RelationShipAdapter.TYPE_NORMAL);
                        mItems.add(item);
                    }
                }
            }
        }

        mRelationAdapter.setItems(mItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvRelationShip.setLayoutManager(layoutManager);
        mRvRelationShip.setAdapter(mRelationAdapter);
    }

    /**
     * A null id counts as neither dad nor mom; otherwise the id is compared with the ids BabyMgr
     * maps from its dad and mom constants.
     */
    private boolean isDadOrMom(Integer id) {
        if (id != null) {
            int dadId = BabyMgr.getRelativeId(BabyMgr._DAD);
            int momId = BabyMgr.getRelativeId(BabyMgr._MOM);
            if (id == dadId || id == momId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shorthand that keeps dad and mom out of the list.
     */
    public static Intent buildIntent(Context context, int defaultId) {
        return buildIntent(context, defaultId, true);
    }

    public static Intent buildIntent(Context context, int defaultId, boolean filterDadMom) {
        Intent intent = new Intent(context, RelativeListActivity.class);
        intent.putExtra("extra_default_id", defaultId);
        intent.putExtra("extra_filter_dad_mom", filterDadMom);
        return intent;
    }
}
