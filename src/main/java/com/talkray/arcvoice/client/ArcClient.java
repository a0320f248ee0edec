package com.talkray.arcvoice.client;

import java.util.List;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.PersistentConnectionThreadPool;
import mobi.normerio.lib.session.ConnectivityReceiver;
import mobi.raltetec.global.AppConfig;
import mobi.raltetec.wire.control.ControlMessages;

/**
 * The SDK's start: the app calls start once, then uses the SDK's features. Session events go to the
 * app's listener.
 */
public enum ArcClient {
    INSTANCE;

    public Context context;
    private GlobalizedNumber localNumber;
    private volatile ArcClientListener listener;
    private String serverHost = AppConfig.SERVER_HOST;
    private int discoveryPort = AppConfig.DISCOVERY_SERVER_PORT;

    /**
     * Starts the SDK.
     * @param localNumber this user's number as "cc#number"
     * @param server the server's host, optionally "host:port" for the discovery port
     */
    public void start(Context context, String localNumber, ArcClientListener listener, String server) {
        this.context = context;
        this.localNumber = GlobalizedNumber.parse(localNumber);
        this.listener = listener;
        int colon = server.lastIndexOf(':');
        if (colon > 0) {
            serverHost = server.substring(0, colon);
            discoveryPort = Integer.parseInt(server.substring(colon + 1));
        } else {
            serverHost = server;
        }
        context.registerReceiver(new ConnectivityReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        PersistentConnectionThreadPool.INSTANCE.name();
    }

    public String getServerHost() {
        return serverHost;
    }

    public int getDiscoveryPort() {
        return discoveryPort;
    }

    ArcClientListener listener() {
        return listener;
    }

    public GlobalizedNumber getLocalNumber() {
        return localNumber;
    }

    /**
     * A name in "cc#number" form is taken as it is; a bare number is taken in this user's country.
     */
    public GlobalizedNumber toGlobalizedNumber(String name) {
        if (name.indexOf('#') == GlobalizedNumber.COUNTRY_CODE_LEN) {
            return GlobalizedNumber.parse(name);
        }
        return GlobalizedNumber.create(localNumber.countryCode, name);
    }

    /**
     * The device of an address is its sub id ("number:device").
     */
    public String getDeviceFor(GlobalizedNumber number) {
        return number.getSubId();
    }

    /**
     * The device that the server knows this client by: the sub id of the number it registered.
     */
    public String getServerAssignedDevice() {
        return localNumber.getSubId();
    }

    public void stopCall() {
        listener.onCallStopped();
    }

    public void notifyOutgoingSession() {
        listener.onOutgoingSession();
    }

    public void notifyIncomingSession() {
        listener.onIncomingSession();
    }

    public void notifySessionDeclined() {
        listener.onSessionDeclined();
    }

    public void notifyIncomingSessionEnded() {
        listener.onIncomingSessionEnded();
    }

    public void notifyOutgoingSessionEnded() {
        listener.onOutgoingSessionEnded();
    }

    public void handleSessionInfo(List<ControlMessages.AudioSource> sources,
            ControlMessages.SessionInfo info) {
        listener.onSessionInfo(sources, info);
    }

    public void onPeerJoined() {
        listener.onPeerJoined();
    }
}
