/*
 * Keeps the last activity given to putActivity and four shared helpers in static fields, so any
 * code can reach them through the getters. The helpers are built together, once, on the first
 * putActivity, from that activity's application context. Until that first call, every getter
 * returns null.
 */
package com.ralveria.module.baseFunction;

import android.app.Activity;
import android.content.Context;

import com.ralveria.widget.dialog.DialogHelper;

/**
 * Holds the current activity and the helpers every screen shares; the first putActivity creates
 * the helpers with the application context.
 */
public class StaticFunction {

    private static Activity          mActivity;
    private static DialogHelper      mDialogHelper;
    private static NetworkManager    mNetworkManager;
    private static CrashHelper       mCrashHelper;
    private static PreferenceManager mPreferenceManager;

    public static void putActivity(Activity activity) {
        mActivity = activity;
        // mDialogHelper doubles as the created-once flag. All four helpers are built together in
        // this block, so later activities reuse the same instances.
        if (mDialogHelper == null) {
            Context context = activity.getApplicationContext();
            mDialogHelper = new DialogHelper();
            mNetworkManager = new NetworkManager(context);
            mCrashHelper = new CrashHelper();
            mPreferenceManager = new PreferenceManager(context);
        }
    }

    public static DialogHelper getDialogHelper() {
        return mDialogHelper;
    }

    public static NetworkManager getNetworkManager() {
        return mNetworkManager;
    }

    public static CrashHelper getCrashHelper() {
        return mCrashHelper;
    }

    public static PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }
}
