/*
 * Two static helpers: the pixel width of a text at a given text size, and a string from the app's
 * manifest meta-data.
 */
package com.ralveria.module.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;

public class UtilHelper {

    public static int getStringWidth(String text, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // measureText returns a float; rounding up turns, for example, 101.2 into 102, so the text
        // never gets less room than it needs.
        return (int) Math.ceil(paint.measureText(text));
    }

    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
