/*
 * Counts messages sent and delivered per kind in two concurrent maps; every other argument is
 * ignored.
 */
package com.talkray.arcvoice.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the chat messages sent and delivered, per kind ("Text", "Audio", ...).
 */
public enum Analytics {
    INSTANCE;

    public final Map<String, Integer> sent = new ConcurrentHashMap<>();
    public final Map<String, Integer> delivered = new ConcurrentHashMap<>();

    public void logMessageSent(String kind, boolean isSuperChat, int recipientCount, String montage) {
        // merge is atomic per key: the first "Text" stores 1, the next makes it 2.
        sent.merge(kind, 1, Integer::sum);
    }

    public void logMessageDelivered(String kind, boolean isSuperChat) {
        delivered.merge(kind, 1, Integer::sum);
    }
}
