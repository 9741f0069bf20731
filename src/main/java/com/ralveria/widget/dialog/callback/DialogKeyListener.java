/*
 * Button and Back callbacks for DialogHelper's dialogs.
 */
package com.ralveria.widget.dialog.callback;

public interface DialogKeyListener {
    void operation();

    void cancle();

    void backDismiss();
}
