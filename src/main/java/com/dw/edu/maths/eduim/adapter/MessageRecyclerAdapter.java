/*
 * Binds a shared list of chat rows (BaseItem, mostly ImMessageItem) to a RecyclerView hosted by
 * ChatActivity and turns taps on those rows into actions. onCreateViewHolder picks a layout from
 * the row's type, and MessageHolder.bind casts that layout to its item view class, fills it and
 * registers this adapter as its listener, so clicks, long clicks, resends and links come back
 * through the OnMessageOpListener and BTMovementMethod callbacks. Those callbacks open the large
 * image viewer, play video, follow share links, or show resend and operation dialogs that copy,
 * delete or revoke through the IMEngine singleton's ImMgr. The list is edited in place by the
 * delete flow and by the public update methods, and RecyclerView is notified after each change.
 * setCurRoomType should run before any interaction, since room type 2 gates the long-click dialog,
 * its actions and the service-message lookup on resend.
 */
package com.dw.edu.maths.eduim.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.core.utils.ClipboardUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.core.BTImageLoader;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.dialog.ListDialogConfig;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTScreenUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.baselibrary.utils.ImageUrlUtil;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerMoreHolder;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.eduim.ChatActivity;
import com.dw.edu.maths.eduim.R;
import com.dw.edu.maths.eduim.bean.im.IMUserDetail;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.eduim.engine.ImMgr;
import com.dw.edu.maths.eduim.media.largeview.IMLargeViewActivity;
import com.dw.edu.maths.eduim.message.Message.MessageType;
import com.dw.edu.maths.eduim.structv1.IMBaseMsgV1;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;
import com.dw.edu.maths.eduim.util.CommunityUtils;
import com.dw.edu.maths.eduim.util.IMUtils;
import com.dw.edu.maths.eduim.view.BTMovementMethod;
import com.dw.edu.maths.eduim.view.Common;
import com.dw.edu.maths.eduim.view.IMBaseImageItemView;
import com.dw.edu.maths.eduim.view.IMBaseTextItemView;
import com.dw.edu.maths.eduim.view.IMBaseVideoItemView;
import com.dw.edu.maths.eduim.view.IMTipItemView;
import com.dw.edu.maths.eduim.view.ImAnswerItemView;
import com.dw.edu.maths.eduim.view.OnMessageOpListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the chat message list. Each row's view type is the item's own itemType, so the
 * codes below also drive the type checks in the helper methods.
 */
public class MessageRecyclerAdapter extends BaseRecyclerAdapter implements BTMovementMethod.OnBTMovementListener, OnMessageOpListener {

    /**
     * Types 0 to 3 and 10 are the current user's outgoing rows. sendByMe, updateItemProgress and
     * updateItemState test exactly these types.
     */
    final static public int TYPE_TEXT_ME = 0;
    final static public int TYPE_IMG_ME = 1;
    final static public int TYPE_VOICE_ME = 2;
    final static public int TYPE_VIDEO_ME = 3;
    /**
     * Types 4 to 7 are the incoming counterparts of 0 to 3; together with 10 and 11 they form most
     * of what isNormalMsg treats as user content.
     */
    final static public int TYPE_TEXT_OTHER = 4;
    final static public int TYPE_IMG_OTHER = 5;
    final static public int TYPE_VOICE_OTHER = 6;
    final static public int TYPE_VIDEO_OTHER = 7;
    /**
     * This type gets a RecyclerMoreHolder from onCreateViewHolder instead of a MessageHolder, so
     * onBindViewHolder never binds it; isTop also refuses to report the top while this row is
     * first.
     */
    final static public int TYPE_MORE = 8;
    /**
     * Rows of this type are ImTimeTipItem objects. updateAfterAddMedia appends them and
     * checkTimeTipDelete removes orphaned ones; isTipItem matches only this type.
     */
    final static public int TYPE_TIP_TIME = 9;// 时间显示
    final static public int TYPE_SHARE_ME = 10;// 分享the room to text == 10
    final static public int TYPE_SHARE_OTHER = 11;// 分享the room from text == 11
    final static public int TYPE_UPDATE_ROOM_NAME = 12;// 提示修改房间名称
    final static public int TYPE_JOIN_ROOM = 13;// 加入房间的提示
    final static public int TYPE_KICK_OUT_ROOM = 14;// 踢出房间的提示
    final static public int TYPE_NOT_CONTACT = 15;// 好友关系变了
    final static public int TYPE_UNIDENTI = 16;// 未识别
    /**
     * addLastestItem inserts a plain BaseItem of this type, and bind does nothing for it beyond
     * setting its margin.
     */
    final static public int TYPE_LASTEST = 17;// 上一次看到这里
    final static public int TYPE_TRANSFER_HOST = 18;// 转让群主
    final static public int TYPE_LIMIT_ACESS = 19;// 群主限制了入群后访问群消息权限的提示
    /**
     * revokeItem turns an existing normal message into this type in place, so the row is rebound
     * with the tip layout.
     */
    final static public int TYPE_REVOKE_MSG = 20;// 撤回消息
    final static public int TYPE_POST_PROC_TIP = 21;// 您发表了内容的提示
    final static public int TYPE_YOU_PIN_TIP = 22;// 您请别人PIN提问的提示
    /**
     * getPreSaleItem returns the first row of this type. isMessageType leaves it out, so lookups
     * by mid or localId never find it, and pre-sale clicks and resends go through getPreSaleItem
     * instead.
     */
    public final static int TYPE_PRE_SALE_CARD = 23;// 预售课消息
    public final static int TYPE_QA_OTHER = 24;// 普通群 收到PIN的提问回答
    /**
     * Holds the caller's list by reference, not a copy; every removal, insertion and itemType
     * change here is seen by whoever else holds the list, and each is followed by a notify call.
     */
    protected List<BaseItem> mItems;
    /**
     * The RecyclerView's context cast to ChatActivity; used for inflating, dialogs, starting the
     * large view, playing video and sending links.
     */
    private ChatActivity mContext;
    /**
     * Set by setCurRoomType and 0 until then. Value 2 enables the long-click dialog, its item
     * actions and the service-message lookup in onResend; value 1, together with mRoomType 1,
     * makes bind hide birth info.
     */
    private int mCurRoomType;
    /**
     * Read only in bind, where it must equal 1 alongside mCurRoomType for the birth info to be
     * hidden.
     */
    private int mRoomType;
    /**
     * Bottom margin in pixels given to the last row in bind, read once from
     * im_chat_footview_height.
     */
    private int paddingBottom;
    /**
     * Room id and target user id passed to the large view as extras and to updateRecordAfterDelete
     * when a message is deleted.
     */
    private long mCurRoomId;
    private long mToUid;

