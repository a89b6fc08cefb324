/*
 * Shows text with widened letter gaps. Every setText call is kept as originalText, and
 * applySpacing rebuilds the shown text from it, so setSpacing and setText may come in either
 * order. getText returns the spaced version, not the text that was passed in.
 */
package com.meltera.enterprisetwo.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

/**
 * TextView with extra space between letters: setSpacing(n) puts a no-break space scaled to
 * (n + 1) / 10 of its width between every two characters of the text.
 */
public class ShangshabanChangeTextSpaceView extends AppCompatTextView {
    private float spacing;
    private CharSequence originalText;

    public ShangshabanChangeTextSpaceView(Context context) {
        super(context);
    }

    public ShangshabanChangeTextSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShangshabanChangeTextSpaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The parent constructor can call this before any setSpacing; spacing is still 0 then, so
        // the text passes through unchanged.
        originalText = text;
        applySpacing();
    }

    private void applySpacing() {
        CharSequence text = originalText == null ? "" : originalText;
        // A text of zero or one character has no gap to widen.
        if (spacing <= 0 || text.length() < 2) {
            super.setText(text, BufferType.NORMAL);
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Only the characters are copied, so styling spans of the text that was passed in are
            // not carried over.
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append('\u00A0');
            }
        }
        SpannableString spaced = new SpannableString(builder);
        // The odd indices are exactly the inserted spaces: "ab" becomes a, space, b, so index 1 is
        // scaled. Spacing 4 gives a width scale of 0.5.
        for (int i = 1; i < spaced.length(); i += 2) {
            spaced.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spaced, BufferType.SPANNABLE);
    }
}
