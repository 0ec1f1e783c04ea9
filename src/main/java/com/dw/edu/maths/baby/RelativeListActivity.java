/*
 * Lets the user pick a relationship from the cached relationship list and returns its id to the
 * caller. initData keeps only codes whose language is "ZH", optionally drops the dad and mom
 * entries, and hands the items to RelationShipAdapter along with the caller's default id. A tap
 * marks the item in the adapter, puts its id under EXTRA_CHOOSE_ID with RESULT_OK and finishes.
 * finish adds a slide-out-top exit animation on every close.
 */
package com.dw.edu.maths.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baby.adapter.RelationShipAdapter;
import com.dw.edu.maths.baby.adapter.RelationShipItem;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.baby.RelationshipCode;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.engine.BabyMgr;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class RelativeListActivity extends BaseActivity {
    /**
     * Result extra key that holds the chosen relationship id as an int.
     */
    public static final String EXTRA_CHOOSE_ID = "extra_choose_id";

    public List<BaseItem> mItems;
    public int mDefaultId;
    /**
     * True by default and when the launching intent lacks the extra, so dad and mom are hidden
     * unless a caller passes false.
     */
    public boolean mFilterDadMom = true;

    public RecyclerListView mRvRelationShip;

    public RelationShipAdapter mRelationAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relative);

        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initViews() {
        mRvRelationShip = (RecyclerListView) findViewById(R.id.rv_relation_ship);
        mRvRelationShip.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                // Only items of type 0 are selectable; initData creates every item with type 0.
                if(item.itemType != 0 || !(item instanceof RelationShipItem )) {
                    return;
                }
                if (mRelationAdapter != null) {
                    int id = ((RelationShipItem) item).id;
                    // The adapter is told the new id and redrawn before the screen returns its
                    // result.
                    mRelationAdapter.setRelationShipId(id);
                    mRelationAdapter.notifyDataSetChanged();
                }
                Integer id = ((RelationShipItem) item).id;
                if (id != null) {
                    int choose = id.intValue();
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_CHOOSE_ID, choose);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

        });
        TitleBarV1 mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The default id is -1 when none is given; it is passed to the adapter as the
            // initially marked id.
            mDefaultId = intent.getIntExtra("extra_default_id", -1);
            mFilterDadMom = intent.getBooleanExtra("extra_filter_dad_mom", true);
        }
        // Relationship codes come from the setting store; a null list leaves the picker empty.
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getSpMgr().getSettingSp().getRelationshipList(false);
        mRelationAdapter = new RelationShipAdapter(mRvRelationShip, mDefaultId);

        mItems = new ArrayList<>();
        if(relationshipCodeList != null) {
            for (RelationshipCode code : relationshipCodeList) {
                // Codes in any other language are skipped, and the comparison ignores case.
                if(!"ZH".equalsIgnoreCase(code.getLang())) {
                    continue;
                }
                if(mFilterDadMom && isDadOrMom(code.getId())) {
                    continue;
                }
                RelationShipItem item = new RelationShipItem(code, 0);
                mItems.add(item);
            }
        }
        mRelationAdapter.setItems(mItems);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvRelationShip.setLayoutManager(linearLayoutManager);
        mRvRelationShip.setAdapter(mRelationAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_top);
    }

    /**
     * Compares the id with the relative ids that BabyMgr gives for its dad and mom constants, and
     * returns false for null. The Integer is unboxed for ==, so the values are compared
     * numerically.
     */
    public boolean isDadOrMom(Integer id) {
        boolean result = false;
        if (id != null) {
            int dad = BabyMgr.getRelativeId(BabyMgr._DAD);
            int mom = BabyMgr.getRelativeId(BabyMgr._MOM);
            if (id == dad || id == mom) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Shorthand that hides dad and mom.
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

    @Override
    public String getPageName() {
        return "Math_Relationship_Select";
    }

    /**
     * The empty override does not call super, so the base class's window setup does not run here.
     */
    @Override
    public void initWindow() {
    }
}
