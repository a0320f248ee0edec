package com.talkray.arcvoice.utils;

/**
 * The listener type that a SocketTransport is built with; the transports keep no calls on it.
 */
public interface SessionCallback {
}
