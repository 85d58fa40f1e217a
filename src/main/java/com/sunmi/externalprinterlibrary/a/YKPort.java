package com.sunmi.externalprinterlibrary.a;

import com.sunmi.externalprinterlibrary.api.PrinterException;

/**
 * YK printer: the first attached USB printer, whose status comes from the
 * printer class's GET_PORT_STATUS request
 */
public class YKPort extends UsbPort {
    private static final int GET_PORT_STATUS = 1;
    private static final int PAPER_EMPTY = 0x20;
    private static final int NOT_ERROR = 0x08;

    public YKPort() {
        super("");
    }

    /**
     * Read the printer's reply, or given null, its status: -1 not connected,
     * 5 no status came, 1 paper empty, 4 error, else 0
     */
    @Override
    public synchronized int read(byte[] data) throws PrinterException {
        if (data != null) {
            return super.read(data);
        }
        if (!isConnected()) {
            return -1;
        }
        byte[] status = new byte[1];
        int len = connection.controlTransfer(0xA1, GET_PORT_STATUS, 0, printerInterface.getId(), status, 1, READ_TIMEOUT);
        if (len != 1) return 5;
        if ((status[0] & PAPER_EMPTY) != 0) return 1;
        if ((status[0] & NOT_ERROR) == 0) return 4;
        return 0;
    }
}
