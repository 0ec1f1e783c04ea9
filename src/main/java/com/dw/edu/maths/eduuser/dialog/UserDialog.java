/*
 * Builds and shows a centred, untitled popup about the current baby: name, gender, birthday,
 * avatar and the user's relationship to the baby. All of these are read from the baby stored by
 * the user engine. A static showing flag from the base dialog class gates the call, so a second
 * call while the flag is set returns without building anything. The flag is set after show() and
 * cleared by both the close button and the dismiss listener.
 */
package com.dw.edu.maths.eduuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.core.BTImageLoader;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;

import java.lang.ref.WeakReference;
import java.util.Date;

public class UserDialog extends BTDialogV2 {
    public static void showBabyInfoDialog(final Context context) {
        // Only one instance is allowed at a time; the flag is set at the end of this method and
        // cleared when the dialog goes away.
        if (sIsShowing) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.eduuser_dialog_baby_info_layout, null);
        if (window != null) {
            // The no-title feature must be requested before content is added, which is why
            // setContentView comes last inside this block.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // fully transparent white background
            window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams mLayoutParams = window.getAttributes();
            int screenWidth = ScreenUtils.getScreenWidth(context);
            // Width is the screen width minus 124dp, which leaves 62dp on each side because the
            // window is centred; height follows the content.
            mLayoutParams.width = screenWidth - ScreenUtils.dp2px(context, 124);
            mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(mLayoutParams);
            window.setContentView(view);
        }
        View close = view.findViewById(R.id.iv_baby_info_close);
        final CustomImageView babyAvatar = view.findViewById(R.id.iv_baby_avatar);
        TextView babyName = view.findViewById(R.id.tv_baby_name);
        TextView babyGender = view.findViewById(R.id.tv_baby_gender);
        TextView babyBirthday = view.findViewById(R.id.tv_baby_birthday);
        TextView relation = view.findViewById(R.id.tv_relation_ship_name);
        BabyData babyData = UserEngine.singleton().getBabyMgr().getCurrentBaby();
        // With no current baby the views keep whatever the inflated layout holds, and the dialog
        // is still shown.
        if (babyData != null) {
            babyName.setText(babyData.getNickName());
            boolean isBoy = false;
            String genderStr = babyData.getGender();
            // Gender codes are compared ignoring case, so "M" also counts as male; any other value
            // leaves the gender text as the layout had it and, like female, later falls back to
            // the girl avatar.
            if (BabyMgr.BABYINFO_GENDER_MALE.equalsIgnoreCase(genderStr)) {
                isBoy = true;
                babyGender.setText(R.string.eduuser_str_male);
            } else if (BabyMgr.BABYINFO_GENDER_FEMALE.equalsIgnoreCase(genderStr)) {
                babyGender.setText(R.string.eduuser_str_female);
            }
            Date birthday = babyData.getBirthday();
            if (birthday != null) {
                babyBirthday.setText(BTDateUtils.getDateFormat(birthday,
                        context.getString(R.string.eduuser_date_format_3)));
            }
            String avatarStr = babyData.getAvatar();
            FileItem avatarFI = null;
            // An avatar string containing "http" is used as a URL; any other non-empty value is
            // passed on as serialized file data. An empty avatar leaves the file item null for the
            // loader.
            if (!TextUtils.isEmpty(avatarStr)) {
                avatarFI = new FileItem(0, 0);
                if (avatarStr.contains("http")) {
                    avatarFI.url = avatarStr;
                } else {
                    avatarFI.gsonData = avatarStr;
                }
                int avatarSize = context.getResources().getDimensionPixelOffset(R.dimen.eduuser_baby_avatar_size);
                avatarFI.displayWidth = avatarFI.displayHeight = avatarSize;
                avatarFI.isSquare = true;
            }
            final boolean finalIsBoy = isBoy;
            // When no bitmap arrives, the callback picks the default image from the gender worked
            // out above: only male gets the boy image, and every other case, including unknown
            // gender, gets the girl image.
            BTImageLoader.loadImage(context, avatarFI,
                    new SimpleITarget<Bitmap>() {
                        @Override
                        public void loadResult(Bitmap bitmap, int i) {
                            if (bitmap != null) {
                                babyAvatar.setImageBitmap(bitmap);
                            } else {
                                if (finalIsBoy) {
                                    babyAvatar.setImageResource(R.drawable.base_ic_avatar_boy);
                                } else {
                                    babyAvatar.setImageResource(R.drawable.base_ic_avatar_girl);
                                }
                            }
                        }
                    });
            Integer relationshipId = babyData.getRelationship();
            // A missing relationship id and an id with no matching title in the relationship list
            // both show the generic "other" text.
            if (relationshipId != null) {
                String relationshipStr = BabyMgr.getRelationShipStr(relationshipId);
                if (!TextUtils.isEmpty(relationshipStr)) {
                    relation.setText(relationshipStr);
                } else {
                    relation.setText(R.string.eduuser_str_other);
                }
            } else {
                relation.setText(R.string.eduuser_str_other);
            }
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The flag is cleared here and again in the dismiss listener, which covers
                // dismissals that skip the close button, such as an outside tap.
                BTDialogV2.setIsShowing(false);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BTDialogV2.setIsShowing(false);
            }
        });
        dialog.show();
        // Held weakly so the stored reference alone does not keep the dialog or its context alive.
        mDialogWeakReference = new WeakReference<>(dialog);
        setIsShowing(true);
    }
}
