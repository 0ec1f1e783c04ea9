/*
 * Editable counterpart of MonitorTextView: each setter runs the given text or hint through
 * SmileyParser.getInstance().addSmileySpans with false and a pixel size, then hands the result to
 * setText or setHint. The sizes come from dimension resources: the normal reply width for
 * setBTText and setBTHint, the reply width for the Small pair, and the message width for the
 * Smaller pair. There is no overload taking an explicit size.
 */
package com.dw.edu.maths.emoji;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.widget.emoji.SmileyParser;

public class MonitorEditText extends AppCompatEditText {
    public MonitorEditText(Context context) {
        super(context);
    }

    public MonitorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * setText replaces the whole current content, including anything typed, with the span-bearing
     * result.
     */
    public void setBTText(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                text,
                false, getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width_normal)));
    }

    /**
     * Same as setBTText, with community_smile_reply_width as the size.
     */
    public void setBTTextSmall(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                text,
                false, getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width)));
    }

    /**
     * Uses community_smile_msg_width, matching setBTHintSmaller.
     */
    public void setBTTextSmaller(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                text,
                false, getResources().getDimensionPixelOffset(R.dimen.community_smile_msg_width)));
    }

    /**
     * The hint shows only while the field is empty and gets the same spans as text set with
     * setBTText.
     */
    public void setBTHint(CharSequence hint) {
        setHint(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                hint,
                false, getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width_normal)));
    }

    public void setBTHintSmall(CharSequence hint) {
        setHint(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                hint,
                false, getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width)));
    }

    /**
     * Uses community_smile_msg_width, matching setBTTextSmaller.
     */
    public void setBTHintSmaller(CharSequence hint) {
        setHint(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                hint,
                false, getResources().getDimensionPixelOffset(R.dimen.community_smile_msg_width)));
    }

}
