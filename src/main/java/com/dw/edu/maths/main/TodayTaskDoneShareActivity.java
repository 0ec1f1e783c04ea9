/*
 * Builds a share card for a finished course section and hands a picture of it to the share flow.
 * The card shows the current baby's name, avatar and gender placeholder, today's month and day,
 * section statistics, a QR code and a background picture. onCreate inflates the layout, then
 * initViews binds the views and share bar, then initData reads the current baby and the three ids
 * and fills the card. The avatar, QR code and background load asynchronously into mAvatarTarget,
 * mQrCodeTarget and mBgTarget. About 400 ms later prepareShare shrinks the card to fit and slides
 * the share bar in, and each share tap snapshots the card through getShareBitmap.
 */
package com.dw.edu.maths.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.course.api.CourseSectionDoneRes;
import com.dw.edu.maths.dto.course.api.CourseSectionShareData;
import com.dw.edu.maths.emoji.MonitorTextView;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.view.ShareBar;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.share.ShareAction;
import com.dw.share.ShareMainActivity;
import com.dw.share.obj.BitmapObject;

import java.util.Calendar;

public class TodayTaskDoneShareActivity extends BaseActivity {

    /**
     * Keys shared by buildIntent, onSaveInstanceState and both restore paths, so the three ids
     * travel under the same names in intents and saved state.
     */
    private static final String EXTRA_LESSONID = "extra_lessonId";
    private static final String EXTRA_COURSEID = "extra_courseId";
    private static final String EXTRA_SECTION_ID = "extra_section";

    /**
     * -1 marks an id that was not supplied; the values are passed unchanged to getShareData in
     * initData.
     */
    public long mLessonId = -1;
    public long mCourseId = -1;
    public long mSectionId = -1;

    public ImageView                   mAvatarImg;
    public ImageView                   mShareCardBgImg;
    public ImageView                   mBgImg;
    public TextView                    mMonthTv;
    public TextView                    mDayTv;
    public MonitorTextView             mUserNameTv;
    public TextView                    mDesTv;
    public ImageView                   mQrCodeImg;
    public View                        mShareContentLayout;
    public ShareBar                    mShareBar;
    public TitleBarV1                  mTitleBar;
    /**
     * Set from the baby's gender in initData before the avatar load starts, so the avatar target's
     * callbacks pick the right placeholder.
     */
    public boolean mIsBoy = true;

    public TextView mTvOperationNumber;
    public TextView mTvKnowledgeNumber;
    public TextView mTvStudyDaysNumber;
    public TextView mTvQrcodeTitle;
    public TextView mTvCourseType;

