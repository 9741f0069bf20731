package com.ralveria.module.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package.
 */
public class R {

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutRes(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getIdRes(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getStringRes(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getBitmapRes(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getMenuRes(Context context, String name) {
        return get(context, name, "menu");
    }
}
