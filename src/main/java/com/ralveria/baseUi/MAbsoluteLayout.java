/*
 * AbsoluteLayout subclass that only forwards the three standard constructors, so it can be built
 * in code or inflated from XML, with or without a default style attribute.
 */
package com.ralveria.baseUi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

public class MAbsoluteLayout extends AbsoluteLayout {

    public MAbsoluteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MAbsoluteLayout(Context context) {
        super(context);
    }
}
