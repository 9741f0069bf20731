/*
 * Translates the event's code before the screens switch on it; codes other than A and B pass
 * through unchanged, so remotes and gamepads share the same cases.
 */
package com.ralveria.module.baseFunction;

import android.view.KeyEvent;

/**
 * Maps gamepad buttons to the keys the screens switch on: A acts as DPAD_CENTER, B as BACK.
 */
public class KeyCode {

    public static int getKeyCode(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A:
                return KeyEvent.KEYCODE_DPAD_CENTER;
            case KeyEvent.KEYCODE_BUTTON_B:
                return KeyEvent.KEYCODE_BACK;
            default:
                return event.getKeyCode();
        }
    }
}
