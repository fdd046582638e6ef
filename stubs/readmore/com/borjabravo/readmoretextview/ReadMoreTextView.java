// Stand-in for the unserved ReadMoreTextView library: only the members the app calls. Text longer
// than TRIM_LENGTH is cut and followed by the collapsed label; a click shows it whole, followed by
// the expanded label, and a second click collapses it again.
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {
    private static final int TRIM_LENGTH = 240;

    private CharSequence fullText;
    private CharSequence trimCollapsedText;
    private CharSequence trimExpandedText;
    private boolean expanded;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A click anywhere on the view toggles here, unlike the library, which toggles only
        // through a clickable span on the trailing label.
        setOnClickListener(v -> {
            expanded = !expanded;
            super.setText(displayedText(), BufferType.NORMAL);
        });
    }

    public void setTrimCollapsedText(CharSequence trimCollapsedText) {
        this.trimCollapsedText = trimCollapsedText;
    }

    public void setTrimExpandedText(CharSequence trimExpandedText) {
        this.trimExpandedText = trimExpandedText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        super.setText(displayedText(), type);
    }

    private CharSequence displayedText() {
        if (fullText == null || fullText.length() <= TRIM_LENGTH) return fullText;
        if (expanded) return fullText + " " + (trimExpandedText == null ? "" : trimExpandedText);
        return fullText.subSequence(0, TRIM_LENGTH) + "... " + (trimCollapsedText == null ? "" : trimCollapsedText);
    }
}
