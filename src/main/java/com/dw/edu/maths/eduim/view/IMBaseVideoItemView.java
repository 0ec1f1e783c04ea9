/*
 * Binds a video message to a chat row. The first attached file sets the size of the thumbnail
 * frame. The sender row shows a service label or nickname with an optional age suffix. Upload
 * state chooses among a percent overlay, a failed icon and a play button. The constructors decide
 * once whether the screen is narrow enough to shrink the frame; initViews must run before setInfo,
 * which uses the child views without null checks. Bitmaps arrive through the targets from
 * getAvatar and getThumb, which call setAvatar and setThumb.
 */
package com.dw.edu.maths.eduim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.eduim.R;
import com.dw.edu.maths.eduim.adapter.ImMessageItem;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.eduim.message.Message.MessageType;
import com.dw.edu.maths.eduuser.engine.BabyMgr;

public class IMBaseVideoItemView extends RelativeLayout {
    protected OnMessageOpListener mListener;
    protected long mUid;
    protected long mMsgId;
    protected int mLocalId;
    protected FrameLayout mAvatar_ll;
    protected ImageView mAvatarIv;
    protected TextView mNameTv;
    protected ImageView mFailed_iv;
    protected FrameLayout mPhoto_view;
    protected ImageView mContent_iv;
    protected ImageView mUploading_mask;
    protected ProgressBar mProgress_bar;
    protected TextView mProTv;
    protected ImageView mCancelIv;
    protected ImageView mPlayIv;
    /**
     * Set by layoutPhotoView for the bound file and cleared at the start of setInfo; setThumb
     * reads it to pick the scale type, so a thumbnail delivered before binding uses the previous
     * item's value.
     */
    protected boolean mIsLongImage;
    /**
     * True when the display is under 480 pixels wide; layoutPhotoView then divides both frame
     * sides by 1.2.
     */
    protected boolean mNeedScale = false;
    protected boolean mIsService = false;
    private boolean isHuman = false;
    private boolean mNeedHideBirth;


    public IMBaseVideoItemView(Context context) {
        super(context);
        init();
    }

    public IMBaseVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMBaseVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reads the display width only at construction, so mNeedScale keeps the value from that
     * moment.
     */
    private void init() {
        int width = getResources().getDisplayMetrics().widthPixels;
        if (width < 480) {
            mNeedScale = true;
        }
    }

