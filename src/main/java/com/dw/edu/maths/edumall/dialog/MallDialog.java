/*
 * Builds and shows four modal mall dialogs from static methods: a receiver check for redeeming a
 * gift, a cancel-order prompt, a bottom sheet for picking a cancel reason, and a receiver check
 * for a star-priced item. Each method inflates a layout and fills it from the passed beans. It
 * wires buttons that dismiss the dialog and pass the result to a caller-supplied listener, then
 * shapes the window before calling show. Three of them share the inherited sIsShowing flag: they
 * return early while it is set, set it after show, clear it from a dismiss listener, and store the
 * dialog in the inherited weak reference. The reason picker instead keeps the current choice in
 * the static mReason, which each call resets.
 */
package com.dw.edu.maths.edumall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.award.api.AwardItemDetailInfo;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edubean.redeem.RedeemProduct;
import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.order.adapter.cancelorder.CancelOrderReasonAdapter;
import com.dw.edu.maths.edumall.order.adapter.cancelorder.CancelOrderReasonItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static show methods and their listener interfaces; none of the code here creates a
 * MallDialog instance.
 */
public class MallDialog extends BTDialogV2 {

    /**
     * Reason picked in the latest cancel-reason dialog. Being static, it is shared across calls;
     * showCancelOrderReasonDialog resets it to null, its row clicks set it, and its submit button
     * reads it.
     */
    private static String mReason;

