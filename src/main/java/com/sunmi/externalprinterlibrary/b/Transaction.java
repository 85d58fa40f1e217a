package com.sunmi.externalprinterlibrary.b;

import com.sunmi.externalprinterlibrary.a.TransBuffer;
import com.sunmi.externalprinterlibrary.api.PrinterException;
import com.sunmi.externalprinterlibrary.api.TransCallback;

/**
 * One committed transaction: writes its data to the buffer's port and reports the result
 */
public class Transaction implements Runnable {
    private final TransBuffer buffer;
    private final byte[] data;
    private final TransCallback callback;

    public Transaction(TransBuffer buffer, byte[] data, TransCallback callback) {
        this.buffer = buffer;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (data == null || data.length == 0) {
            callback.onFailure(PrinterException.ERR_TRANS_NULL);
            return;
        }
        try {
            buffer.getPort().write(data);
        } catch (PrinterException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        callback.onSuccess();
    }
}
