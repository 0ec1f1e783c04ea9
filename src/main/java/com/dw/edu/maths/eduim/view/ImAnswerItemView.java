/*
 * Binds a service answer message. setInfo records the ids, picks the name and the service-icon
 * flags, and renders the text with tappable links. The view itself is the image-loader target, so
 * the loader's placeholder, error and result all flow into setAvatar. The long-press and avatar
 * handlers set up in onFinishInflate report the ids stored by the latest setInfo.
 */
package com.dw.edu.maths.eduim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.eduim.R;
import com.dw.edu.maths.eduim.adapter.ImMessageItem;
import com.dw.edu.maths.eduim.util.IMUtils;

/**
 * An answer row (im_chat_answer_item): the service's answer to a question, with its links
 * handled by the chat's movement method, under the service's (or the sender's) name and avatar;
 * the avatar is also the image-loader target.
 */
public class ImAnswerItemView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView mAvatarIv;
    private TextView mNameTv;
    private MonitorTextView mContentTv;
    private OnMessageOpListener mListener;
    private long mUid;
    private long mMsgId;
    /**
     * True whenever convertType is 2, whoever sent the message; unlike the picture row, the row's
     * own messages count too.
     */
    private boolean mIsService;
    private boolean isHuman;
    private boolean mNeedHideBirth;

    public ImAnswerItemView(Context context) {
        super(context);
    }

    public ImAnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarIv = findViewById(R.id.head_iv);
        mNameTv = findViewById(R.id.name_tv);
        mContentTv = findViewById(R.id.content_tv);
        mContentTv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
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

    public void setInfo(ImMessageItem item, BTMovementMethod movementMethod) {
        if (item == null) {
            return;
        }
        mUid = item.uid;
        mMsgId = item.mid;
        mIsService = item.convertType == 2;
        // Set for every row but used only when mIsService is true: any positive uid other than
        // 13000 gets the human service icon, the rest the robot.
        isHuman = item.uid > 0 && item.uid != 13000L;
        if (mIsService) {
            mNameTv.setText(R.string.str_im_service);
        } else if (item.userItem != null && !TextUtils.isEmpty(item.userItem.nickName)) {
            mNameTv.setText(item.userItem.nickName);
        } else {
            // Cleared so a reused row never shows the previous sender's name.
            mNameTv.setText("");
        }
        // Shows the default avatar (or the service icon) until the loader calls loadResult.
        setAvatar(null);
        if (!TextUtils.isEmpty(item.content)) {
            // Order matters: the text is set first, Linkify then adds URL spans, the movement
            // method makes them tappable, and IMUtils swaps those spans for its own clickable ones
            // last, since earlier there would be no spans to replace. The transparent highlight
            // stops a tapped link from leaving a coloured background.
            mContentTv.setBTText(item.content);
            Linkify.addLinks(mContentTv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            mContentTv.setMovementMethod(movementMethod);
            mContentTv.setHighlightColor(0x00000000);
            IMUtils.replaceWithBTClickableSpan(mContentTv);
        } else {
            // Empty content clears the text rather than leaving the previous row's text in place.
            mContentTv.setText("");
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if (mAvatarIv == null) {
            return;
        }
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

    @Override
    public void loadPlaceholder(Drawable placeholder, int id) {
        // The placeholder and the error both pass a null bitmap, which shows the default or
        // service avatar.
        loadResult(null, id);
    }

    @Override
    public void loadError(Drawable error, int id) {
        loadResult(null, id);
    }

    @Override
    public void loadResult(Bitmap result, int id) {
        setAvatar(result);
    }
}
