/*
 * Replaces the URL spans of a chat TextView with spans whose taps go to the BTMovementMethod
 * singleton, along with the link's kind and, for a link in the app's own scheme, that url as
 * btUrl. operLink opens a link in the system app for its kind. linkType decides the kind by scheme
 * first, then by the RegexUtils patterns in a fixed order.
 */
package com.dw.edu.maths.eduim.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.utils.RegexUtils;
import com.dw.edu.maths.eduim.view.BTMovementMethod;

/**
 * Link handling of chat texts.
 */
public class IMUtils {
    /**
     * Only links starting with this are passed on as btUrl; the others get null.
     */
    private static final String APP_SCHEME = "qbb6url://";

    private IMUtils() {
    }

    /**
     * Opens a tapped link: a web page in the browser, an e-mail address in the mail app, a phone
     * number in the dialer.
     */
    public static void operLink(Context context, String url, BTMovementMethod.LinkType linkType) {
        // A null context or url does nothing.
        if (context == null || url == null) {
            return;
        }
        Intent intent;
        if (linkType == BTMovementMethod.LinkType.EMAIL) {
            // mailto: is added only when missing, so a bare address still opens the mail app; tel:
            // below works the same way.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url.startsWith("mailto:") ? url : "mailto:" + url));
        } else if (linkType == BTMovementMethod.LinkType.PHONE) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.startsWith("tel:") ? url : "tel:" + url));
        } else {
            String web = url.contains("://") ? url : "http://" + url;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a BTClickableSpan in place of each link span of the text, so a tap goes to
     * BTMovementMethod's listeners.
     */
    public static void replaceWithBTClickableSpan(TextView textView) {
        // A text with no spans is left alone.
        if (textView == null || !(textView.getText() instanceof Spanned)) {
            return;
        }
        // A Spanned that is not Spannable is copied so its spans can be changed, and the copy is
        // set back on the view at the end.
        Spannable text = textView.getText() instanceof Spannable ? (Spannable) textView.getText()
                : new SpannableString(textView.getText());
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            // Start, end and flags are read before the removal, because they are lost once the
            // span is removed; the new span takes the same range and flags.
            text.removeSpan(span);
            text.setSpan(new BTClickableSpan(span.getURL()), start, end, flags);
        }
        // Only a copy needs setting; a Spannable text was changed in place.
        if (text != textView.getText()) {
            textView.setText(text);
        }
    }

    /** The kind of a link: by its scheme, else by the text's pattern. */
    static BTMovementMethod.LinkType linkType(String url) {
        // The order counts: a string matching both the e-mail and phone patterns is an e-mail, and
        // IP is tried before the WEB default.
        if (url.startsWith("mailto:") || RegexUtils.EMAIL_ADDRESS.matcher(url).matches()) {
            return BTMovementMethod.LinkType.EMAIL;
        }
        if (url.startsWith("tel:") || RegexUtils.PHONE.matcher(url).matches()) {
            return BTMovementMethod.LinkType.PHONE;
        }
        if (RegexUtils.IP_ADDRESS.matcher(url).matches()) {
            return BTMovementMethod.LinkType.IP;
        }
        return BTMovementMethod.LinkType.WEB;
    }

    private static class BTClickableSpan extends ClickableSpan {
        private final String mUrl;

        BTClickableSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // Every tap passes the url and its kind; btUrl is set only for the app scheme.
            String btUrl = mUrl.startsWith(APP_SCHEME) ? mUrl : null;
            BTMovementMethod.getInstance().notifyLinkClicked(mUrl, linkType(mUrl), btUrl);
        }
    }
}
