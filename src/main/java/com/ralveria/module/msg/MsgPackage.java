/*
 * Base message carrying the event that MsgUtils uses to pick listeners.
 */
package com.ralveria.module.msg;

public class MsgPackage {

    private final MsgEvent mEvent;

    public MsgPackage(MsgEvent event) {
        mEvent = event;
    }

    public MsgEvent getEvent() {
        return mEvent;
    }
}
