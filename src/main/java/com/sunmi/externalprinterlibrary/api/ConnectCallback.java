package com.sunmi.externalprinterlibrary.api;

/**
 * Reports the state of the link that connectPrinter opens.
 */
public interface ConnectCallback {
    /**
     * The link to the printer is up
     */
    void onConnect();

    /**
     * The printer can't be reached: no address, no such device, or the connect failed
     */
    void onUnfound();

    /**
     * disconnectPrinter closed the link
     */
    void onDisconnect();
}