    /**
     * Holds the latest card snapshot from getShareBitmap; a failed capture leaves the previous
     * value, which may still be null.
     */
    public Bitmap mResultBmp;
    public CourseSectionDoneRes mShareData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_task_done_share);
        initViews();
        initData(savedInstanceState);
        // prepareShare divides by the card's measured height, which exists only after layout, so
        // it is posted 400 ms later to let the first layout pass run.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareShare();
            }
        }, 400);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the ids; the loaded share data is fetched again from them.
        outState.putLong(EXTRA_LESSONID, mLessonId);
        outState.putLong(EXTRA_COURSEID, mCourseId);
        outState.putLong(EXTRA_SECTION_ID, mSectionId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so these values replace the ids initData read, but the views
        // already filled are not refreshed. getLong without a default yields 0 for a missing key.
        mLessonId = savedInstanceState.getLong(EXTRA_LESSONID);
        mCourseId = savedInstanceState.getLong(EXTRA_COURSEID);
        mSectionId = savedInstanceState.getLong(EXTRA_SECTION_ID);
    }


    /**
     * Defers to the superclass; no result is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public final void initViews() {
        mTitleBar = findViewById(R.id.title_bar);
        // Colour 0 is fully transparent, so the card and blurred backdrop show behind the title
        // bar.
        mTitleBar.setTitleBarBackgroundColor(0);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mShareContentLayout = findViewById(R.id.layout_today_task_done_share);
        mShareCardBgImg = findViewById(R.id.img_today_task_done_share);
        mBgImg = findViewById(R.id.img_today_task_done_share_bg);
        mMonthTv = findViewById(R.id.tv_today_task_done_share_month);
        mDayTv = findViewById(R.id.tv_today_task_done_share_day);
        mAvatarImg = findViewById(R.id.img_today_task_done_share_avatar);
        mQrCodeImg = findViewById(R.id.img_today_task_done_share_qr);
        mUserNameTv = findViewById(R.id.tv_today_task_done_share_name);
        mDesTv = findViewById(R.id.tv_today_task_done_share_des);
        mShareBar = findViewById(R.id.sharebar_today_task_done_share);
        // Only these two items are offered, matching the two cases in the listener below.
        mShareBar.setItems(ShareBar.WECHAT_NORMAL, ShareBar.WECHAT_FRIEND);
        mShareBar.setOnShareItemClickListener(new ShareBar.OnShareItemClickListener() {
            @Override
            public void onShareItemClick(int type) {
                switch (type) {
                    case ShareBar.WECHAT_NORMAL: {
                        // The card is captured on the calling UI thread before the task starts.
                        // The result is copied into a final local so the background task shares
                        // this snapshot even if mResultBmp changes later.
                        getShareBitmap();
                        final Bitmap shareBmp = mResultBmp;
                        BTExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                ShareAction shareAction = new ShareAction();
                                // The two cases differ only in the platform code passed here.
                                shareAction.setPlatform(16)
                                        .withBitmap(new BitmapObject(shareBmp));
                                // Started from the executor thread, with this activity as the
                                // context.
                                ShareMainActivity.startShare(TodayTaskDoneShareActivity.this, shareAction, false);
                            }
                        });
                        break;
                    }
                    case ShareBar.WECHAT_FRIEND: {
                        getShareBitmap();
                        final Bitmap shareBmp = mResultBmp;
                        BTExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                ShareAction shareAction = new ShareAction();
                                shareAction.setPlatform(17)
                                        .withBitmap(new BitmapObject(shareBmp));
                                ShareMainActivity.startShare(TodayTaskDoneShareActivity.this, shareAction, false);
                            }
                        });
                        break;
                    }
                }
            }
        });

        mTvOperationNumber = findViewById(R.id.tv_operation_number);
        mTvKnowledgeNumber = findViewById(R.id.tv_knowledge_number);
        mTvStudyDaysNumber = findViewById(R.id.tv_study_days_number);
        mTvQrcodeTitle = findViewById(R.id.tv_qrcode_title);
        mTvCourseType = findViewById(R.id.tv_course_type);
    }

    public final void initData(Bundle savedInstanceState) {
        // Nothing can be shown without a current baby, so the screen closes and the return stops
        // any view from being filled.
        BabyData babyData = BTEngine.singleton().getBabyMgr().getCurrentBaby();
        if (babyData == null){
            finish();
            return;
        }

        Intent intent = getIntent();
        // Intent extras take precedence, and a missing extra becomes -1; saved state is read only
        // when there is no intent.
        if (intent != null) {
            mLessonId = intent.getLongExtra(EXTRA_LESSONID, -1);
            mCourseId = intent.getLongExtra(EXTRA_COURSEID, -1);
            mSectionId = intent.getLongExtra(EXTRA_SECTION_ID, -1);

        } else if (savedInstanceState != null) {
            mLessonId = savedInstanceState.getLong(EXTRA_LESSONID, -1);
            mCourseId = savedInstanceState.getLong(EXTRA_COURSEID, -1);
            mSectionId = savedInstanceState.getLong(EXTRA_SECTION_ID, -1);
        }

        // An empty nickname leaves the layout's default text in place.
        if (!TextUtils.isEmpty(babyData.getNickName())) {
            mUserNameTv.setBTText(babyData.getNickName());
        }

        // "m" in any letter case means boy; any other value, including null, selects the girl
        // placeholder.
        mIsBoy = "m".equalsIgnoreCase(babyData.getGender());
        String avatar = babyData.getAvatar();
        FileItem avatarItem = new FileItem(0, 0);
        avatarItem.isSquare = true;
        // The same dimension is used for width and height, giving a square request that matches
        // isSquare.
        avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.today_task_done_share_avatar_width_height);
        avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.today_task_done_share_avatar_width_height);
        avatarItem.fitType = 2;
        // A value containing "http" anywhere is treated as a URL, and anything else goes to
        // gsonData. An empty avatar leaves both unset, but the load is still requested.
        if (!TextUtils.isEmpty(avatar)) {
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
        ImageLoaderUtil.loadImage(this, avatarItem, mAvatarTarget);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so it indexes month_en directly: March gives 2, the third
        // entry. The array therefore needs entries for indexes 0 through 11.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        mMonthTv.setText(getResources().getStringArray(R.array.month_en)[month]);
        // Pads the day to two digits, e.g. 7 shows as "07" and 15 as "15".
        if (day < 10) {
            if (day <= 0) {
                mDayTv.setText("0");
            } else {
                mDayTv.setText("0" + day);
            }

        } else {
            mDayTv.setText(String.valueOf(day));
        }


        // If the lookup or its nested share data is missing, the statistics, QR code and
        // background keep their layout defaults.
        mShareData = BTEngine.singleton().getCourseMgr()
                .getShareData(mLessonId, mCourseId, mSectionId);
        if (mShareData == null) {
            return;
        }
        CourseSectionShareData shareData = mShareData.getShareData();
        if (shareData == null) {
            return;
        }

        // Each nullable count falls back to 0 so the text views always get a number.
        int operationTimes = 0;
        if (shareData.getPracticeItemNum() != null) {
            operationTimes = shareData.getPracticeItemNum();
        }
        int explanationItemNum = 0;
        if (shareData.getExplanationItemNum() != null) {
            explanationItemNum = shareData.getExplanationItemNum();
        }
        Integer sectionType = mShareData.getSectionType();
        // Types 4 and 3 show the practice item count and type 2 shows the explanation item count,
        // all in the same field. Any other type, or null, leaves both the type label and that
        // number untouched.
        if (sectionType != null) {
            if (sectionType == 4) {
                mTvCourseType.setText(R.string.study_practice);
                mTvOperationNumber.setText(String.valueOf(operationTimes));
            } else if (sectionType == 3) {
                mTvCourseType.setText(R.string.study_training);
                mTvOperationNumber.setText(String.valueOf(operationTimes));
            } else if (sectionType == 2) {
                mTvCourseType.setText(R.string.study_operation);
                mTvOperationNumber.setText(String.valueOf(explanationItemNum));
            }
        }

        if (!TextUtils.isEmpty(shareData.getQrCodeTitle())) {
            mTvQrcodeTitle.setText(shareData.getQrCodeTitle());
        }

        if (!TextUtils.isEmpty(shareData.getDoneContent())) {
            mDesTv.setText(shareData.getDoneContent());
        }

        int knowledgeNum = 0;
        if (shareData.getKnowledgeNum() != null) {
            knowledgeNum = shareData.getKnowledgeNum();

        }
        mTvKnowledgeNumber.setText(String.valueOf(knowledgeNum));
        int studyDays = 0;
        if (shareData.getDay() != null) {
            studyDays = shareData.getDay();

        }
        mTvStudyDaysNumber.setText(String.valueOf(studyDays));

        // Uses the same "http" rule as the avatar and a fixed square size from the QR dimension.
        String qrcode = shareData.getQrcode();
        if (!TextUtils.isEmpty(qrcode)) {
            FileItem shareCardFile = new FileItem(0, 0);
            if (qrcode.contains("http")) {
                shareCardFile.url = qrcode;
            } else {
                shareCardFile.gsonData = qrcode;
            }

            shareCardFile.displayWidth = getResources().getDimensionPixelOffset(R.dimen.today_task_done_share_qr_width_height);
            shareCardFile.displayHeight = getResources().getDimensionPixelOffset(R.dimen.today_task_done_share_qr_width_height);

            shareCardFile.fitType = 1;

            ImageLoaderUtil.loadImage(this, shareCardFile, mQrCodeTarget);
        }

        // The background gets no display size, unlike the other two loads; mBgTarget places it on
        // the card and also derives the blurred backdrop from it.
        String picture = shareData.getPicture();
        if (!TextUtils.isEmpty(picture)) {
            FileItem shareCardFile = new FileItem(0, 0);
            if (picture.contains("http")) {
                shareCardFile.url = picture;
            } else {
                shareCardFile.gsonData = picture;
            }

            shareCardFile.fitType = 0;

            ImageLoaderUtil.loadImage(this, shareCardFile, mBgTarget);
        }
    }

    /**
     * loadError forwards null to loadResult, which ignores it, so a failed load leaves both images
     * unchanged.
     */
    public ITarget<Bitmap> mBgTarget = new ITarget<Bitmap>() {
        @Override
        public void loadError(@Nullable Drawable imgDrawable, int tag) {
            loadResult(null, tag);
        }

        @Override
        public void loadResult(@Nullable Bitmap img, int tag) {
            if (img != null) {
                // The sharp image is set before the blur so it stays even if scaling or blurring
                // fails.
                mShareCardBgImg.setImageBitmap(img);
                try {
                    // Downscales to 30% before blurring at radius 25, so 1000x600 becomes 300x180
                    // and the blur handles far fewer pixels. Both exceptions and out-of-memory
                    // errors are caught, leaving only the backdrop unset.
                    Bitmap blurBitmap = BitmapUtils.doScale(img, 0.3f, false);
                    blurBitmap = BTBitmapUtils.blurByRenderScript(TodayTaskDoneShareActivity.this, blurBitmap, 25);
                    mBgImg.setImageBitmap(blurBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
            }
        }

        @Override
        public void loadPlaceholder(@Nullable Drawable imgDrawable, int tag) {

        }
    };

    /**
     * Only success is handled; a null result keeps whatever the view already shows.
     */
    public ITarget<Bitmap> mQrCodeTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(@Nullable Bitmap img, int request) {
            if (img != null) {
                mQrCodeImg.setImageBitmap(img);
            }
        }
    };

    /**
     * The placeholder and the error callback both show the gender default, so the avatar is never
     * left blank while loading.
     */
    public ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(@Nullable Drawable imgDrawable, int request) {
            if (mIsBoy) {
                mAvatarImg.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mAvatarImg.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadError(@Nullable Drawable imgDrawable, int request) {
            if (mIsBoy) {
                mAvatarImg.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mAvatarImg.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadResult(@Nullable Bitmap img, int request) {
            if (img != null) {
                try {
                    // The circle crop can throw OutOfMemoryException; it is caught, leaving the
                    // image already shown, normally the placeholder.
                    Bitmap circleBitmap = BitmapUtils.getCircleBitmap(img, 0);
                    mAvatarImg.setImageBitmap(circleBitmap);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }

            } else if (mIsBoy) {
                mAvatarImg.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mAvatarImg.setImageResource(R.drawable.ic_avatar_girl);
            }
        }
    };

    /**
     * The scale fits the card into the screen height minus 165dp minus the navigation bar. For
     * example, screen 1920px, 165dp at density 3 = 495px, no nav bar, card 1500px gives (1920 -
     * 495) / 1500 = 0.95. The pivot is top-center, so the card shrinks toward its top edge.
     */
    public final void prepareShare() {
        mShareContentLayout.clearAnimation();
        //适应屏幕，缩放卡片
        float scale = (ScreenUtils.getScreenHeight(this)
                - ScreenUtils.dp2px(this, 165.0f) -
                ScreenUtils.getNavBarHeight(this)) * 1.0f / mShareContentLayout.getHeight();

        //卡片向下平移70dp, ShareBar从自身下方向上平移进入
        Animation scaleAnimation = new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnimation.setDuration(250);
        scaleAnimation.setFillEnabled(true);
        // fillAfter holds the shrunken look after the animation ends. View animations change only
        // how the parent draws the card, so its layout size, which getShareBitmap uses, stays
        // full.
        scaleAnimation.setFillAfter(true);

        // The card moves straight down by a fixed 70dp, converted to pixels, while its horizontal
        // position is unchanged.
        Animation translateCardAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, ScreenUtils.dp2px(this, 70.0f));
        translateCardAnim.setDuration(250);

        // true makes the scale and the translation share one interpolator, so they move in step.
        Animation cardAnimation = new AnimationSet(true);
        ((AnimationSet) cardAnimation).addAnimation(scaleAnimation);
        ((AnimationSet) cardAnimation).addAnimation(translateCardAnim);
        cardAnimation.setFillEnabled(true);
        cardAnimation.setFillAfter(true);
        // The set's duration applies to both children, keeping them at 250 ms together.
        cardAnimation.setDuration(250);

        mShareContentLayout.startAnimation(cardAnimation);

        // The bar starts one full own height below its place and slides up to it.
        Animation shareBarAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        shareBarAnim.setDuration(250);

        // Made visible first, since an animation on a hidden view would not be seen.
        ViewUtils.setViewVisible(mShareBar);
        mShareBar.startAnimation(shareBarAnim);
    }

    /**
     * Draws the card at its full layout size into an ARGB_8888 bitmap, 4 bytes per pixel, so
     * 1080x1500 takes about 6.5 MB. A zero width or height makes createBitmap throw; that and
     * out-of-memory are caught and leave mResultBmp unchanged.
     */
    public final void getShareBitmap() {
        try {
            Bitmap swellBitmap = Bitmap.createBitmap(mShareContentLayout.getWidth(),
                    mShareContentLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(swellBitmap);
            mShareContentLayout.draw(canvas);
            mResultBmp = swellBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * Callers launch the screen through this so the ids use the same keys initData reads back.
     */
    public static Intent buildIntent(Context context, long lessonId, long courseId, long sectionId){
        Intent intent = new Intent(context, TodayTaskDoneShareActivity.class);
        intent.putExtra(EXTRA_LESSONID, lessonId);
        intent.putExtra(EXTRA_COURSEID, courseId);
        intent.putExtra(EXTRA_SECTION_ID, sectionId);
        return intent;
    }

    @Override
    public String getPageName() {
        // Fixed page name returned to the base activity.
        return "Math_Lesson_Done_Share";
    }
}
