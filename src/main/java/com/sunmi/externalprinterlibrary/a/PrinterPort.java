package com.sunmi.externalprinterlibrary.a;

import android.content.Context;

import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;

/**
 * One printer port: the link that commands are written to and replies are read from
 */
public abstract class PrinterPort {
    /**
     * How long a read waits for the printer to answer, in milliseconds
     */
    protected static final int READ_TIMEOUT = 2000;

    /**
     * The callback given to the last connect, told when the link closes
     */
    protected ConnectCallback callback;

    /**
     * Connect the port, the result is reported through the callback
     *
     * @param context  application context
     * @param callback connection callback
     */
    public abstract void connect(Context context, ConnectCallback callback);

    /**
     * Disconnect the port
     *
     * @param context application context
     */
    public void disconnect(Context context) {
        if (close() && callback != null) {
            callback.onDisconnect();
        }
    }

    /**
     * Close the link
     *
     * @return whether there was a link to close
     */
    protected abstract boolean close();

    /**
     * Whether the port is connected
     */
    public abstract boolean isConnected();

    /**
     * Write data to the printer
     *
     * @param data the bytes to write
     * @throws PrinterException ERR_DISCONNECTED when not connected or the write fails
     */
    public abstract void write(byte[] data) throws PrinterException;

    /**
     * Read the printer's reply
     *
     * @param data filled with the reply
     * @return how many bytes came, fewer than asked when the printer stays silent
     * @throws PrinterException ERR_DISCONNECTED when not connected
     */
    public abstract int read(byte[] data) throws PrinterException;
}
