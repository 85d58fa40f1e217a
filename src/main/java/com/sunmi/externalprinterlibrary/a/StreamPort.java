package com.sunmi.externalprinterlibrary.a;

import android.content.Context;

import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A port with an address, linked through a pair of streams that is opened on its own thread
 */
public abstract class StreamPort extends PrinterPort {
    private String address;
    private Closeable link;
    private InputStream input;
    private OutputStream output;

    /**
     * Set the printer's address
     *
     * @param address the address, null clears it
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Open the link to the address and hand it on through attach
     *
     * @param context application context
     * @param address the printer's address
     * @throws IOException the printer can't be reached
     */
    protected abstract void open(Context context, String address) throws IOException;

    /**
     * Keep an opened link, closing the one before it
     */
    protected synchronized void attach(Closeable link, InputStream input, OutputStream output) {
        close();
        this.link = link;
        this.input = input;
        this.output = output;
    }

    @Override
    public void connect(Context context, ConnectCallback callback) {
        this.callback = callback;
        String target = address;
        if (target == null) {
            callback.onUnfound();
            return;
        }
        new Thread(() -> {
            try {
                open(context, target);
            } catch (IOException | RuntimeException e) {
                callback.onUnfound();
                return;
            }
            callback.onConnect();
        }).start();
    }

    @Override
    protected synchronized boolean close() {
        if (link == null) {
            return false;
        }
        try {
            link.close();
        } catch (IOException e) {
            // the link is dropped all the same
        }
        link = null;
        input = null;
        output = null;
        return true;
    }

    @Override
    public synchronized boolean isConnected() {
        return link != null;
    }

    @Override
    public void write(byte[] data) throws PrinterException {
        OutputStream out;
        synchronized (this) {
            out = output;
        }
        if (out == null) {
            throw new PrinterException(PrinterException.ERR_DISCONNECTED);
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new PrinterException(PrinterException.ERR_DISCONNECTED);
        }
    }

    @Override
    public int read(byte[] data) throws PrinterException {
        InputStream in;
        synchronized (this) {
            in = input;
        }
        if (in == null) {
            throw new PrinterException(PrinterException.ERR_DISCONNECTED);
        }
        int count = 0;
        try {
            long deadline = System.currentTimeMillis() + READ_TIMEOUT;
            while (count < data.length) {
                int available = in.available();
                if (available > 0) {
                    count += in.read(data, count, Math.min(available, data.length - count));
                    deadline = System.currentTimeMillis() + READ_TIMEOUT;
                } else if (System.currentTimeMillis() < deadline) {
                    Thread.sleep(10);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            throw new PrinterException(PrinterException.ERR_DISCONNECTED);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return count;
    }
}