    /**
     * 展示领取礼物时确认收货信息的弹层
     *
     * @param context                   上下文
     * @param product                   礼品信息
     * @param receiverInner             收货人信息
     * @param confirmExchangeListenerInner  确定按钮回调
     */
    public static void showRedeemReceiverDialog(Context context,
                                                RedeemProduct product,
                                                RedeemReceiver receiverInner,
                                                final ConfirmExchangeListener confirmExchangeListenerInner) {
        // Returns without showing anything while another flag-tracked dialog is up, so repeated
        // taps cannot stack two copies; the flag is cleared by the dismiss listener set further
        // down.
        if (sIsShowing) {
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();

        // Scales a 295-wide box in a 375-wide design to the real screen: a 1080 px wide screen
        // gives 1080 * 295 / 375 = 849.6, which the int cast truncates to 849.
        int width = (int) (ScreenUtils.getScreenWidth(context) * 295.0f / 375.0f);
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exchange_receiver_layout, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        final CustomImageView ivCover = view.findViewById(R.id.iv_course_img);
        // Sets the cover only when a non-null bitmap arrives; load errors and placeholders are
        // ignored, so the layout's own image stays in place.
        ITarget<Bitmap> bitmapBTTarget = new ITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap result, int requestId) {
                if (result != null) {
                    ivCover.setImageBitmap(result);
                }
            }

            @Override
            public void loadError(Drawable res, int requestId) {

            }

            @Override
            public void loadPlaceholder(Drawable res, int requestId) {

            }
        };
        // With a null product, the title and cover keep whatever the inflated layout holds.
        if (product != null) {
            if (!TextUtils.isEmpty(product.getTitle())) {
                tvTitle.setText(product.getTitle());
            }

            String cover = product.getPicture();
            if (!TextUtils.isEmpty(cover)) {
                FileModel fileModel = FileModelCreator.createFileModel(cover);
                fileModel.fitType = 1;
                ImageLoader2Utils.loadImage(context, fileModel, bitmapBTTarget);
            }
        }

        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvPhone = view.findViewById(R.id.tv_phone);
        TextView tvAddress = view.findViewById(R.id.tv_address);
        if (receiverInner != null) {
            if (!TextUtils.isEmpty(receiverInner.getName())) {
                tvName.setText(receiverInner.getName());
            }
            if (!TextUtils.isEmpty(receiverInner.getPhone())) {
                // The stored phone goes through PwdMaker.decode before it is displayed; the name
                // is shown as stored.
                tvPhone.setText(PwdMaker.decode(receiverInner.getPhone()));
            }
            // Joins province, city, district and street with no separator, skipping empty parts;
            // parts A, empty, C, D give ACD. If all four are empty, the address view keeps its
            // layout text.
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(receiverInner.getProvince())) {
                stringBuilder.append(receiverInner.getProvince());
            }
            if (!TextUtils.isEmpty(receiverInner.getCity())) {
                stringBuilder.append(receiverInner.getCity());
            }
            if (!TextUtils.isEmpty(receiverInner.getDistrict())) {
                stringBuilder.append(receiverInner.getDistrict());
            }
            if (!TextUtils.isEmpty(receiverInner.getAddress())) {
                stringBuilder.append(receiverInner.getAddress());
            }
            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                tvAddress.setText(stringBuilder.toString());
            }
        }

        ImageView ivCancel = view.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Closing with the cancel icon only dismisses; the confirm listener is not called.
                dialog.dismiss();
            }
        });

        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Dismisses first and then calls the listener, so the dialog is already closing
                // when the caller acts on the confirmation.
                dialog.dismiss();
                confirmExchangeListenerInner.confirm();
            }
        });

        if (window != null) {
            // requestFeature must be called before any content is added to the window, so it comes
            // ahead of setContentView; Android throws if the order is reversed.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The color's alpha byte is zero, so the window background is fully transparent and
            // only the inflated layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The window spans the screen width while the content view inside it is laid out at
            // the computed width carried by vlp.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setContentView(view, vlp);
        }
        // Clears the shared flag however the dialog closes, so the next flag-checked show call is
        // allowed through.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setIsShowing(false);
            }
        });
        dialog.show();

        // Records this dialog in the inherited weak reference and marks it showing, so the
        // flag-checked show methods return early until it is dismissed.
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        setIsShowing(true);
    }

    /**
     * 确认换礼品回调
     *
     * @see #showRedeemReceiverDialog(Context, RedeemProduct, RedeemReceiver, ConfirmExchangeListener)
     */
    public interface ConfirmExchangeListener {

        /**
         * 点击确定的回调
         */
        void confirm();
    }

    /**
     * 展示取消订单的弹层
     *
     * @param context                   上下文
     * @param cancelOrderListenerInner  取消订单回调
     */
    public static void showCancelOrderTipsDialog(Context context, final CancelOrderListener cancelOrderListenerInner) {
        // Same re-entry guard as the receiver dialog: nothing is shown while the shared flag is
        // set.
        if (sIsShowing) {
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // Content here takes the full window width, unlike the receiver dialogs, which use a
        // computed fixed width.
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order_tips_layout, null);

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Dismissing here does not notify the listener; only the confirm button reaches
                // cancel().
                dialog.dismiss();
            }
        });

        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The dialog is dismissed before the caller's cancel() runs.
                dialog.dismiss();
                cancelOrderListenerInner.cancel();
            }
        });

        // Only the title feature, the transparent background and the content are set here; gravity
        // and window attributes are left unchanged.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, vlp);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setIsShowing(false);
            }
        });
        dialog.show();

        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        setIsShowing(true);
    }

    /**
     * 确认取消订单回调
     *
     * @see #showCancelOrderTipsDialog(Context, CancelOrderListener)
     */
    public interface CancelOrderListener {

        /**
         * 确认取消订单的回调
         */
        void cancel();
    }

    /**
     * 展示取消订单的原因弹层
     *
     * @param context                 上下文
     * @param submitReasonListenerInner  提交原因回调
     * @param cancelOrderReasonItems  原因集合
     */
    public static void showCancelOrderReasonDialog(final Context context,
                                                   List<String> cancelOrderReasonItems,
                                                   final SubmitReasonListener submitReasonListenerInner) {
        // Clears any reason left by an earlier call, so submit stays blocked until a row is tapped
        // in this dialog. This dialog neither checks nor sets the shared showing flag.
        mReason = null;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order_reason_layout, null);

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        // A touch outside the window closes this dialog, unlike the other three.
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();

        final RecyclerListView recyclerListView = (RecyclerListView) view.findViewById(R.id.pay_method_list);
        ImageView ivClose = view.findViewById(R.id.ic_dialog_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dialog.dismiss();
            }
        });

        recyclerListView.setLayoutManager(new LinearLayoutManager(context));
        // items is the adapter's backing list: it is handed to the adapter before it is filled,
        // and the click handler later reads and updates these same entries.
        final List<BaseItem> items = new ArrayList<>();
        final CancelOrderReasonAdapter cancelOrderReasonAdapter = new CancelOrderReasonAdapter(recyclerListView);
        cancelOrderReasonAdapter.setItems(items);
        recyclerListView.setAdapter(cancelOrderReasonAdapter);

        // A null reason list leaves the sheet with no rows; otherwise each string becomes one
        // reason row, in the given order, followed by a single refresh.
        if(cancelOrderReasonItems!=null){
            for(int i = 0; i < cancelOrderReasonItems.size(); i++){
                String s = cancelOrderReasonItems.get(i);
                items.add(new CancelOrderReasonItem(CancelOrderReasonAdapter.TYPE_REASON_ITEM, s));
            }
            cancelOrderReasonAdapter.notifyDataSetChanged();
        }

        recyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder baseViewHolder, int position) {
                // Ignores positions outside the list. For a valid tap the loop selects only the
                // tapped row and deselects the rest; tapping position 1 of three reasons marks row
                // 1 selected, rows 0 and 2 unselected, and stores row 1's reason in mReason.
                if (position >= 0 && position < items.size()) {
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem baseItem = items.get(i);
                        if (baseItem instanceof CancelOrderReasonItem) {
                            CancelOrderReasonItem item = (CancelOrderReasonItem) baseItem;
                            if (i == position) {
                                item.setSelect(true);
                                mReason = item.getReason();
                            } else {
                                item.setSelect(false);
                            }
                        }
                    }
                    // Refreshes every row, because the row that was selected before, wherever it
                    // sits, must also lose its mark.
                    cancelOrderReasonAdapter.notifyDataSetChanged();
                }
            }
        });

        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            // Removes the decor view's padding so that, with bottom gravity and MATCH_PARENT
            // width, the sheet can reach the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setContentView(view);
        }

        TextView tvSubmit = (TextView) view.findViewById(R.id.tv_confirm);
        tvSubmit.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // With no reason chosen, a toast is shown and the dialog stays open.
                if (TextUtils.isEmpty(mReason)) {
                    ToastUtils.show(context, R.string.not_select_reason_tips);
                    return;
                }
                // Here the listener receives the reason before the dialog is dismissed, the
                // reverse of the order used by the other dialogs.
                submitReasonListenerInner.submitReason(mReason);
                dialog.dismiss();
            }
        }));
        dialog.show();
    }
    
    /**
     * 提交原因回调
     *
     * @see #showCancelOrderReasonDialog(Context, List, SubmitReasonListener)
     */
    public interface SubmitReasonListener {

        /**
         * 提交原因的回调
         *
         * @param reason 提交的取消原因
         */
        void submitReason(String reason);
    }

    /**
     * 展示兑换星星商品时确认收货信息的弹层
     *
     * @param context                   上下文
     * @param receiverInner             收货人信息
     * @param detailInfo                星星商品信息
     * @param exchangeConfirmListenerInner  确定按钮回调
     * @param pageName                  统计用的页面名
     */
    public static void showStarExchangeConfirmDialog(Context context,
                                                     final RedeemReceiver receiverInner,
                                                     final AwardItemDetailInfo detailInfo,
                                                     final StarExchangeConfirmListener exchangeConfirmListenerInner, final String pageName) {
        // Same re-entry guard on the shared flag as the other flag-tracked dialogs.
        if (sIsShowing) {
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();

        // Same 295/375 width scaling as the gift dialog.
        int width = (int) (ScreenUtils.getScreenWidth(context) * 295.0f / 375.0f);
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(R.layout.edumall_dialog_goods_exchange_layout, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);

        TextView tvPrice = view.findViewById(R.id.tv_star_price);
        TextView tvDesc = view.findViewById(R.id.tv_goods_desc);
        final CustomImageView ivCover = view.findViewById(R.id.iv_goods_cover);
        ITarget<Bitmap> bitmapBTTarget = new ITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap result, int requestId) {
                if (result != null) {
                    ivCover.setImageBitmap(result);
                }
            }

            @Override
            public void loadError(Drawable res, int requestId) {

            }

            @Override
            public void loadPlaceholder(Drawable res, int requestId) {

            }
        };
        if (detailInfo != null) {
            if (!TextUtils.isEmpty(detailInfo.getTitle())) {
                tvTitle.setText(detailInfo.getTitle());
            }

            String cover = detailInfo.getCover();
            if (!TextUtils.isEmpty(cover)) {
                FileModel fileModel = FileModelCreator.createFileModel(cover);
                fileModel.fitType = 2;
                // Requests a square image: the display height is set equal to the width read from
                // the receiver_dialog_image_size dimension.
                fileModel.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.receiver_dialog_image_size);
                fileModel.displayHeight = fileModel.displayWidth;
                ImageLoader2Utils.loadImage(context, fileModel, bitmapBTTarget);
            }

            // Shows the star price as a whole number, or 0 when it is null; a price of 150 shows
            // as 150.
            tvPrice.setText(String.valueOf(detailInfo.getStarPrice()!=null?detailInfo.getStarPrice().intValue():0));

            String propsValue = detailInfo.getPropValue();
            if (!TextUtils.isEmpty(propsValue)) {
                tvDesc.setText(propsValue);
            }
            // Registers the view for mall exposure tracking with the page name and the item's
            // tracking info; skipped when detailInfo is null.
            AliAnalytics.monitorMallView(view, pageName, detailInfo.getLogTrackInfo(), null);
        }

        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvPhone = view.findViewById(R.id.tv_phone);
        TextView tvAddress = view.findViewById(R.id.tv_address);
        if (receiverInner != null) {
            if (!TextUtils.isEmpty(receiverInner.getName())) {
                tvName.setText(receiverInner.getName());
            }
            if (!TextUtils.isEmpty(receiverInner.getPhone())) {
                tvPhone.setText(PwdMaker.decode(receiverInner.getPhone()));
            }
            // Same separator-free join of province, city, district and street as in
            // showRedeemReceiverDialog, skipping empty parts.
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(receiverInner.getProvince())) {
                stringBuilder.append(receiverInner.getProvince());
            }
            if (!TextUtils.isEmpty(receiverInner.getCity())) {
                stringBuilder.append(receiverInner.getCity());
            }
            if (!TextUtils.isEmpty(receiverInner.getDistrict())) {
                stringBuilder.append(receiverInner.getDistrict());
            }
            if (!TextUtils.isEmpty(receiverInner.getAddress())) {
                stringBuilder.append(receiverInner.getAddress());
            }
            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                tvAddress.setText(stringBuilder.toString());
            }
        }

        ImageView ivCancel = view.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dialog.dismiss();
                // Logs a Cancel event after dismissing; the tracking info passed is null when
                // detailInfo is null.
                AliAnalytics.logMallEventV3(pageName,"Cancel",detailInfo!=null ? detailInfo.getLogTrackInfo() : null,null);
            }
        });

        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dialog.dismiss();
                // The listener receives a null goods id when detailInfo is null, together with the
                // same receiver object shown in the dialog.
                String uuid = detailInfo!=null ? detailInfo.getUuid() : null;
                exchangeConfirmListenerInner.confirmExchange(uuid, receiverInner);
                // The Click event is logged only after the listener call returns.
                AliAnalytics.logMallEventV3(pageName,"Click",detailInfo!=null ? detailInfo.getLogTrackInfo() : null,null);
            }
        });

        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setContentView(view, vlp);
        }
        // Clears the shared flag however the dialog closes, so the next flag-checked show call is
        // allowed through.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setIsShowing(false);
            }
        });
        dialog.show();

        // Stores the dialog and sets the flag only after show, blocking further flag-checked
        // dialogs until this one is dismissed.
        mDialogWeakReference = new WeakReference<Dialog>(dialog);
        setIsShowing(true);
    }

    /**
     * 确认换星星商品回调
     *
     * @see #showStarExchangeConfirmDialog(Context, RedeemReceiver, AwardItemDetailInfo, StarExchangeConfirmListener, String)
     */
    public interface StarExchangeConfirmListener {

        /**
         * 点击确定的回调
         */
        void confirmExchange(String goodsId, RedeemReceiver receiver);
    }
}
