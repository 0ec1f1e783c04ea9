/*
 * Builds the "Mine" tab screen: a header with the user's avatar and name, the current baby's
 * avatar and name, a hint shown when no password is set, and rows that open other screens.
 * onViewCreated binds the views and click listeners. onActivityCreated fills in the user header.
 * onResume refreshes the baby card and asks the user manager whether a password is set; the answer
 * comes back as a message that toggles the hint. Images load asynchronously into two ITarget
 * callbacks that fall back to default drawables. Returning from the profile editor with RESULT_OK
 * reloads the header.
 */
package com.dw.edu.maths.eduuser.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baby.MyBabyListActivity;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.core.BTImageLoaderUtil;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.user.UserBasicData;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.setting.FeedbackActivity;
import com.dw.edu.maths.setting.SetActivity;
import com.dw.edu.maths.eduuser.user.UserInfoEditActivity;

/**
 * 我的
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Request code for the profile-edit screen; onActivityResult reloads user info only when this
     * code comes back with RESULT_OK.
     */
    private static final int REQ_USER_INFO_EDIT = 187;

    public ImageView mUserAvatarImg;
    public MonitorTextView mUserNameTv;
    public ImageView mBabyAvatarImg;
    /**
     * Hint view that toShowPwdRemind shows while the stored flag says no password has been set.
     */
    public View mSetPwdRemindTv;
    /**
     * Set in updateCurrentBabyInfo before each baby avatar load, so mBabyAvatarTarget can choose
     * the boy or girl default; stays false until a current baby exists.
     */
    public boolean mCurrentBabyIsMale;

    /**
     * Receives the user avatar from the image loader; the placeholder, an error and a null result
     * all show default_avatar, so the view never keeps a stale picture.
     */
    public ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadPlaceholder(Drawable placeholder, int processId) {
            mUserAvatarImg.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void loadError(Drawable errorDrawable, int processId) {
            mUserAvatarImg.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void loadResult(Bitmap result, int processId) {
            if (result != null) {
                mUserAvatarImg.setImageBitmap(result);
            } else {
                mUserAvatarImg.setImageResource(R.drawable.default_avatar);
            }
        }

    };

    /**
     * Same pattern for the baby avatar, but the fallback picture depends on mCurrentBabyIsMale as
     * it stands when each callback runs.
     */
    public ITarget<Bitmap> mBabyAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int processId) {
            if (mCurrentBabyIsMale) {
                mBabyAvatarImg.setImageResource(R.drawable.ic_avatar_boy);
            }else {
                mBabyAvatarImg.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadError(Drawable errorDrawable, int processId) {
            if (mCurrentBabyIsMale) {
                mBabyAvatarImg.setImageResource(R.drawable.ic_avatar_boy);
            }else {
                mBabyAvatarImg.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadResult(Bitmap result, int processId) {
            if (result != null) {
                mBabyAvatarImg.setImageBitmap(result);
            } else {
                if (mCurrentBabyIsMale) {
                    mBabyAvatarImg.setImageResource(R.drawable.ic_avatar_boy);
                }else {
                    mBabyAvatarImg.setImageResource(R.drawable.ic_avatar_girl);
                }
            }
        }
    };

    /**
     * Creates the fragment with an empty argument Bundle; no argument is read in the code shown
     * here.
     */
    public static MoreFragment newInstance() {
        Bundle args = new Bundle();
        MoreFragment fragment = new MoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the base class already holds a root view, that view is returned instead of inflating
        // a new layout.
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_more_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        View userInfoView = findViewById(R.id.layout_more_user_info);
        userInfoView.setOnClickListener(this);

        // The header grows by the status-bar height and its top padding grows by the same amount,
        // so its content sits below the status bar at unchanged size. For example, a 200px header
        // with 20px top padding and a 60px status bar becomes 260px tall with 80px padding. Both
        // steps are skipped when the view has no layout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) userInfoView.getLayoutParams();
        if (lp != null) {
            lp.height += ScreenUtils.getStatusBarHeight(getContext());
            userInfoView.setPadding(userInfoView.getPaddingLeft(), userInfoView.getPaddingTop() + ScreenUtils.getStatusBarHeight(getContext()), userInfoView.getPaddingRight(), userInfoView.getPaddingBottom());
            userInfoView.setLayoutParams(lp);
        }
        mUserAvatarImg = (ImageView) findViewById(R.id.img_more_user_avatar);
        mUserNameTv = (MonitorTextView) findViewById(R.id.tv_more_user_name);
        mBabyAvatarImg = (ImageView) findViewById(R.id.iv_baby_head);

        mSetPwdRemindTv = findViewById(R.id.tv_more_set_des);

        // Every click target registered here is handled by onClick, which dispatches on the view
        // id.
        findViewById(R.id.tv_more_help_feedback).setOnClickListener(this);
        findViewById(R.id.layout_more_set).setOnClickListener(this);
        findViewById(R.id.my_baby_layout).setOnClickListener(this);
        findViewById(R.id.tv_order_list).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // User info is loaded once here; later reloads happen only after a successful profile
        // edit.
        loadUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is false while the tab is hidden by a fragment transaction, so the baby data
        // and the password query refresh only when this tab is on screen.
        if (isVisible()) {
            updateCurrentBabyInfo();
            // The answer arrives asynchronously as the "/user/is/password/set" message handled in
            // onRegisterMessageReceiver.
            UserEngine.singleton().getUserMgr().getIfUserSetPwd();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_USER_INFO_EDIT && resultCode == Activity.RESULT_OK) {
            loadUserInfo();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/is/password/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only a successful message updates the hint; on failure the hint keeps its
                // previous visibility.
                if (isMessageOK(msg)) {
                    toShowPwdRemind();
                }
            }
        });
    }

    /**
     * Reads the flag from the user preference store, not from the message; a set password hides
     * the hint, otherwise the hint is shown.
     */
    public final void toShowPwdRemind() {
        if (UserEngine.singleton().getUserSpMgr().getUserSp().getUserSetPwd()) {
            ViewUtils.setViewInVisible(mSetPwdRemindTv);
        }else {
            ViewUtils.setViewVisible(mSetPwdRemindTv);
        }
    }

    public final void updateCurrentBabyInfo() {
        // With no current baby nothing is updated, so the name and avatar of an earlier baby stay
        // on screen.
        BabyData baby = UserEngine.singleton().getBabyMgr().getCurrentBaby();
        if (baby != null) {
            String avatarUrl = baby.getAvatar();
            String name = baby.getNickName();
            // "m".equals tolerates a null gender, which counts as not male and gives the girl
            // default.
            mCurrentBabyIsMale = "m".equals(baby.getGender());
            ((TextView)findViewById(R.id.tv_baby_name)).setText(name);

            // Width and height come from separate dimensions, and the image is requested as a
            // square at that display size.
            int defaultAvatarWidth = getResources().getDimensionPixelOffset(R.dimen.default_my_baby_avatar_width);
            int defaultAvatarHeight = getResources().getDimensionPixelOffset(R.dimen.default_my_baby_avatar_height);

            new BTImageLoaderUtil.ImageBuilder().setData(avatarUrl).setSquare(true)
                    .setDisplayWidth(defaultAvatarWidth).setDisplayHeight(defaultAvatarHeight)
                    .setTarget(mBabyAvatarTarget).build().loadImage(this);
        }
    }

    public final void loadUserInfo() {
        // Returns early without touching the views when no user data is held.
        UserBasicData userInfo= UserEngine.singleton().getUserMgr().getUserData();
        if (userInfo == null) {
            return;
        }
        mUserNameTv.setBTText(userInfo.getScreenName());
        String avatarUrl = userInfo.getAvatar();
        // Both sizes read the same dimension, so the avatar is requested as an exact square.
        int expectWidth = getResources().getDimensionPixelOffset(R.dimen.more_avatar_width_height);
        int expectHeight = getResources().getDimensionPixelOffset(R.dimen.more_avatar_width_height);
        new BTImageLoaderUtil.ImageBuilder().setData(avatarUrl).setDisplayWidth(expectWidth).setDisplayHeight(expectHeight)
                .setSquare(true).setTarget(mAvatarTarget).build().loadImage(this);
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // Each case opens one destination. Only the profile editor is started for a result, which
        // is what lets onActivityResult refresh the header.
        switch (v.getId()) {
            case R.id.layout_more_user_info:
                Intent intent = UserInfoEditActivity.buildIntent(getContext());
                startActivityForResult(intent, REQ_USER_INFO_EDIT);
                break;
            case R.id.my_baby_layout:
                Intent babyIntent = MyBabyListActivity.buildIntent(getContext(), true, true, true);
                startActivity(babyIntent);
                break;
            case R.id.tv_more_help_feedback://帮助与反馈
                Intent intent3 = FeedbackActivity.buildIntent(getContext());
                startActivity(intent3);
                break;
            case R.id.layout_more_set: //设置
                Intent intent1 = SetActivity.buildIntent(getContext());
                startActivity(intent1);
                break;
            case R.id.tv_order_list: //订单记录
                new BTUrlHelper(this).goOrderListPage();
            default:
                break;
        }
    }

    @Override
    public String getPageName() {
        // Constant page name, the same for every instance of this tab.
        return "Math_Tab_Mine";
    }
}
