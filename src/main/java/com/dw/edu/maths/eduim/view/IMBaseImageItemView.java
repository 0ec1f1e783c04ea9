/*
 * Binds one picture message to a row built from an inflated layout. onFinishInflate looks up the
 * child views and wires their taps to the OnMessageOpListener. setInfo then fills in the name, the
 * avatar placeholder, the picture box size and the upload state from an ImMessageItem. The ids
 * stored by setInfo (uid, message id, local id) are what the click handlers later report, so
 * setInfo must run before a tap means anything. Images arrive later through the two SimpleITarget
 * objects that getAvatar and getThumb hand to an image loader; setAvatar reads the current
 * mIsService and isHuman, so a late bitmap follows the row's latest binding.
 */
package com.dw.edu.maths.eduim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Picture message row (im_chat_item_image and _to): the sender's avatar (the service's icon for
 * service messages), the picture fitted in the bubble box, the upload progress while sending and
 * the resend icon when it failed. A tap opens the picture large.
 */
public class IMBaseImageItemView extends RelativeLayout {
    /**
     * Set by setListener; every click handler checks it for null, so a row with no listener
     * ignores taps.
     */
    protected OnMessageOpListener mListener;
    protected long mUid;
    protected long mMsgId;
    protected int mLocalId;
    protected ImageView mAvatarIv;
    protected TextView mNameTv;
    protected ImageView mFailedIv;
    protected View mPhotoView;
    protected ImageView mContentIv;
    protected View mUploadingMask;
    protected ProgressBar mProgressBar;
    protected TextView mProTv;
    /**
     * True only for a service-conversation message from another user; setInfo sets it and
     * setAvatar reads it to swap in the service icons.
     */
    protected boolean mIsService;
    /**
     * Picks the human or robot service icon; it matters only while mIsService is true, and setInfo
     * leaves it unchanged for other rows.
     */
    private boolean isHuman;
    private boolean mNeedHideBirth;

