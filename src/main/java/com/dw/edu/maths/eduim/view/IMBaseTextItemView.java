/*
 * Binds one chat message record to a text bubble row. The body text gets email, web address, phone
 * and IP links. The sender row shows a label or nickname, with an optional colored age suffix.
 * Send state drives a failed icon and a progress bar. initViews must run after the child views
 * exist and before setInfo, because setInfo uses the looked-up views without null checks. Taps are
 * forwarded to an OnMessageOpListener with the ids that setInfo last stored, and every
 * image-loader outcome ends in setAvatar.
 */
package com.dw.edu.maths.eduim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.utils.RegexUtils;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.eduim.R;
import com.dw.edu.maths.eduim.adapter.ImMessageItem;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.eduim.util.IMUtils;
import com.dw.edu.maths.eduuser.engine.BabyMgr;

public class IMBaseTextItemView extends RelativeLayout implements ITarget<Bitmap> {

    protected MonitorTextView mContentTv;
    protected ImageView mUserAvatar;
    protected TextView mNameTv;
    protected ImageView mFailedIv;
    protected ProgressBar mProgressBar;
    protected OnMessageOpListener mListener;
    /**
     * mMsgId, mUid and mLocalId are copied from the item in setInfo and read by the click handlers
     * at tap time, so a tap reports the message bound at that moment.
     */
    protected long mMsgId;
    protected long mUid;
    protected int mLocalId;
    protected boolean mIsService = false;
    private boolean isHuman = false;
    private boolean mNeedHideBirth;

    public IMBaseTextItemView(Context context) {
        super(context);
    }

