/*
 * Keeps the selected state and the background image in step through setMFocus. Both image setters
 * call setMFocus again, so a new image shows at once. Keys are handled in dispatchKeyEvent itself,
 * not through click handling, and only key-down of the two confirm keys is consumed.
 */
package com.ralveria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveria.baseUi.IView;
import com.ralveria.module.baseFunction.InterfaceDefine;
import com.ralveria.module.baseFunction.KeyCode;

/**
 * Image button that shows its normal or selected image and clicks on Enter or Center; it takes no
 * Android focus, so keys reach it only through the screen's own dispatch.
 */
public class CustomButton extends TextView implements IView {

    private int[] mImages;
    private int   mImageFocused;
    private InterfaceDefine.IClickListener mListener;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setFocusable(false);
    }

    public void setImageSource(int[] images) {
        mImages = images;
        setMFocus(isSelected());
    }

    public void setImageFocused(int res) {
        mImageFocused = res;
        setMFocus(isSelected());
    }

    public void setButtonText(String text) {
        setText(text);
    }

    public void setButtonTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setButtonClickListener(InterfaceDefine.IClickListener listener) {
        mListener = listener;
    }

    public void setMLayoutParams(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
    }

    @Override
    public void setMFocus(boolean focus) {
        setSelected(focus);
        if (mImages != null) {
            // Index 0 is the normal image. When selected, a nonzero mImageFocused wins; otherwise
            // index 2 is used, so a button with images that gets selected needs an array of at
            // least three entries.
            setBackgroundResource(!focus ? mImages[0] : mImageFocused != 0 ? mImageFocused : mImages[2]);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = KeyCode.getKeyCode(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            if (mListener != null) {
                mListener.onViewClick(this);
            }
            // Key-down of a confirm key is always consumed, even with no listener set; its key-up
            // and every other key return false and pass on.
            return true;
        }
        return false;
    }
}