    protected void initViews() {
        mAvatar_ll = (FrameLayout) findViewById(R.id.avatar_ll);
        mAvatarIv = (ImageView) findViewById(R.id.head_iv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mFailed_iv = (ImageView) findViewById(R.id.failed_iv);
        mPhoto_view = (FrameLayout) findViewById(R.id.photo_view);
        mContent_iv = (ImageView) findViewById(R.id.content_iv);
        mUploading_mask = (ImageView) findViewById(R.id.uploading_mask);
        mProgress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        mProTv = (TextView) findViewById(R.id.progress_tv);
        mPlayIv = (ImageView) findViewById(R.id.play_iv);
        mCancelIv = (ImageView) findViewById(R.id.cancel_iv);

        // A tap on the frame reports the video message type number and mMsgId, with null and false
        // as the remaining arguments.
        mPhoto_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mListener != null) {
                    mListener.onContentClick(MessageType.MT_VIDEO.getNumber(), mMsgId, null, false);
                }
            }
        });
        // Returning true consumes the long press, so the frame's click listener does not also
        // fire.
        mPhoto_view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                return true;
            }

        });
        mFailed_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mListener != null) {
                    mListener.onResend(mLocalId,false);
                }
            }
        });
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mListener != null) {
                    mListener.onAvatarClick(mUid);
                }
            }
        });
        mAvatarIv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarLongClick(mUid);
                }
                return true;
            }
        });

    }


    public void setListener(OnMessageOpListener listener) {
        mListener = listener;
    }

    /**
     * mIsLongImage is cleared before the null check, so a null item still resets it. When the item
     * has no files, only the ids and mIsService change; the name row, frame size and state icons
     * keep the previous binding's values.
     */
    public void setInfo(ImMessageItem item) {
        mIsLongImage = false;
        if (item != null) {
            setAvatar(null);
            mIsService = false;
            mUid = item.uid;
            mMsgId = item.mid;
            mLocalId = item.localId;

            if (item.fileItemsList != null && !item.fileItemsList.isEmpty()) {
                FileItem fileItem = item.fileItemsList.get(0);
                // Only the first file is used, and sizing runs before the name branch.
                layoutPhotoView(fileItem);
                boolean isSelf = item.uid == IMEngine.singleton().getUId() ? true : false;
                if (item.convertType == 2 && !isSelf) {
                    //客服消息
                    mNameTv.setVisibility(VISIBLE);
                    mNameTv.setText(getResources().getString(R.string.str_im_service));
                    mIsService = true;
                    // Selects the human service avatar for a positive uid other than 13000 and the
                    // robot one otherwise.
                    isHuman = item.uid > 0 && item.uid != 13000L;

                } else if (item.convertType != 0 && !isSelf) {
                    if (item.userItem != null) {
                        if (item.userItem.avatarOldItem != null) {
                            // Writes the chat avatar size into avatarOldItem of the passed item,
                            // whereas the text row writes into avatarItem.
                            item.userItem.avatarOldItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                            item.userItem.avatarOldItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                        }
                        if (!TextUtils.isEmpty(item.userItem.nickName)) {
                            mNameTv.setVisibility(VISIBLE);
                            // 获取是否显示生日
                            boolean showBabyBirth = IMEngine.singleton().getImMgr().getImRoomShowBabyBirth(item.roomId) == 1;
                            // The age suffix needs the room setting equal to 1, a non-null
                            // babyBirth and mNeedHideBirth false. A 4-character nickname with a
                            // 6-character age text gives 11 characters, colored 0 to 4 and 4 to
                            // 11.
                            if (showBabyBirth && item.userItem.babyBirth != null && !mNeedHideBirth) {
                                String nameInfo = item.userItem.nickName + " " + BabyMgr.getBabyAge(getContext(), item.userItem.babyBirth);
                                int nameLength = item.userItem.nickName.length();
                                int nameInfoLength = nameInfo.length();

                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(nameInfo);
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_name)), 0, nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_baby_birth)), nameLength, nameInfoLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mNameTv.setText(spannableStringBuilder);
                            } else {
                                mNameTv.setText(item.userItem.nickName);
                            }
                        } else {
                            mNameTv.setVisibility(GONE);
                        }

                    } else {
                        mNameTv.setVisibility(GONE);
                    }

                } else {
                    mNameTv.setVisibility(GONE);
                    if (item.userItem != null && item.userItem.avatarOldItem != null) {
                        item.userItem.avatarOldItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                        item.userItem.avatarOldItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                    }
                }
                // Being in the failed list or having status 0 shows the overlay, progress bar and
                // percent text and hides the play and failed icons, whatever the status.
                if (item.isInFailedList || item.status == 0) {
                    mFailed_iv.setVisibility(GONE);
                    mUploading_mask.setVisibility(VISIBLE);
                    mProgress_bar.setVisibility(VISIBLE);
                    mProTv.setVisibility(VISIBLE);
                    // Clamps progress to 0..100 before display: -5 shows 0%, 130 shows 100%, 42
                    // shows 42%.
                    int progress = Math.max(0, item.progress);
                    progress = Math.min(progress, 100);
                    mProTv.setText(progress + "%");
                    mPlayIv.setVisibility(GONE);

                } else {
                    // Status 1 or 2 shows only the play icon. Any other status outside the failed
                    // list shows the failed icon as well as the play icon.
                    if (item.status == 1 || item.status == 2) {
                        mFailed_iv.setVisibility(GONE);
                        mUploading_mask.setVisibility(GONE);
                        mProgress_bar.setVisibility(GONE);
                        mProTv.setVisibility(GONE);
                        mPlayIv.setVisibility(VISIBLE);
                    } else {
                        mFailed_iv.setVisibility(VISIBLE);
                        mUploading_mask.setVisibility(GONE);
                        mProgress_bar.setVisibility(GONE);
                        mProTv.setVisibility(GONE);
                        mPlayIv.setVisibility(VISIBLE);
                    }

                }
            }
        }
    }

    /**
     * Computes the frame size from the file's stored pixel size and writes it to the frame's
     * layout params and to fileItem. The defaults are the max-width dimen for width and the
     * max-height dimen for height; a null fileItem leaves the frame untouched.
     */
    private void layoutPhotoView(FileItem fileItem) {

        if (fileItem == null) {
            return;
        }
        mIsLongImage = FileDataUtils.isLongImage(fileItem);
        // tHeight ends as the display height
        int displayWidth = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);


        int tHeight = getResources().getDimensionPixelSize(R.dimen.im_photo_max_height);

        // With neither parsed data nor JSON text the defaults are kept, and only the small-screen
        // scaling applies.
        if (fileItem.fileData != null || !TextUtils.isEmpty(fileItem.gsonData)) {
            // Parses gsonData once and caches the result on fileItem, choosing the local or remote
            // parser by fileItem.local.
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData != null) {
                if (fileItem.local) {
                    // Each dimension is overridden only when non-null. If both stay unset, the
                    // ratio below comes from the two dimens themselves.
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData fd = (LocalFileData) fileItem.fileData;
                        if (fd.getHeight() != null) {
                            tHeight = fd.getHeight();
                        }
                        if (fd.getWidth() != null) {
                            imageWidth = fd.getWidth();
                        }
                    }
                } else {
                    if (fileItem.fileData instanceof FileData) {
                        FileData fd = (FileData) fileItem.fileData;
                        if (fd.getHeight() != null) {
                            tHeight = fd.getHeight();
                        }
                        if (fd.getWidth() != null) {
                            imageWidth = fd.getWidth();
                        }
                    }
                }
            }
            // A zero or negative width or height gives a square frame whose side is the max width.
            if (imageWidth > 0 && tHeight > 0) {
                // Portrait: the frame height becomes the max width W and the width becomes W
                // divided by the ratio. With W 400, a 600 by 900 image has ratio 1.5 and gives a
                // frame 266 wide by 400 high. A ratio above 2.4310346 switches to the fixed 9_16
                // dimens instead.
                if (tHeight > imageWidth) {
                    float ratio = (float) tHeight / (float) imageWidth;
                    if (ratio == 0) {
                        ratio = 1.7777778f;
                    }
                    if (ratio > 2.4310346f) {
                        displayWidth = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_width);
                        tHeight = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_height);
                    } else {
                        tHeight = displayWidth;
                        displayWidth = (int) ((float) displayWidth / ratio);
                    }
                } else {
                    // Landscape or square: the width stays W and the height becomes W over the
                    // ratio. A 1200 by 800 image with W 400 gives 400 by 266, and a square gives
                    // 400 by 400. Ratios above the same threshold use the 16_9 dimens.
                    float ratio = (float) imageWidth / (float) tHeight;
                    if (ratio == 0) {
                        ratio = 1.7777778f;
                    }
                    if (ratio > 2.4310346f) {
                        displayWidth = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_width);
                        tHeight = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_height);
                    } else {
                        tHeight = (int) ((float) displayWidth / ratio);
                    }
                }
            } else {
                tHeight = displayWidth;
            }
        }
        // On narrow screens both sides shrink with integer truncation, e.g. 400 by 266 becomes 333
        // by 221.
        if (mNeedScale) {
            tHeight = (int) (tHeight / 1.2f);
        }
        if (mNeedScale) {
            displayWidth = (int) (displayWidth / 1.2f);
        }
        setSingleImageViewLayoutParams(displayWidth, tHeight);
        // The computed size is stored back on the file item, changing the item itself.
        fileItem.displayHeight = tHeight;
        fileItem.displayWidth = displayWidth;
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the frame's parent must be a LinearLayout. A frame
     * without params gets new ones of the given size.
     */
    private void setSingleImageViewLayoutParams(int width, int height) {
        if (mPhoto_view == null) {
            return;
        }
        LinearLayout.LayoutParams headLp = (LinearLayout.LayoutParams) mPhoto_view.getLayoutParams();
        if (headLp == null) {
            headLp = new LinearLayout.LayoutParams(width, height);
        } else {
            headLp.height = height;
            headLp.width = width;
        }
        mPhoto_view.setLayoutParams(headLp);
    }

    /**
     * Long images fill the frame with CENTER_CROP and others fit whole with FIT_CENTER. A null
     * bitmap puts a solid fill color in place of the thumbnail.
     */
    public void setThumb(Bitmap bitmap) {
        if (mContent_iv == null) {
            return;
        }
        if (mIsLongImage) {
            mContent_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            mContent_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (bitmap == null) {
            mContent_iv.setImageDrawable(new ColorDrawable(0xffdedede));
        } else {
            mContent_iv.setImageBitmap(bitmap);
        }
    }

    /**
     * Service rows always show a service drawable chosen by isHuman and ignore the bitmap;
     * otherwise null falls back to the default avatar drawable.
     */
    public void setAvatar(Bitmap bitmap) {
        if (mAvatarIv == null) {
            return;
        }
        if (mIsService) {

            mAvatarIv.setImageResource(isHuman ? R.drawable.ic_im_avatar_service :
                    R.drawable.ic_im_avatar_service_robot);
            return;
        }
        if (bitmap == null) {
            mAvatarIv.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            mAvatarIv.setImageBitmap(bitmap);
        }
    }

    public void setNeedHideBirth(boolean needHide) {
        mNeedHideBirth = needHide;
    }

    /**
     * Only loadResult is overridden, so the placeholder and error callbacks keep SimpleITarget's
     * behavior.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int id) {
            setAvatar(result);
        }
    };
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int id) {
            setThumb(result);
        }
    };

    /**
     * Returns the same field on every call, so avatar bitmaps for this row reach setAvatar.
     */
    public ITarget getAvatar() {
        return avatarTarget;
    }

    /**
     * Returns the same field on every call, routing thumbnails to setThumb and its long-image
     * scale choice.
     */
    public ITarget getThumb() {
        return thumbTarget;
    }
}
