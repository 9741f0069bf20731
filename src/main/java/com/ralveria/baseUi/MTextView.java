/*
 * TextView subclass that adds only setMLayoutParams, which hands the given params straight to
 * setLayoutParams.
 */
package com.ralveria.baseUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTextView(Context context) {
        super(context);
    }

    public void setMLayoutParams(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
    }
}
