package com.dw.edu.maths.eduim.adapter;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;

import java.util.Date;

/**
 * The sender shown beside a chat message: id, name, the baby's birthday (rooms that show it) and
 * the avatar file to load.
 */
public class ImUserItem {
    public long uid;
    public String nickName;
    public Date babyBirth;
    public FileItem avatarItem;
    public FileItem avatarOldItem;

    public ImUserItem(long uid) {
        this.uid = uid;
    }
}
