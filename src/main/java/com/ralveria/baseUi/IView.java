/*
 * Lets other code, such as InterfaceDefine's click listener, refer to any focusable, key-handling
 * view by one type.
 */
package com.ralveria.baseUi;

import android.view.KeyEvent;

/**
 * A view that holds the screens' own focus and gets keys only through their dispatch.
 */
public interface IView {
    void setMFocus(boolean focus);

    boolean dispatchKeyEvent(KeyEvent event);
}
