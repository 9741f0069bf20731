/*
 * Receives the index and data object of a taken list choice from DialogHelper.
 */
package com.ralveria.widget.dialog.callback;

public interface DialogItemClickListener {
    void onItemClickListener(int index, Object obj);
}
