/*
 * Stand-in for the in-house push library's PushType: which push service delivered a message.
 * The app only passes it on (HWActivity -> /providers/main pushClick, which records it as the
 * notification channel).
 */
package com.dw.push;

public enum PushType {
    HUAWEI
}
