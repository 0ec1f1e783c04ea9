/*
 * Builds the instalment pay row's state from a MallTradePayInfo and keeps the instalment id the
 * user chose. PayMethodHuabeiHolder reads that id on bind and writes it on tap. The choices come
 * from JSON in getData(). getSelectedInfo decides which entry is shown as selected: the stored id
 * when it is set, otherwise the server's flag.
 */
package com.dw.edu.maths.edumall.order.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.dw.core.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;
import com.dw.edu.maths.edubean.pay.PayHBFQInfo;
import com.dw.edu.maths.edumall.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The instalment (花呗分期, pay type 30) row: title, selection mark and, while selected, the list
 * of instalment choices parsed from MallTradePayInfo.getData().
 */
public class PayMethodHuabeiItem extends BaseItem {

    public String payModeTitle;
    public int payModeType;
    public boolean selected;
    /**
     * -1 means no id chosen. Any other value is matched against PayHBFQInfo.getFqId().
     */
    public int selectHuaBeiFqId;
    public boolean hideHuaBeiList;
    /**
     * Whether the choice shown as selected is handed back as the default extra data when bound.
     */
    public boolean reportDefault;
    public List<PayHBFQInfo> hbfqInfos;

    public PayMethodHuabeiItem(int itemType, int selectFqId, Activity activity, MallTradePayInfo payInfo,
                               boolean reportDefault, boolean hideList) {
        super(itemType);
        this.selectHuaBeiFqId = selectFqId;
        this.reportDefault = reportDefault;
        this.hideHuaBeiList = hideList;
        if (payInfo != null) {
            // A null type falls back to 30.
            payModeType = payInfo.getType() != null ? payInfo.getType() : 30;
            // The server description takes priority. The string resource is used only when that
            // description is empty and an activity is given; otherwise the title stays null.
            if (!TextUtils.isEmpty(payInfo.getPayTypeDes())) {
                payModeTitle = payInfo.getPayTypeDes();
            } else if (activity != null) {
                payModeTitle = activity.getResources().getString(R.string.str_mall_order_detail_pay_type_huabei);
            }
            selected = payInfo.isSelected();
            // Unparsable JSON is swallowed and hbfqInfos stays null, so the holder hides the
            // choice list instead of failing.
            if (!TextUtils.isEmpty(payInfo.getData())) {
                try {
                    hbfqInfos = GsonUtil.createGson().fromJson(payInfo.getData(),
                            new TypeToken<ArrayList<PayHBFQInfo>>() {
                            }.getType());
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelectHuaBeiFqId(int selectHuaBeiFqId) {
        this.selectHuaBeiFqId = selectHuaBeiFqId;
    }

    public int getSelectHuaBeiFqId() {
        return selectHuaBeiFqId;
    }

    public void setHideHuaBeiList(boolean hideHuaBeiList) {
        this.hideHuaBeiList = hideHuaBeiList;
    }

    public boolean isHideHuaBeiList() {
        return hideHuaBeiList;
    }

    public String getPayModeTitle() {
        return payModeTitle;
    }

    public int getPayModeType() {
        return payModeType;
    }

    public List<PayHBFQInfo> getHbfqInfos() {
        return hbfqInfos;
    }

    /**
     * The choice shown as selected: the one with selectHuaBeiFqId, else (with no id yet) the one
     * the server marks selected; null when none.
     */
    public PayHBFQInfo getSelectedInfo() {
        // This happens when there is no data or the parse failed.
        if (hbfqInfos == null) {
            return null;
        }
        for (PayHBFQInfo info : hbfqInfos) {
            if (info == null) {
                continue;
            }
            // For example, with id 3 only an entry whose fqId is 3 matches, even if another entry
            // has selected true. With -1 the first entry flagged selected wins. An id that matches
            // nothing returns null.
            if (selectHuaBeiFqId != -1) {
                // The null check comes first because comparing with the int unboxes getFqId().
                if (info.getFqId() != null && info.getFqId() == selectHuaBeiFqId) {
                    return info;
                }
            } else if (info.getSelected() != null && info.getSelected()) {
                return info;
            }
        }
        return null;
    }
}
