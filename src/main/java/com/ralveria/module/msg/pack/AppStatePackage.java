/*
 * Message telling listeners which lifecycle step an activity has reached, with the activity itself
 * in public final fields.
 */
package com.ralveria.module.msg.pack;

import android.app.Activity;

import com.ralveria.module.msg.MsgEvent;
import com.ralveria.module.msg.MsgPackage;

public class AppStatePackage extends MsgPackage {

    public enum AppStateID {
        CREATE, START, RESUME, PAUSE, STOP, RESTART, DESTROY
    }

    public final Activity mActivity;
    public final AppStateID mState;

    public AppStatePackage(MsgEvent event, Activity activity, AppStateID state) {
        super(event);
        mActivity = activity;
        mState = state;
    }
}
