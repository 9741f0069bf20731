/*
 * Keeps a static map from each event to its listener list. raiseMsg calls the listeners in bind
 * order, on the caller's thread, and stops at the first one that returns true.
 */
package com.ralveria.module.msg;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each raised message to the listeners bound to its event, in order, until one returns true.
 */
public class MsgUtils {

    /**
     * Copy-on-write lists let listeners bind or unbind during raiseMsg; the running loop keeps
     * walking the list as it was when the loop began.
     */
    private static final Map<MsgEvent, List<IMsgListener>> mListeners = new ConcurrentHashMap<>();

    public static void bindListener(MsgEvent event, IMsgListener listener) {
        // Binding the same listener twice adds it twice, so it is called twice for each message.
        mListeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void unbindListener(MsgEvent event, IMsgListener listener) {
        List<IMsgListener> listeners = mListeners.get(event);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static void raiseMsg(MsgPackage msg) {
        List<IMsgListener> listeners = mListeners.get(msg.getEvent());
        if (listeners != null) {
            for (IMsgListener listener : listeners) {
                if (listener.onRaised(msg)) {
                    return;
                }
            }
        }
    }
}
