package com.dw.edu.maths.eduim.view;

/**
 * What a chat row reports to the list: taps and long presses on the avatar and the content, a
 * resend of a failed message and sending a card's link.
 */
public interface OnMessageOpListener {
    void onAvatarClick(long uid);

    void onAvatarLongClick(long uid);

    void onResend(int localId, boolean isPreSale);

    /** type: the message type (2 image, 6 video, 7 share). */
    void onContentClick(int type, long mid, String msgId, boolean isPreSale);

    void onContentLongClick(long msgId, long serviceId);

    void onSendLink();
}
