package com.sunmi.externalprinterlibrary.a;

import android.content.Context;

import com.sunmi.externalprinterlibrary.api.PrinterException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

/**
 * Network printer: TCP to port 9100 of its IPv4 address, with a transaction mode
 * that keeps commands in a buffer instead of writing them
 */
public class NetPort extends StreamPort {
    private static final int PORT = 9100;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final Pattern IPV4 =
            Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private volatile boolean transMode;
    private TransBuffer buffer;

    /**
     * Whether the address is a dotted IPv4 address, four parts 0-255
     */
    public static boolean isValidAddress(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    @Override
    protected void open(Context context, String address) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT);
            attach(socket, socket.getInputStream(), socket.getOutputStream());
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Turn transaction mode on or off
     */
    public void setTransMode(boolean isTransMode) {
        transMode = isTransMode;
    }

    /**
     * Whether transaction mode is on
     */
    public boolean isTransMode() {
        return transMode;
    }

    /**
     * Start a new empty transaction buffer
     */
    public synchronized void newBuffer() {
        buffer = new TransBuffer(this);
    }

    /**
     * The transaction buffer
     *
     * @throws PrinterException ERR_TRANS_NULL when none was started
     */
    public synchronized TransBuffer getBuffer() throws PrinterException {
        if (buffer == null) {
            throw new PrinterException(PrinterException.ERR_TRANS_NULL);
        }
        return buffer;
    }

    /**
     * Append commands to the transaction buffer
     *
     * @throws PrinterException ERR_TRANS_NULL when none was started
     */
    public synchronized void appendToBuffer(byte[] data) throws PrinterException {
        getBuffer().append(data);
    }
}
