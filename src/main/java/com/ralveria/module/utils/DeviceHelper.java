/*
 * Lazily created singleton over the application context. It reports the app's version name, plus
 * the device name and Android release name from Build.
 */
package com.ralveria.module.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceHelper {

    private static DeviceHelper mInstance;

    private final Context mContext;

    private DeviceHelper(Context context) {
        // Holding the application context rather than the one passed in keeps the singleton from
        // holding on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized DeviceHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceHelper(context);
        }
        return mInstance;
    }

    public String getAppVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getProductdevice() {
        return Build.DEVICE;
    }

    public String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }
}
