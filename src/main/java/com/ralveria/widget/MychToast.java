/*
 * Shows a toast near the top-right corner, offset 45 px from each edge. Durations over 2000 ms map
 * to LENGTH_LONG; anything else, for example exactly 2000, maps to LENGTH_SHORT.
 */
package com.ralveria.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MychToast {

    public static void showTextOnRightTop(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 45, 45);
        toast.show();
    }
}
