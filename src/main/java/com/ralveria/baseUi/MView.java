/*
 * Plain View subclass with just the XML constructor, so it is inflated from layouts.
 */
package com.ralveria.baseUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MView extends View {

    public MView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
