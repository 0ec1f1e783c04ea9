/*
 * Routes Android Message objects to listeners grouped under string tags, calling each listener
 * synchronously on the sending thread. Removal by listener alone scans every tag. On the main
 * thread that scan runs at once; otherwise it is posted to the Handler given to the constructor
 * and runs later on that handler's thread.
 */
package com.dw.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class BTMessageLooper {

  /**
   * Used only to post deferred removals; when it is null, removals requested off the main thread
   * never happen.
   */
  private Handler mHandler;

  public BTMessageLooper(Handler handler) {
    mHandler = handler;
  }

  private Map<String, Vector<OnMessageListener>> mMessageReceiver =
      new ConcurrentHashMap<String, Vector<OnMessageListener>>();

  /**
   * Null tags or listeners are ignored. The same listener added twice under one tag is stored
   * twice and then receives every message twice.
   */
  public void registerReceiver(String tag, OnMessageListener listener) {
    if (tag == null || listener == null) {
      return;
    }

    Vector<OnMessageListener> receivers = mMessageReceiver.get(tag);
    if (receivers == null) {
      receivers = new Vector<OnMessageListener>();
      receivers.add(listener);
      mMessageReceiver.put(tag, receivers);
    } else {
      receivers.add(listener);
    }

  }

  /**
   * Removes one occurrence and leaves the tag's Vector in the map even when it becomes empty. The
   * tag must not be null, because ConcurrentHashMap.get rejects null keys.
   */
  public void unregisterReceiver(String tag, OnMessageListener listener) {
    Vector<OnMessageListener> receivers = mMessageReceiver.get(tag);
    if (receivers != null) {
      receivers.remove(listener);
    }
  }

  public void unregisterReceiver(OnMessageListener l) {
    try {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        Vector<OnMessageListener> receivers = null;
        String removeKey = null;
        // The scan stops at the first tag whose Vector held the listener. A listener registered
        // under several tags therefore loses only one registration per call.
        for (Map.Entry<String, Vector<OnMessageListener>> en : mMessageReceiver.entrySet()) {
          if (en == null) {
            continue;
          }
          String key = en.getKey();
          receivers = mMessageReceiver.get(key);
          if (receivers != null) {
            if (receivers.remove(l)) {
              if (receivers.isEmpty()) {
                removeKey = key;
              }
              break;
            }
          }
        }

        if (!TextUtils.isEmpty(removeKey)) {
          mMessageReceiver.remove(removeKey);
        }
      } else {
        postRemove(l);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean sendMessage(String tag, Message msg) {
    Vector<OnMessageListener> receivers = mMessageReceiver.get(tag);
    if (receivers != null) {
      // Dispatch works on a copy, so listeners may register or unregister inside onMessage without
      // disturbing this loop. The result is true whether or not any listener was found.
      receivers = new Vector<OnMessageListener>(receivers);
      for (int i = 0; i < receivers.size(); i++) {
        OnMessageListener l = receivers.get(i);
        if (l != null) {
          l.onMessage(msg);
        }
      }
    }
    return true;
  }

  public interface OnMessageListener {
    void onMessage(Message msg);
  }

  /**
   * Repeats the main-thread scan inside a Runnable posted to mHandler; exceptions there are
   * printed and swallowed.
   */
  private void postRemove(final OnMessageListener l) {
    if (mHandler != null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          try {

            Vector<OnMessageListener> receivers = null;
            String removeKey = null;
            for (Map.Entry<String, Vector<OnMessageListener>> en : mMessageReceiver.entrySet()) {
              if (en == null) {
                continue;
              }
              String key = en.getKey();
              receivers = mMessageReceiver.get(key);
              if (receivers != null) {
                if (receivers.remove(l)) {
                  if (receivers.isEmpty()) {
                    removeKey = key;
                  }
                  break;
                }
              }
            }

            if (!TextUtils.isEmpty(removeKey)) {
              mMessageReceiver.remove(removeKey);
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

}