    /**
     * Returned by getAvatar; a loaded bitmap goes to setAvatar, which still shows the fixed icon
     * for service rows.
     */
    private final SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int id) {
            setAvatar(result);
        }
    };
    /**
     * Returned by getThumb; a loaded bitmap goes to setThumb, which draws it into the content
     * image.
     */
    private final SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int id) {
            setThumb(result);
        }
    };

    public IMBaseImageItemView(Context context) {
        super(context);
    }

    public IMBaseImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up here, so the view fields stay null until inflation finishes;
        // setAvatar guards against a null mAvatarIv for that reason.
        super.onFinishInflate();
        mAvatarIv = findViewById(R.id.head_iv);
        mNameTv = findViewById(R.id.name_tv);
        mFailedIv = findViewById(R.id.failed_iv);
        mPhotoView = findViewById(R.id.photo_view);
        mContentIv = findViewById(R.id.content_iv);
        mUploadingMask = findViewById(R.id.uploading_mask);
        mProgressBar = findViewById(R.id.progress_bar);
        mProTv = findViewById(R.id.progress_tv);
        mPhotoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mListener != null) {
                    // Reports the image type number with the server message id; the string id is
                    // null and the pre-sale flag is false for this row.
                    mListener.onContentClick(MessageType.MT_IMAGE.getNumber(), mMsgId, null, false);
                }
            }
        });
        mPhotoView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        mFailedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mListener != null) {
                    // Resend is keyed by the local id rather than mMsgId.
                    mListener.onResend(mLocalId, false);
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
    }

    public void setListener(OnMessageOpListener listener) {
        mListener = listener;
    }

    public void setNeedHideBirth(boolean needHide) {
        mNeedHideBirth = needHide;
    }

    public void setInfo(ImMessageItem item) {
        // A null item returns at once and leaves the previous binding in place.
        if (item == null) {
            return;
        }
        // Reset first because rows are reused, so a service row's flag cannot carry over to the
        // next message bound here.
        mIsService = false;
        mUid = item.uid;
        mMsgId = item.mid;
        mLocalId = item.localId;
        // Own messages never show a name line, whatever the conversation type.
        boolean isSelf = item.uid == IMEngine.singleton().getUId();
        // With convertType 2 and another sender, the name becomes the service label and the avatar
        // switches to the service icons.
        if (item.convertType == 2 && !isSelf) {
            mNameTv.setVisibility(VISIBLE);
            mNameTv.setText(R.string.str_im_service);
            mIsService = true;
            // The human icon is used for any positive uid other than 13000; uid 0, negative uids
            // and 13000 get the robot icon.
            isHuman = item.uid > 0 && item.uid != 13000L;
        } else if (item.convertType != 0 && !isSelf && item.userItem != null
                && !TextUtils.isEmpty(item.userItem.nickName)) {
            mNameTv.setVisibility(VISIBLE);
            mNameTv.setText(item.userItem.nickName);
        } else {
            mNameTv.setVisibility(GONE);
        }
        // Shows the default avatar (or the service icon) until the loader delivers the real one
        // through avatarTarget.
        setAvatar(null);
        // Only the first file item sizes the box; with no file items, the box keeps the size from
        // the previously bound message.
        if (item.fileItemsList != null && !item.fileItemsList.isEmpty()) {
            layoutPhotoView(item.fileItemsList.get(0));
        }
        // A message in the failed list or with status 0 shows the upload mask and progress, not
        // the resend icon. The label clamps progress to 0..100, so 130 shows "100%" and -5 shows
        // "0%".
        if (item.isInFailedList || item.status == 0) {
            mFailedIv.setVisibility(GONE);
            mUploadingMask.setVisibility(VISIBLE);
            mProgressBar.setVisibility(VISIBLE);
            mProTv.setVisibility(VISIBLE);
            mProTv.setText(Math.min(Math.max(0, item.progress), 100) + "%");
        } else {
            mUploadingMask.setVisibility(GONE);
            mProgressBar.setVisibility(GONE);
            mProTv.setVisibility(GONE);
            // Outside the uploading case, the resend icon shows for any status other than 1 or 2.
            mFailedIv.setVisibility(item.status == 2 || item.status == 1 ? GONE : VISIBLE);
        }
    }

    /** The picture's box: its own shape, fitted inside the largest bubble picture. */
    private void layoutPhotoView(FileItem fileItem) {
        // For example, with a 200x300 px limit and a 1000x500 picture, the scale is min(0.2, 0.6)
        // = 0.2, giving 200x100. A picture with an unknown or non-positive size gets a square of
        // the maximum width.
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.im_photo_max_height);
        int width = maxWidth;
        int height = maxWidth;
        // Parses fileData from gsonData only when it is missing and stores it on the FileItem, so
        // later binds skip the parse; local items use the local parser.
        if (fileItem.fileData == null && !TextUtils.isEmpty(fileItem.gsonData)) {
            fileItem.fileData = fileItem.local ? FileDataUtils.createLocalFileData(fileItem.gsonData)
                    : FileDataUtils.createFileData(fileItem.gsonData);
        }
        Integer w = null;
        Integer h = null;
        if (fileItem.fileData instanceof LocalFileData) {
            w = ((LocalFileData) fileItem.fileData).getWidth();
            h = ((LocalFileData) fileItem.fileData).getHeight();
        } else if (fileItem.fileData instanceof FileData) {
            w = ((FileData) fileItem.fileData).getWidth();
            h = ((FileData) fileItem.fileData).getHeight();
        }
        // Scaling needs both sides known and positive; otherwise the square default stays.
        if (w != null && h != null && w > 0 && h > 0) {
            float scale = Math.min(maxWidth / (float) w, maxHeight / (float) h);
            // Math.max(1, ...) keeps each side at least 1 px; for example, a 5000x1 strip would
            // otherwise round its height to 0.
            width = Math.max(1, Math.round(w * scale));
            height = Math.max(1, Math.round(h * scale));
        }
        ViewGroup.LayoutParams lp = mPhotoView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mPhotoView.setLayoutParams(lp);
        // The fitted size is also stored on the FileItem as displayWidth and displayHeight.
        fileItem.displayWidth = width;
        fileItem.displayHeight = height;
    }

    public void setThumb(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap shows a flat grey fill, so a reused row does not keep the previous
            // picture.
            mContentIv.setImageDrawable(new ColorDrawable(0xffdedede));
        } else {
            mContentIv.setImageBitmap(bitmap);
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if (mAvatarIv == null) {
            return;
        }
        // Service rows ignore the bitmap and always show one of the two service icons.
        if (mIsService) {
            mAvatarIv.setImageResource(isHuman ? R.drawable.ic_im_avatar_service : R.drawable.ic_im_avatar_service_robot);
            return;
        }
        if (bitmap == null) {
            mAvatarIv.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            mAvatarIv.setImageBitmap(bitmap);
        }
    }

    public ITarget getAvatar() {
        return avatarTarget;
    }

    public ITarget getThumb() {
        return thumbTarget;
    }
}
