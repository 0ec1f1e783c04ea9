/*
 * A text view whose setters run the given text or hint through the shared SmileyParser singleton's
 * addSmileySpans and pass the returned CharSequence to setText or setHint. The variants differ
 * only in the size given as the last argument: three setters per kind read it from a dimension
 * resource, and one overload takes it from the caller. The third argument is false in every call.
 * getDimensionPixelOffset turns the resource into whole pixels by truncating.
 */
package com.dw.edu.maths.baselibrary.widget.emoji;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dw.edu.maths.R;

public class MonitorTextView extends AppCompatTextView {

    public MonitorTextView(Context context) {
        super(context);
    }

    public MonitorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses community_smile_msg_width, the same dimension as setBTHintSmaller, so text and hint set
     * through the two Smaller variants get the same size.
     */
    public void setBTTextSmaller(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                text,
                false,  getResources().getDimensionPixelOffset(R.dimen.community_smile_msg_width)));
    }

    /**
     * Shares community_smile_reply_width_normal with setBTHint.
     */
    public void setBTText(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                text,
                false, getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width_normal)));
    }

    /**
     * Skips the resource lookup and passes size straight through, so it should be in pixels like
     * the values the other setters read.
     */
    public void setBTText(CharSequence text, int size) {
        setText(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                text,
                false, size));
    }

    /**
     * Uses community_smile_reply_width, paired with setBTHintSmall.
     */
    public void setBTTextSmall(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                text,
                false,  getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width)));
    }

    /**
     * The hint gets the same span treatment as text and shows only while the view has no text.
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

    public void setBTHintSmaller(CharSequence hint) {
        setHint(SmileyParser.getInstance().addSmileySpans(
                getContext(),
                hint,
                false, getResources().getDimensionPixelOffset(R.dimen.community_smile_msg_width)));
    }
}
