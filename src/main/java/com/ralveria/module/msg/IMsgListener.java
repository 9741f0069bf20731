/*
 * Contract for the listeners that MsgUtils calls, in order, for a raised event.
 */
package com.ralveria.module.msg;

public interface IMsgListener {
    /** Returns true when the message is handled and no later listener should get it. */
    boolean onRaised(MsgPackage msg);
}
