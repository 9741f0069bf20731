/*
 * The first call to setUserSceneTag installs this object as the process-wide default handler and
 * keeps the handler that was there before. On a crash it prints the last tag to stderr and then
 * passes the crash on to that earlier handler.
 */
package com.ralveria.module.baseFunction;

import android.content.Context;

/**
 * Keeps the tag of the screen in use so that a crash report can tell where it happened.
 */
public class CrashHelper implements Thread.UncaughtExceptionHandler {

    private int mSceneTag;
    private Thread.UncaughtExceptionHandler mDefault;

    public void setUserSceneTag(Context context, int tag) {
        // The tag is read at crash time, so the report shows the latest screen set.
        mSceneTag = tag;
        if (mDefault == null) {
            mDefault = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        System.err.println("crash in scene " + mSceneTag);
        // Passing the crash on keeps the earlier handler's behaviour after the tag has been
        // printed.
        if (mDefault != null) {
            mDefault.uncaughtException(t, e);
        }
    }
}
