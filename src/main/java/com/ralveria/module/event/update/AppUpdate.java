/*
 * Takes an offered version, copies its APK from the given URL into the app's cache directory, then
 * starts an ACTION_VIEW activity for that file with the package-archive MIME type. The copy is
 * streamed in 8 KB blocks. Any failure while opening or copying is logged and ends the call
 * without starting anything.
 */
package com.ralveria.module.event.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralveria.module.event.update.ott.OttInfo;
import com.ralveria.module.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the APK of a newer version and hands it to the system installer.
 */
public class AppUpdate {

    private static final String TAG = "AppUpdate";

    private final Context mContext;

    public AppUpdate(Context context) {
        mContext = context;
    }

    /** Runs on a background thread; null means there is no newer version. */
    public void startAutoCheck(OttInfo info) {
        if (info == null) {
            return;
        }
        // The file name carries the version name, so a second offer of the same version overwrites
        // the earlier download.
        File apk = new File(mContext.getCacheDir(), "update-" + info.getVersionName() + ".apk");
        try (InputStream in = new URL(info.getApkPath()).openStream();
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "download failed " + e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed because mContext is not required to be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