    public IMBaseTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseTextItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnMessageOpListener listener) {
        mListener = listener;
    }

    /**
     * Looks up the child views by id and wires their listeners. Each handler checks mListener for
     * null when tapped, so setListener may be called before or after this.
     */
    protected void initViews() {
        mUserAvatar = (ImageView) findViewById(R.id.head_iv);
        mContentTv = (MonitorTextView) findViewById(R.id.content_tv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mFailedIv = (ImageView) findViewById(R.id.failed_iv);

        mFailedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mListener != null) {
                    mListener.onResend(mLocalId, false);
                }
            }
        });

        mContentTv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                return true;
            }

        });

        mUserAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mListener != null) {
                    mListener.onAvatarClick(mUid);
                }
            }
        });
        mUserAvatar.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarLongClick(mUid);
                }
                return true;
            }
        });

    }

    /**
     * mProgressBar is not looked up in initViews, so this does nothing until the field is
     * assigned.
     */
    protected void setProgressBarState(boolean show) {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty content is ignored and the view keeps its previous text. Unlike setInfo, no
     * links are added.
     */
    public void setContent(String content) {

        if (mContentTv == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            mContentTv.setBTText(content);
        }
    }

    /**
     * A null item leaves every view and field unchanged. Otherwise the avatar is reset first, so
     * the previous bitmap is not left showing until loadResult arrives.
     */
    public void setInfo(ImMessageItem item) {

        if (item != null) {
            setAvatar(null);
            setProgressBarState(false);
            mIsService = false;
            mUid = item.uid;
            mMsgId = item.mid;
            mLocalId = item.localId;
            if (!TextUtils.isEmpty(item.content)) {
                // The text is set first, then four Linkify passes in turn add link spans for
                // emails, web addresses, phone numbers and IP addresses. When content is empty
                // none of this runs and the old text stays.
                mContentTv.setBTText(item.content);
                //如果文本中存在邮箱地址，识别邮箱地址为邮件链接
                Linkify.addLinks(mContentTv, RegexUtils.EMAIL_ADDRESS, null, null, null);

                //如果文本中存在url地址，否可以识别
                Linkify.addLinks(mContentTv, RegexUtils.WEB_URL, null, new Linkify.MatchFilter() {
                    @Override
                    public boolean acceptMatch(CharSequence s, int start, int end) {
                        // Rejects any web-address match that RegexUtils reports as containing
                        // Chinese characters, so such text stays plain.
                        String url = s.subSequence(start, end).toString();
                        boolean containChinese = RegexUtils.isContainChinese(url);
                        return !containChinese;
                    }
                }, null);

                //识别手机号
                Linkify.addLinks(mContentTv, RegexUtils.PHONE, null, null, null);

                Linkify.addLinks(mContentTv, RegexUtils.IP_ADDRESS, null, null, null);
                final MovementMethod defaultMovementMethod = BTMovementMethod.getInstance();
                mContentTv.setMovementMethod(defaultMovementMethod);

                mContentTv.setHighlightColor(0x00000000);
                // Runs after every Linkify pass so it sees all the link spans they added.
                IMUtils.replaceWithBTClickableSpan(mContentTv);

            }

            boolean isSelf = item.uid == IMEngine.singleton().getUId() ? true : false;
            // convertType 2 from another user shows the fixed service label and marks the row as a
            // service row. Any other nonzero convertType from another user shows the nickname.
            // convertType 0 and own messages hide the name row.
            if (item.convertType == 2 && !isSelf) {
                //客服消息
                mNameTv.setVisibility(VISIBLE);
                mNameTv.setText(getResources().getString(R.string.str_im_service));
                mIsService = true;
                // Picks between the two service avatars in setAvatar: a positive uid other than
                // 13000 gives the human one, anything else the robot one.
                isHuman = item.uid > 0 && item.uid != 13000L;

            } else if (item.convertType != 0 && !isSelf) {
                if (item.userItem != null) {
                    if (item.userItem.avatarItem != null) {
                        // Writes the chat avatar dimen sizes into the passed item's avatarItem,
                        // changing the item itself and not only this view.
                        item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                        item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                    }
                    if (!TextUtils.isEmpty(item.userItem.nickName)) {
                        mNameTv.setVisibility(VISIBLE);
                        // 获取是否显示生日
                        boolean showBabyBirth = IMEngine.singleton().getImMgr().getImRoomShowBabyBirth(item.roomId) == 1;
                        // The age suffix needs the room setting to equal 1, a non-null babyBirth
                        // and mNeedHideBirth false; otherwise the plain nickname is shown.
                        if (showBabyBirth && item.userItem.babyBirth != null && !mNeedHideBirth) {
                            String nameInfo = item.userItem.nickName + " " + BabyMgr.getBabyAge(getContext(), item.userItem.babyBirth);
                            int nameLength = item.userItem.nickName.length();
                            int nameInfoLength = nameInfo.length();

                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(nameInfo);
                            // Two color spans split the text at the nickname length. For nickname
                            // Amy and a 5-character age text, nameInfo is 9 characters: the name
                            // color covers 0 to 3 and the age color covers 3 to 9, including the
                            // separating space.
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
                if (item.userItem != null && item.userItem.avatarItem != null) {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                    item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                }
            }
            // The failed icon shows only for status 3 outside the failed list. Every other case
            // hides it and shows progress unless status is 2, so status 3 with isInFailedList true
            // shows the progress bar.
            if (!item.isInFailedList && item.status == 3) {
                setProgressBarState(false);
                mFailedIv.setVisibility(VISIBLE);
            } else {
                mFailedIv.setVisibility(GONE);
                if (item.status != 2) {
                    setProgressBarState(true);
                } else {
                    setProgressBarState(false);
                }
            }
        }
    }

    /**
     * Service rows always get one of the two service drawables and ignore the bitmap; otherwise
     * null gives the default avatar drawable.
     */
    public void setAvatar(Bitmap bitmap) {
        if (mUserAvatar == null) {
            return;
        }
        if (mIsService) {

            mUserAvatar.setImageResource(isHuman ? R.drawable.ic_im_avatar_service :
                    R.drawable.ic_im_avatar_service_robot);
            return;
        }
        if (bitmap == null) {
            mUserAvatar.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            mUserAvatar.setImageBitmap(bitmap);
        }
    }

    public void setNeedHideBirth(boolean needHide) {
        mNeedHideBirth = needHide;
    }

    /**
     * Placeholder and error both pass null through loadResult, so the row shows the default or
     * service avatar rather than the loader's placeholder or error drawable.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int id) {
        loadResult(null, id);
    }

    @Override
    public void loadError(Drawable Error, int id) {
        loadResult(null, id);
    }

    @Override
    public void loadResult(Bitmap result, int id) {
        setAvatar(result);
    }

}
