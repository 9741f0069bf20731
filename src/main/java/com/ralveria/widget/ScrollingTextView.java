/*
 * A TextView marquee runs only while the view is selected or focused, so setMFocus drives it
 * through the selected state instead of Android focus.
 */
package com.ralveria.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralveria.baseUi.MTextView;

/**
 * A marquee line that scrolls once setMFocus(true) is called.
 */
public class ScrollingTextView extends MTextView {

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
    }

    public void setMFocus(boolean focus) {
        setSelected(focus);
    }
}
