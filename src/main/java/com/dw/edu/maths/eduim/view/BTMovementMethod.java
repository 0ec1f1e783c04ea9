package com.dw.edu.maths.eduim.view;

import android.text.method.LinkMovementMethod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The movement method of chat texts: a tap on a link (the BTClickableSpan that IMUtils puts in
 * place of each link) goes to the listeners with the link, its kind and, for an app link
 * (qbb6url://), the app url.
 */
public class BTMovementMethod extends LinkMovementMethod {

    public enum LinkType {
        WEB,
        EMAIL,
        PHONE,
        IP
    }

    public interface OnBTMovementListener {
        void onLinkClicked(String url, LinkType linkType, String btUrl);
    }

    private static BTMovementMethod sInstance;

    private final List<WeakReference<OnBTMovementListener>> mListeners = new ArrayList<>();

    public static BTMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new BTMovementMethod();
        }
        return sInstance;
    }

    /** Added once; held weakly, so a closed screen's list drops out by itself. */
    public void addOnBTMovementListener(OnBTMovementListener listener) {
        if (listener == null) {
            return;
        }
        for (Iterator<WeakReference<OnBTMovementListener>> it = mListeners.iterator(); it.hasNext(); ) {
            OnBTMovementListener l = it.next().get();
            if (l == null) {
                it.remove();
            } else if (l == listener) {
                return;
            }
        }
        mListeners.add(new WeakReference<>(listener));
    }

    /** Hands a tapped link to the listeners. */
    public void notifyLinkClicked(String url, LinkType linkType, String btUrl) {
        for (WeakReference<OnBTMovementListener> ref : new ArrayList<>(mListeners)) {
            OnBTMovementListener l = ref.get();
            if (l != null) {
                l.onLinkClicked(url, linkType, btUrl);
            }
        }
    }
}
