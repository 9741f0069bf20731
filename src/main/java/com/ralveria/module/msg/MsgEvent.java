/*
 * Keys under which MsgUtils groups its listeners.
 */
package com.ralveria.module.msg;

public enum MsgEvent {
    APP_STATE,
    NETWORK_STATE_CHANGED
}