    /**
     * The RecyclerView must belong to a ChatActivity, or the cast below throws ClassCastException.
     * items is kept as given, so a null list makes the count 0 and the lookups return null.
     */
    public MessageRecyclerAdapter(RecyclerView recyclerView, List<BaseItem> items) {
        super(recyclerView);
        mContext = (ChatActivity) recyclerView.getContext();
        mItems = items;
        paddingBottom = getResources().getDimensionPixelSize(R.dimen.im_chat_footview_height);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row's current itemType, so changing that field and calling
        // notifyItemChanged (as revokeItem does) makes RecyclerView create a holder of the new
        // type.
        return getItem(position).itemType;
    }

    @Override
    public BaseItem getItem(int position) {
        // Returns null for a null list or any position outside 0..size-1 instead of throwing.
        if (mItems != null && position >= 0 && position < mItems.size()) {
            return mItems.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Text and unidentified rows share one layout, the ten tip-like types share the tip
        // layout, and TYPE_MORE returns early with its own holder; every other branch falls
        // through to a MessageHolder.
        View itemView = null;
        if (viewType == TYPE_TEXT_OTHER || viewType == TYPE_UNIDENTI) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_chat_item_text, parent, false);
        } else if (viewType == TYPE_QA_OTHER) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_chat_answer_item, parent, false);
        } else if (viewType == TYPE_IMG_OTHER) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_chat_item_image, parent, false);
        } else if (viewType == TYPE_VIDEO_OTHER) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_chat_item_video, parent, false);
        } else if (viewType == TYPE_TEXT_ME) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_chat_item_text_to, parent, false);
        } else if (viewType == TYPE_IMG_ME) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_chat_item_image_to, parent, false);
        } else if (viewType == TYPE_VIDEO_ME) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_chat_item_video_to, parent, false);
        } else if (viewType == TYPE_TIP_TIME || viewType == TYPE_UPDATE_ROOM_NAME || viewType == TYPE_JOIN_ROOM || viewType == TYPE_KICK_OUT_ROOM
                || viewType == TYPE_NOT_CONTACT || viewType == TYPE_LIMIT_ACESS || viewType == TYPE_TRANSFER_HOST
                || viewType == TYPE_REVOKE_MSG || viewType == TYPE_POST_PROC_TIP || viewType == TYPE_YOU_PIN_TIP) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_chat_item_tip_time, parent, false);
        } else if (viewType == TYPE_SHARE_ME) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_share_to_item_view, parent, false);
        } else if (viewType == TYPE_SHARE_OTHER) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_share_com_item_view, parent, false);
        } else if (viewType == TYPE_LASTEST) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.im_lastest_item, parent, false);
        } else if (viewType == TYPE_MORE) {
            // The load-more row uses the inherited context rather than mContext, gets a background
            // colour and a full-width height of 42dp converted to pixels.
            itemView = LayoutInflater.from(context).inflate(R.layout.list_load_more, parent, false);
            itemView.setBackgroundResource(R.color.base_BG2);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(context, 42.0F)));

            RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(itemView);
            moreHolder.isUploadMore = true;

            return moreHolder;
        }
        // The view type is stored on the holder; bind itself switches on the item's itemType.
        return new MessageHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Load-more rows are skipped here; the bounds check keeps a stale position from reading
        // outside the list.
        if (holder instanceof MessageHolder) {
            MessageHolder mholder = (MessageHolder) holder;
            if (mItems != null && position >= 0 && position < mItems.size()) {
                mholder.bind(mItems.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void onLinkClicked(final String url, BTMovementMethod.LinkType linkType, final String btUrl) {
        // A non-empty btUrl is handled by BTUrlHelper; otherwise the raw url and its link type go
        // to IMUtils.operLink. Bind registers this adapter with the BTMovementMethod singleton for
        // text and answer rows, which is how these calls arrive.
        if (!TextUtils.isEmpty(btUrl)) {
            BTUrlHelper helper = new BTUrlHelper(context);
            helper.loadBTUrl(btUrl);
        } else {
            IMUtils.operLink(mContext, url, linkType);
        }
    }

    public void setRoomType(int mRoomType) {
        this.mRoomType = mRoomType;
    }

    /**
     * Sets the values that gate room-type-2 behaviour and feed the large-view extras and delete
     * bookkeeping. Until called they are 0, so long clicks do nothing.
     */
    public void setCurRoomType(int roomType, long roomId, long uid) {
        this.mCurRoomType = roomType;
        this.mCurRoomId = roomId;
        this.mToUid = uid;
    }

    @Nullable
    private Bitmap getUserAvatarWithGender(ImUserItem userItem) {
        if (userItem != null) {
            IMUserDetail userDetail = IMEngine.singleton().getImMgr().getIMUserDetail(userItem.uid);
            if (userDetail != null) {
                if (Utils.isMan(userDetail.getGender())) {
                    return BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                }
            }
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public void onAvatarLongClick(long uid) {

    }

    @Override
    public void onResend(int localId, boolean isPreSale) {
        if (isPreSale) {
            showReSendDlg();
        } else {
            ImMessageItem messageItem = getItemById(localId);
            if (messageItem == null) {
                return;
            }

            ImMgr imMgr = IMEngine.singleton().getImMgr();
            IMServiceMessageV1 msg = null;
            if (mCurRoomType == 2) {
                msg = imMgr.getServiceMsgById(localId);
            }
            showReSendDlg(msg, messageItem.itemType);
        }
    }

    @Override
    public void onContentClick(int type, long mid, String msgId, boolean isPreSale) {
        // A pre-sale click acts on the first pre-sale card whatever mid says, because
        // getItemByMsgId cannot match that type; a click whose row is missing does nothing.
        ImMessageItem item;
        if (isPreSale) {
            item = getPreSaleItem();
        } else {
            item = getItemByMsgId(mid);
        }

        if (item == null) {
            return;
        }

        // Dispatches on the MessageType number: images open the gallery at this row's key, videos
        // are played by ChatActivity, and shares follow their share URL.
        if (type == MessageType.MT_IMAGE.getNumber()) {// 图片
            toLargeView(item.key);
        } else if (type == MessageType.MT_VIDEO.getNumber()) {
            mContext.playVideo(item);
        } else if (type == MessageType.MT_SHARE.getNumber()) {
            qbb6Jump(item);
        }
    }

    @Override
    public void onContentLongClick(long msgId, long serviceId) {
        if (mCurRoomType != 2) {
            return;
        }

        showOperDlg(msgId, serviceId, 0);
    }

    @Override
    public void onAvatarClick(long uid) {
        if (mCurRoomType != 2) {
            return;
        }

        if (uid == IMEngine.singleton().getUId()) {
            return;
        }
    }

    @Override
    public void onSendLink() {
        // Passes the first pre-sale card, which is null when the list has none.
        mContext.sendLink(getPreSaleItem());
    }

    private void showReSendDlg() {
        // Confirmation for pre-sale resends; confirming calls onSendLink, cancelling does nothing.
        BTDialogV2.showCommonDialog(mContext, R.string.base_str_prompt
                , R.string.str_resend_msg_title
                , R.layout.bt_custom_hdialog
                , true, R.string.base_str_confirm
                , R.string.base_str_cancel
                , new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        onSendLink();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showReSendDlg(final IMBaseMsgV1 msg, final int type) {
        // A null message shows no dialog at all.
        if (msg == null) {
            return;
        }

        final ImMgr imMgr = IMEngine.singleton().getImMgr();
        BTDialogV2.showCommonDialog(mContext, R.string.base_str_prompt
                , R.string.str_resend_msg_title
                , R.layout.bt_custom_hdialog
                , true, R.string.base_str_confirm
                , R.string.base_str_cancel
                , new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // A service message flagged as fake goes through resendYouPinMsg; every
                        // other message, service or not, is uploaded again through reUploadMsg.
                        if (msg instanceof IMServiceMessageV1) {
                            IMServiceMessageV1 message = (IMServiceMessageV1) msg;
                            if (message.isFakeMsg()) {// 您请别人PIN提问消息个特殊化处理
                                imMgr.resendYouPinMsg(message);
                            } else {
                                imMgr.reUploadMsg(msg);
                            }
                        } else {
                            imMgr.reUploadMsg(msg);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Linear scan returning the first message-type row with this localId, skipping rows whose
     * status is 2; returns null when none matches or the list is null.
     */
    private ImMessageItem getItemById(int localId) {
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) continue;
            if (isMessageType(item)) {// 消息类型
                // The cast relies on every row of a type accepted by isMessageType being an
                // ImMessageItem; any other BaseItem subclass with such a type would throw
                // ClassCastException.
                ImMessageItem messageItem = ((ImMessageItem) item);
                if (messageItem.status == 2) continue;
                if (messageItem.localId == localId) {
                    return messageItem;
                }
            }
        }

        return null;
    }

    /**
     * Accepts user-content types, unidentified rows and most notice types. It rejects TYPE_MORE,
     * TYPE_TIP_TIME, TYPE_LASTEST, TYPE_LIMIT_ACESS, TYPE_POST_PROC_TIP and TYPE_PRE_SALE_CARD, so
     * those rows are never found by mid or localId and never removed by updateAfterDelete.
     */
    private boolean isMessageType(BaseItem baseItem) {
        return baseItem.itemType == TYPE_IMG_ME ||
                baseItem.itemType == TYPE_IMG_OTHER ||
                baseItem.itemType == TYPE_TEXT_ME ||
                baseItem.itemType == TYPE_TEXT_OTHER ||
                baseItem.itemType == TYPE_VOICE_ME ||
                baseItem.itemType == TYPE_VOICE_OTHER ||
                baseItem.itemType == TYPE_VIDEO_ME ||
                baseItem.itemType == TYPE_VIDEO_OTHER ||
                baseItem.itemType == TYPE_SHARE_ME ||
                baseItem.itemType == TYPE_SHARE_OTHER ||
                baseItem.itemType == TYPE_UNIDENTI ||
                baseItem.itemType == TYPE_JOIN_ROOM ||
                baseItem.itemType == TYPE_UPDATE_ROOM_NAME ||
                baseItem.itemType == TYPE_KICK_OUT_ROOM ||
                baseItem.itemType == TYPE_NOT_CONTACT ||
                baseItem.itemType == TYPE_TRANSFER_HOST ||
                baseItem.itemType == TYPE_REVOKE_MSG ||
                baseItem.itemType == TYPE_YOU_PIN_TIP ||
                baseItem.itemType == TYPE_QA_OTHER;
    }

    /**
     * Returns the first pre-sale card in list order, or null.
     */
    private ImMessageItem getPreSaleItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) continue;
                if (item.itemType == TYPE_PRE_SALE_CARD) {
                    return (ImMessageItem) item;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first message-type row whose mid matches; content clicks, the operation dialog
     * and copyMsg all locate their row through this scan.
     */
    private ImMessageItem getItemByMsgId(long mid) {
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) continue;
            if (isMessageType(item)) {// 消息类型
                if (((ImMessageItem) item).mid == mid) {
                    return ((ImMessageItem) item);
                }
            }
        }

        return null;
    }

    /**
     * Opens the gallery over every image and video file in the chat, in list order. The start
     * index is the first file whose non-empty key equals url; with keys a, b, c and url b it is 1.
     * When nothing matches, including a null url, it stays 0.
     */
    private void toLargeView(String url) {
        List<FileItem> allFiles = getAllFiles();
        if (allFiles == null || allFiles.isEmpty()) {
            return;
        }

        int index = 0;
        for (int i = 0; i < allFiles.size(); i++) {
            FileItem item = allFiles.get(i);
            if (item == null) continue;
            if (!TextUtils.isEmpty(item.key)) {
                if (TextUtils.equals(url, item.key)) {
                    index = i;
                    break;
                }
            }
        }

        // The six lists are built from the same allFiles list so their entries stay aligned by
        // index with the chosen start index.
        ArrayList<String> files = CommunityUtils.getFiles(allFiles);
        ArrayList<String> gsonList = CommunityUtils.getGsonList(allFiles);
        ArrayList<String> radioFiles = CommunityUtils.getRadioFiles(allFiles);
        ArrayList<Integer> widths = CommunityUtils.getWidths(allFiles);
        ArrayList<Integer> heights = CommunityUtils.getHeights(allFiles);
        ArrayList<Integer> fitTypes = CommunityUtils.getFitType(allFiles);
        toPhotoGallery(files, index, gsonList, radioFiles, widths, heights, fitTypes);
    }

    /**
     * Never returns null. It concatenates fileItemsList of image and video rows in list order, so
     * a one-file row followed by a three-file row gives four entries.
     */
    private List<FileItem> getAllFiles() {
        List<FileItem> files = new ArrayList<>();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) continue;
                if (item.itemType == TYPE_IMG_ME || item.itemType == TYPE_IMG_OTHER
                        || item.itemType == TYPE_VIDEO_ME || item.itemType == TYPE_VIDEO_OTHER) {
                    ImMessageItem messageItem = (ImMessageItem) item;
                    if (messageItem.fileItemsList != null) {
                        files.addAll(messageItem.fileItemsList);
                    }
                }
            }
        }

        return files;
    }

    private void toPhotoGallery(ArrayList<String> images, int index,
                                ArrayList<String> gsonList,
                                ArrayList<String> videoImages,
                                ArrayList<Integer> widthes,
                                ArrayList<Integer> heights,
                                ArrayList<Integer> fitTypes) {
        // Besides the gallery lists, the viewer gets the mids of the first and last message rows,
        // the room id, room type, target uid and a from_im flag.
        Intent intent = new Intent(mContext, IMLargeViewActivity.class);
        Utils.putIntentExtra(intent, images, index, gsonList, videoImages, widthes, heights, fitTypes);
        intent.putExtra("im_msg_first_id", getFirstMsgId());
        intent.putExtra("im_msg_id", getLastMsgId());
        intent.putExtra("room_id", mCurRoomId);

        intent.putExtra("type", mCurRoomType);
        intent.putExtra("uid", mToUid);
        intent.putExtra("from_im", true);
        mContext.startActivity(intent);
    }

    /**
     * Builds a list dialog whose entries pair a title from a string array with a numeric action
     * code at the same index. The revoke entry is then dropped or kept, and the click handler maps
     * the chosen code back to copy, save, delete or revoke.
     */
    private void showOperDlg(final long msgId, final long fromId, final long toUid) {
        final ImMessageItem messageItem = getItemByMsgId(msgId);
        if (messageItem == null) {
            return;
        }

        String[] titles;
        int[] types = null;
        boolean isPreSale = false;
        boolean canCopy = false;
        boolean canSave = false;
        if (mCurRoomType == 2) {
            // Only room type 2 reads the fake flag; elsewhere isPreSale stays false and cannot
            // remove the revoke entry.
            isPreSale = messageItem.fakeMsg;
            if (messageItem.itemType == TYPE_TEXT_OTHER
                    || messageItem.itemType == TYPE_TEXT_ME) {
                titles = getResources().getStringArray(R.array.im_chat_oper_list1_service);
                // Each codes array must have the same length and order as its string array,
                // because the trimming loops below read types[i] for each titles[i].
                types = new int[]{12, 14, 4, 1};
                canCopy = true;
            } else if (messageItem.itemType == TYPE_VIDEO_OTHER
                    || messageItem.itemType == TYPE_VIDEO_ME) {
                titles = getResources().getStringArray(R.array.im_chat_oper_list3_service);
                types = new int[]{5, 14, 4, 1};
                canSave = true;
            } else {
                titles = getResources().getStringArray(R.array.im_chat_oper_list2_service);
                types = new int[]{14, 4, 1};
            }
        } else {
            if (messageItem.itemType == TYPE_TEXT_OTHER
                    || messageItem.itemType == TYPE_TEXT_ME) {
                titles = getResources().getStringArray(R.array.im_chat_oper_list1);
                types = new int[]{12, 14, 4, 1};
                canCopy = true;
            } else if (messageItem.itemType == TYPE_VIDEO_OTHER
                    || messageItem.itemType == TYPE_VIDEO_ME) {
                titles = getResources().getStringArray(R.array.im_chat_oper_list3);
                types = new int[]{5, 14, 4, 1};
                canSave = true;
            } else {
                // In rooms other than type 2 an answer row reuses the service list, whose codes
                // lack 16, while other non-text, non-video rows get the list with code 16.
                if (messageItem.itemType == TYPE_QA_OTHER) {// 普通群 收到PIN的回复消息隐藏回复
                    titles = getResources().getStringArray(R.array.im_chat_oper_list2_service);
                    types = new int[]{14, 4, 1};
                } else {
                    titles = getResources().getStringArray(R.array.im_chat_oper_list2);
                    types = new int[]{16, 14, 4, 1};
                }
            }
        }

        // The revoke entry is recognised by comparing its text with str_revoke, so each string
        // array must contain exactly that text for revoke to be found and removed.
        String revokeStr = getResources().getString(R.string.str_revoke);
        boolean isRevokeMsg = false;
        for (String s : titles) {
            if (revokeStr.equals(s)) {
                isRevokeMsg = true;
                break;
            }
        }

        String[] tempTitles = null;
        int[] tempTypes = null;
        // A row whose status is not 2 loses the revoke entry whenever present; a row with status 2
        // keeps it only when sent by this user, within two minutes and not a fake pre-sale
        // message.
        if (messageItem.status != 2) {// 发送状态去掉撤回
            if (isRevokeMsg) {// 需要删掉撤回的选项
                // Sized to drop exactly one entry. With revoke at index 1 of four titles, the
                // result keeps indices 0, 2 and 3 with their codes, shifted to 0, 1 and 2.
                tempTitles = new String[titles.length - 1];
                tempTypes = new int[titles.length - 1];

                int index = 0;
                for (int i = 0; i < titles.length; i++) {
                    if (TextUtils.isEmpty(titles[i]) || TextUtils.equals(titles[i], revokeStr)) {
                        continue;
                    }
                    tempTitles[index] = titles[i];
                    tempTypes[index] = types[i];
                    index++;
                }
            }
        } else {// 发送完成后 自己发送的消息 没有在撤回范围
            if (isRevokeMsg) {// 原始有撤回选项
                if (!sendByMe(messageItem) || isRevokeOverTime(messageItem) || isPreSale) {// 不是自己发的，或者超时没有撤回选项，或者是本地假消息
                    tempTitles = new String[titles.length - 1];
                    tempTypes = new int[types.length - 1];

                    int index = 0;
                    for (int i = 0; i < titles.length; i++) {
                        if (TextUtils.isEmpty(titles[i]) || TextUtils.equals(titles[i], revokeStr)) {
                            continue;
                        }
                        tempTitles[index] = titles[i];
                        tempTypes[index] = types[i];
                        index++;
                    }
                }
            }
        }

        // When no trimming happened the original arrays are shown unchanged.
        if (tempTitles == null) {
            tempTitles = titles;
        }

        if (tempTypes == null) {
            tempTypes = types;
        }

        // Passing the codes lets the click listener receive an action code instead of a row
        // position, so trimming cannot shift actions onto the wrong entries.
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(mContext.getString(R.string.base_str_prompt))
                .withTypes(tempTypes)
                .withValues(tempTitles).build();
        // canCopy and canSave are reassigned in the branches above, so they are not effectively
        // final and need final copies to be captured by the listener.
        final boolean finalCanCopy = canCopy;
        final boolean finalCanSave = canSave;
        BTDialogV2.showListDialogV2(mContext, config, new BTDialogV2.OnDlgListItemClickListenerV2() {

            @Override
            public void onListItemClickWithType(int type) {
                // Room type is checked again at click time, since it may have changed while the
                // dialog was open.
                if (mCurRoomType != 2) {
                    return;
                }

                // Only codes 12, 5, 4 and 14 trigger work; which of them applies depends on
                // whether the row allowed copying, saving or neither.
                if (finalCanCopy) {
                    if (12 == type) {
                        copyMsg(msgId);
                    } else if (4 == type) {
                        deleteMsg(msgId);
                    } else if (14 == type) {
                        // A wait dialog is shown before the revoke request, which carries the
                        // message id, the constant 3, the long-clicked serviceId and the target
                        // uid given to showOperDlg.
                        mContext.showWaitDialog();
                        IMEngine.singleton().getImMgr().requestRevokeMsg(msgId, 3, fromId, toUid);
                    }
                } else if (finalCanSave) {
                    if (5 == type) {
                        saveVideo(messageItem);
                    } else if (4 == type) {
                        deleteMsg(msgId);
                    } else if (14 == type) {
                        mContext.showWaitDialog();
                        IMEngine.singleton().getImMgr().requestRevokeMsg(msgId, 3, fromId, toUid);
                    }
                } else {
                    if (4 == type) {
                        deleteMsg(msgId);
                    } else if (14 == type) {
                        mContext.showWaitDialog();
                        IMEngine.singleton().getImMgr().requestRevokeMsg(msgId, 3, fromId, toUid);
                    }
                }
            }
        });
    }

    private boolean isRevokeOverTime(ImMessageItem messageItem) {
        if (messageItem == null) {
            return false;
        }

        // createTime is compared as milliseconds against the current time. A message created 90 s
        // ago gives 90000, not over 120000, so revoke stays; at 121 s it is over. A null item
        // counts as not over time.
        return (System.currentTimeMillis() - messageItem.createTime) > 120_000; // 因为是两分钟
    }

    private void qbb6Jump(ImMessageItem messageItem) {
        if (messageItem == null) {
            return;
        }
        // Nothing happens unless the row carries share data with a non-empty shareQBBData, which
        // is opened through BTUrlHelper.
        if (messageItem.shareData != null && !TextUtils.isEmpty(messageItem.shareData.shareQBBData)) {
            BTUrlHelper helper = new BTUrlHelper(context);
            helper.loadBTUrl(messageItem.shareData.shareQBBData);
        }
    }

    private void deleteMsg(long msgId) {
        // The database row is deleted and the room record updated before the in-memory list
        // changes, so the list then reflects what storage already holds.
        IMEngine.singleton().getImMgr().deleteMsgInDB(msgId, mCurRoomType);
        IMEngine.singleton().getImMgr().updateRecordAfterDelete(mCurRoomType, mContext.getCurUid(), mToUid, mCurRoomId);
        updateAfterDelete(msgId);
    }

    /**
     * Only the first row with this mid is removed. checkTimeTipDelete must run after the removal,
     * because it expects the index of the row that followed the deleted one; a time tip it removes
     * sits just above the message and is reported with it.
     */
    private void updateAfterDelete(long msgId) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }

        // Comparing sizes afterwards counts the removed rows: 1 for the message alone, 2 when
        // checkTimeTipDelete also removed the time tip above it.
        int oldSize = mItems.size();
        int deletePosition = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null) continue;
            if (isMessageType(baseItem)) {// 消息类型
                ImMessageItem messageItem = (ImMessageItem) baseItem;
                if (messageItem.mid == msgId) {
                    mItems.remove(i);
                    deletePosition = i;
                    checkTimeTipDelete(i);
                    // The media file is deleted only after the row has left the list.
                    checkItemFile(messageItem);
                    break;
                }
            }
        }

        if (deletePosition != -1) {
            int removed = oldSize - mItems.size();
            // The range starts at the topmost removed row. With a tip at 4 and the message at 5,
            // both go: removed is 2, so rows 4 to 5 are reported; without the tip, removed is 1
            // and the range starts at 5.
            notifyItemRangeRemoved(deletePosition + 1 - removed, removed);
        }
    }

    /**
     * Only image and video rows have their media file deleted; other types pass through untouched.
     */
    private void checkItemFile(ImMessageItem messageItem) {
        if (messageItem == null) {
            return;
        }

        if (messageItem.itemType == TYPE_VIDEO_OTHER
                || messageItem.itemType == TYPE_VIDEO_ME
                || messageItem.itemType == TYPE_IMG_OTHER
                || messageItem.itemType == TYPE_IMG_ME) {
            deleteItemMediaFile(messageItem);
        }
    }

    private void copyMsg(long msgId) {
        ImMessageItem item = getItemByMsgId(msgId);
        if (item == null) {
            return;
        }

        // Only text rows provide content; any other row passes null to the clipboard, and the
        // copied tip appears only when setText returns true.
        String content = null;
        if (item.itemType == TYPE_TEXT_ME
                || item.itemType == TYPE_TEXT_OTHER) {
            content = item.content;
        }
        boolean copySuccess = ClipboardUtils.setText(mContext, content);
        if (copySuccess) {
            CommonUI.showTipInfo(mContext, R.string.str_article_copy);
        }
    }

    /**
     * 检查时间提示是否需要删除
     *
     * @param position 被删除消息的下标
     */
    private void checkTimeTipDelete(int position) {
        // After the removal, position holds the row that followed the deleted message. If that row
        // and the row above are both time tips, the upper tip has lost its message and is removed;
        // if the next row is a message, the tip above stays and now heads that message.
        if (position >= 0 && position < mItems.size()) {
            BaseItem baseItem = mItems.get(position);
            if (isTipItem(baseItem)) {
                int prevIndex = position - 1;
                if (prevIndex >= 0 && prevIndex < mItems.size()) {
                    BaseItem prevItem = mItems.get(prevIndex);
                    if (isTipItem(prevItem)) {
                        mItems.remove(prevIndex);
                    }
                }
            }
        } else if (position == mItems.size()) {// 删除的是最后一条
            int prevIndex = position - 1;
            if (prevIndex >= 0 && prevIndex < mItems.size()) {
                BaseItem prevItem = mItems.get(prevIndex);
                if (isTipItem(prevItem)) {
                    mItems.remove(prevIndex);
                }
            }
        }
    }

    private boolean isTipItem(BaseItem baseItem) {
        return baseItem != null && baseItem.itemType == TYPE_TIP_TIME;
    }

    /**
     * 删除图片视频文件
     *
     * @param messageItem
     */
    private void deleteItemMediaFile(ImMessageItem messageItem) {
        // Only the first file of the row is deleted; rows with no files, or a null first entry,
        // are left alone.
        if (messageItem == null
                || messageItem.fileItemsList == null
                || messageItem.fileItemsList.isEmpty()) {
            return;
        }

        FileItem item = messageItem.fileItemsList.get(0);
        if (item == null) {
            return;
        }

        // A missing fileData is built from gsonData, as local or remote data according to
        // item.local, and stored back on the item.
        if (item.fileData == null) {
            if (item.local) {
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            } else {
                item.fileData = FileDataUtils.createFileData(item.gsonData);
            }
        }

        // 最后一道屏障仍然为null 则直接返回吧
        if (item.fileData == null) {
            return;
        }

        String filePath = null;
        // Local items delete their source file path; remote ones delete element 1 of the array
        // ImageUrlUtil.getFileUrl returns. A type that does not match leaves the path null.
        if (item.local) {
            if (item.fileData instanceof LocalFileData) {
                filePath = ((LocalFileData) item.fileData).getSrcFilePath();
            }
        } else {
            if (item.fileData instanceof FileData) {
                String[] fileUrl = ImageUrlUtil.getFileUrl((FileData) item.fileData);
                if (fileUrl != null) {
                    filePath = fileUrl[1];
                }
            }
        }
        BTFileUtils.deleteFile(filePath);
    }

    /**
     * 第一条消息id
     *
     * @return
     */
    private long getFirstMsgId() {
        // Matches by instanceof rather than itemType, so the first ImMessageItem of any type
        // counts; 0 when there is none.
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof ImMessageItem) {
                    return ((ImMessageItem) item).mid;
                }
            }
        }

        return 0;
    }

    /**
     * 最后一条消息的id
     *
     * @return
     */
    private long getLastMsgId() {
        // Scans from the end, returning the mid of the last ImMessageItem of any type, or 0 when
        // there is none.
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item instanceof ImMessageItem) {
                    return ((ImMessageItem) item).mid;
                }
            }
        }

        return 0;
    }

    private boolean sendByMe(ImMessageItem item) {
        if (item == null) {
            return false;
        }
        return item.itemType == TYPE_TEXT_ME
                || item.itemType == TYPE_IMG_ME
                || item.itemType == TYPE_VOICE_ME
                || item.itemType == TYPE_VIDEO_ME
                || item.itemType == TYPE_SHARE_ME;
    }

    /**
     * 撤回消息
     *
     * @param msgId
     */
    public void revokeItem(long msgId, String tip) {
        // An empty tip changes nothing. Otherwise the first normal message with this mid has its
        // media file deleted, becomes TYPE_REVOKE_MSG with the tip as content, and is rebound with
        // the tip layout. isNormalMsg excludes TYPE_REVOKE_MSG, so a revoked row is not matched
        // again.
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        int changeIndex = -1;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (isNormalMsg(item)) {
                    ImMessageItem messageItem = (ImMessageItem) item;
                    if (messageItem.mid == msgId) {
                        checkItemFile(messageItem);
                        messageItem.itemType = TYPE_REVOKE_MSG;
                        messageItem.content = tip;
                        changeIndex = i;
                        break;
                    }
                }
            }
        }

        if (changeIndex != -1) {
            notifyItemChanged(changeIndex);
        }
    }

    /**
     * Text, image, voice, video and share rows in both directions plus incoming answers;
     * unidentified, notice, tip, marker and pre-sale rows are excluded.
     */
    private boolean isNormalMsg(BaseItem item) {
        if (item == null) {
            return false;
        }

        return item.itemType == TYPE_IMG_ME
                || item.itemType == TYPE_IMG_OTHER
                || item.itemType == TYPE_VIDEO_ME
                || item.itemType == TYPE_VIDEO_OTHER
                || item.itemType == TYPE_VOICE_ME
                || item.itemType == TYPE_VOICE_OTHER
                || item.itemType == TYPE_SHARE_ME
                || item.itemType == TYPE_SHARE_OTHER
                || item.itemType == TYPE_TEXT_ME
                || item.itemType == TYPE_TEXT_OTHER
                || item.itemType == TYPE_QA_OTHER;
    }

    /**
     * 更新消息进度
     */
    public void updateItemProgress(long msgId, int progress) {
        // Only outgoing rows are searched, and the first with this mid gets the new progress and
        // is redrawn; no match means no notify.
        int changeIndex = -1;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_IMG_ME
                        || item.itemType == TYPE_VIDEO_ME
                        || item.itemType == TYPE_VOICE_ME
                        || item.itemType == TYPE_SHARE_ME
                        || item.itemType == TYPE_TEXT_ME) {
                    ImMessageItem messageItem = (ImMessageItem) item;
                    if (messageItem.mid == msgId) {
                        messageItem.progress = progress;
                        changeIndex = i;
                        break;
                    }
                }
            }
        }
        if (changeIndex != -1) {
            notifyItemChanged(changeIndex);
        }
    }

    /**
     * 更新状态
     *
     * @param serverId
     * @param state
     */
    public void updateItemState(long serverId, int state) {
        // Only outgoing rows with mid equal to serverId are updated, so a serverId of 0 or less
        // matches nothing. Rows with convertType 2 are refreshed from their stored service message
        // first; status is assigned after that update, so the given state is what the row keeps.
        int changeIndex = -1;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }

                if (item.itemType == TYPE_IMG_ME
                        || item.itemType == TYPE_VIDEO_ME
                        || item.itemType == TYPE_VOICE_ME
                        || item.itemType == TYPE_SHARE_ME
                        || item.itemType == TYPE_TEXT_ME) {
                    ImMessageItem messageItem = (ImMessageItem) item;
                    if (serverId > 0) {
                        if(messageItem.mid == serverId) {
                            IMServiceMessageV1 msg = null;
                            if (messageItem.convertType == 2) {
                                msg = IMEngine.singleton().getImMgr().getServiceMsgById(serverId);
                            }
                            if(msg != null) {
                                messageItem.update((IMBaseMsgV1) msg);
                            }
                            messageItem.status = state;
                            changeIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        if (changeIndex != -1) {
            notifyItemChanged(changeIndex);
        }
    }

    private void saveVideo(ImMessageItem messageItem) {
    }

    public void updateAfterAddMedia(@NonNull IMBaseMsgV1 msg, int messageType) {
        // Codes 1, 2, 3, 6 and 7 select outgoing text, image, voice, video and share; any other
        // code falls back to the image type. mItems must be non-null here, as there is no check.
        int viewType = TYPE_IMG_ME;
        switch (messageType) {
            case 1:
                viewType = TYPE_TEXT_ME;
                break;
            case 2:
                viewType = TYPE_IMG_ME;
                break;
            case 3:
                viewType = TYPE_VOICE_ME;
                break;
            case 6:
                viewType = TYPE_VIDEO_ME;
                break;
            case 7:
                viewType = TYPE_SHARE_ME;
                break;
            default:
                viewType = TYPE_IMG_ME;
                break;
        }

        // When timeStatus is 1 a time tip is appended before the message, so video code 6 on a
        // list of size n gives a tip at n and the video at n+1, each insertion notified
        // separately.
        if (msg.getTimeStatus() == 1) {
            ImTimeTipItem tipItem = new ImTimeTipItem(context, TYPE_TIP_TIME, msg.getCreateDate());
            mItems.add(tipItem);
            notifyItemInserted(mItems.size() - 1);
        }

        ImMessageItem item = new ImMessageItem(viewType, msg);
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    public boolean isTop(LinearLayoutManager manager) {
        if (manager == null) {
            return false;
        }
        // True only when the first visible position is 0 and the first row exists and is not the
        // load-more row; a null manager, empty list or scrolled list gives false.
        if (mItems != null && !mItems.isEmpty() && manager.findFirstVisibleItemPosition() == 0) {
            BaseItem first = mItems.get(0);
            // 第一条不是加载更多时才算到顶
            return first != null && first.itemType != TYPE_MORE;
        }
        return false;
    }

    public void addLastestItem(int position) {
        if (mItems == null) {
            return;
        }
        // Valid positions run from 0 to size inclusive, size meaning append; anything else is
        // ignored without a notify.
        if (position >= 0 && position <= mItems.size()) {
            mItems.add(position, new BaseItem(TYPE_LASTEST));
            notifyItemInserted(position);
        }
    }

    /**
     * Keeps the view type it was created with; for TYPE_MORE it would tag the view with a
     * Common.MoreItemHolder holding the progress, loading and text views.
     */
    class MessageHolder extends BaseRecyclerHolder {

        private int viewType;

        public MessageHolder(View itemView, int type) {
            super(itemView);
            viewType = type;
            if (viewType == TYPE_MORE) {
                Common.MoreItemHolder holder = new Common.MoreItemHolder();
                holder.progressBar = itemView.findViewById(R.id.more_item_progress);
                holder.loading = itemView.findViewById(R.id.more_item_loading);
                holder.more = itemView.findViewById(R.id.more_item_tv);
                itemView.setTag(holder);
            }
        }

        public void bind(BaseItem item, int position) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Holders are recycled, so the margin is reset on every bind: only the row at the last
            // position carries the footer gap, and a view that was last before gets 0 again.
            if (position == getItemCount() - 1) {
                lp.setMargins(0, 0, 0, paddingBottom);
            } else {
                lp.setMargins(0, 0, 0, 0);
            }

            BTMovementMethod openMethod = BTMovementMethod.getInstance();

            // Each case casts itemView to the view class of the layout onCreateViewHolder chose,
            // so each of those layouts must have that class as its root or the cast throws.
            switch (item.itemType) {
                case TYPE_LASTEST:
                    break;
                case TYPE_IMG_ME:
                case TYPE_IMG_OTHER: {
                    ImMessageItem messageItem = (ImMessageItem) item;
                    // Birth info is hidden only when both mCurRoomType and mRoomType are 1;
                    // nothing here resets it for other rooms.
                    if (mCurRoomType == 1
                            && mRoomType == 1) {
                        ((IMBaseImageItemView) itemView).setNeedHideBirth(true);
                    }
                    ((IMBaseImageItemView) itemView).setInfo(messageItem);
                    ((IMBaseImageItemView) itemView).setListener(MessageRecyclerAdapter.this);
                    FileItem avatar = null;
                    if (messageItem.userItem != null) {
                        avatar = messageItem.userItem.avatarOldItem;
                    }

                    // The gender default goes into the avatar view first and the real avatar is
                    // then loaded into the same view, so the default shows whenever the user has
                    // no avatar item.
                    Bitmap defaultAvatar = getUserAvatarWithGender(messageItem.userItem);
                    if (avatar != null) {
                        // isSquare is set on the user's own avatar FileItem, so every row sharing
                        // that item sees the change.
                        avatar.isSquare = true;
                    }
                    ((IMBaseImageItemView) itemView).setAvatar(defaultAvatar);
                    BTImageLoader.loadImage(mContext, avatar, ((IMBaseImageItemView) itemView).getAvatar());

                    FileItem thumbFile = null;
                    if (messageItem.fileItemsList != null && !messageItem.fileItemsList.isEmpty()) {
                        thumbFile = messageItem.fileItemsList.get(0);
                        if (thumbFile != null) {
                            // The thumbnail is the row's first file, and its index is forced to 0.
                            thumbFile.index = 0;
                        }
                    }
                    ((IMBaseImageItemView) itemView).setThumb(null);
                    BTImageLoader.loadImage(mContext, thumbFile, ((IMBaseImageItemView) itemView).getThumb());
                }
                break;
                case TYPE_TEXT_ME:
                case TYPE_TEXT_OTHER:
                case TYPE_UNIDENTI: {
                    ImMessageItem messageItem = (ImMessageItem) item;
                    if (mCurRoomType == 1
                            && mRoomType == 1) {
                        ((IMBaseTextItemView) itemView).setNeedHideBirth(true);
                    }
                    ((IMBaseTextItemView) itemView).setInfo(messageItem);
                    openMethod.addOnBTMovementListener(MessageRecyclerAdapter.this);
                    // The fixed unidentified text is set after setInfo so it replaces whatever
                    // content setInfo put in.
                    if (item.itemType == TYPE_UNIDENTI) {
                        ((IMBaseTextItemView) itemView).setContent(getResources().getString(R.string.str_im_unident_message_content));
                    }
                    ((IMBaseTextItemView) itemView).setListener(MessageRecyclerAdapter.this);

                    FileItem avatar = null;
                    if (messageItem.userItem != null) {
                        avatar = messageItem.userItem.avatarOldItem;
                    }

                    if (avatar != null) {
                        avatar.isSquare = true;
                    }
                    // 未识别消息不使用性别默认头像
                    Bitmap defaultAvatar = null;
                    if (item.itemType != TYPE_UNIDENTI) {
                        defaultAvatar = getUserAvatarWithGender(messageItem.userItem);
                    }
                    ((IMBaseTextItemView) itemView).setAvatar(defaultAvatar);

                    // Text rows pass the item view itself as the load target, unlike image and
                    // video rows, which pass their avatar child view.
                    BTImageLoader.loadImage(mContext, avatar, (IMBaseTextItemView) itemView);
                }
                break;
                case TYPE_QA_OTHER: {
                    ImMessageItem messageItem = (ImMessageItem) item;
                    if (mCurRoomType == 1
                            && mRoomType == 1) {
                        ((ImAnswerItemView) itemView).setNeedHideBirth(true);
                    }
                    // Answer rows get the movement method through setInfo as well as registering
                    // this adapter as its listener.
                    openMethod.addOnBTMovementListener(MessageRecyclerAdapter.this);
                    ((ImAnswerItemView) itemView).setInfo(messageItem, openMethod);
                    ((ImAnswerItemView) itemView).setListener(MessageRecyclerAdapter.this);

                    FileItem avatar = null;
                    if (messageItem.userItem != null) {
                        avatar = messageItem.userItem.avatarOldItem;
                    }

                    if (avatar != null) {
                        avatar.isSquare = true;
                    }

                    Bitmap defaultAvatar = getUserAvatarWithGender(messageItem.userItem);
                    ((ImAnswerItemView) itemView).setAvatar(defaultAvatar);
                    // The avatar goes to the answer view itself, as for text rows.
                    BTImageLoader.loadImage(mContext, avatar, (ImAnswerItemView) itemView);
                }
                break;
                case TYPE_VIDEO_ME:
                case TYPE_VIDEO_OTHER: {
                    ImMessageItem messageItem = (ImMessageItem) item;
                    if (mCurRoomType == 1
                            && mRoomType == 1) {
                        ((IMBaseVideoItemView) itemView).setNeedHideBirth(true);
                    }
                    ((IMBaseVideoItemView) itemView).setInfo(messageItem);
                    ((IMBaseVideoItemView) itemView).setListener(MessageRecyclerAdapter.this);
                    FileItem avatar = null;
                    if (messageItem.userItem != null) {
                        avatar = messageItem.userItem.avatarOldItem;
                    }

                    Bitmap defaultAvatar = getUserAvatarWithGender(messageItem.userItem);
                    if (avatar != null) {
                        avatar.isSquare = true;
                    }
                    ((IMBaseVideoItemView) itemView).setAvatar(defaultAvatar);
                    BTImageLoader.loadImage(mContext, avatar, ((IMBaseVideoItemView) itemView).getAvatar());

                    FileItem thumbFile = null;
                    if (messageItem.fileItemsList != null && !messageItem.fileItemsList.isEmpty()) {
                        thumbFile = messageItem.fileItemsList.get(0);
                        if (thumbFile != null) {
                            thumbFile.index = 0;
                        }
                    }
                    ((IMBaseVideoItemView) itemView).setThumb(null);
                    // Video rows share the image rows' steps: gender default, real avatar, then
                    // the first file as a thumbnail after clearing the old one.
                    BTImageLoader.loadImage(mContext, thumbFile, ((IMBaseVideoItemView) itemView).getThumb());
                }
                break;
                case TYPE_TIP_TIME: {
                    // Time tip rows must be ImTimeTipItem, as built by updateAfterAddMedia; other
                    // notice rows below are cast to ImMessageItem.
                    ImTimeTipItem timeItem = (ImTimeTipItem) item;
                    ((IMTipItemView) itemView).setInfo(timeItem);
                }
                break;
                case TYPE_SHARE_ME:
                case TYPE_SHARE_OTHER:
                    break;
                case TYPE_MORE:
                    break;
                case TYPE_UPDATE_ROOM_NAME:
                case TYPE_JOIN_ROOM:
                case TYPE_KICK_OUT_ROOM:
                case TYPE_NOT_CONTACT:
                case TYPE_LIMIT_ACESS:
                case TYPE_TRANSFER_HOST:
                case TYPE_REVOKE_MSG:
                case TYPE_YOU_PIN_TIP: {
                    // All these notice types share the tip view and show the row's own content
                    // through setInfo.
                    ImMessageItem messageItem = (ImMessageItem) item;
                    ((IMTipItemView) itemView).setInfo(messageItem);
                }
                break;
                case TYPE_POST_PROC_TIP: {
                    ImMessageItem messageItem = (ImMessageItem) item;
                    ((IMTipItemView) itemView).setInfo(messageItem);
                    ((IMTipItemView) itemView).setContent(getResources().getString(R.string.str_im_unident_message_content));
                }
                break;
            }

        }
    }
}
