/*
 * Binds each supported printer kind to its own port and gives each kind a status query that
 * returns an int code. Most kinds write one three-byte request, read a fixed-length reply and map
 * its bits or values to a code. Bluetooth only checks the connection, and the YK kind takes the
 * code from its port.
 */
package com.sunmi.externalprinterlibrary.api;

import android.os.SystemClock;

import com.sunmi.externalprinterlibrary.a.BluetoothPort;
import com.sunmi.externalprinterlibrary.a.NetPort;
import com.sunmi.externalprinterlibrary.a.PrinterPort;
import com.sunmi.externalprinterlibrary.a.UsbPort;
import com.sunmi.externalprinterlibrary.a.YKPort;

/**
 * Supported printer kinds, each bound to its port. Status queries return -1 when
 * the port is not connected and 5 when the reply does not have the expected length.
 */
public enum SunmiPrinter {
    SunmiNetPrinter(new NetPort()) {
        @Override
        public int getStatus() throws PrinterException {
            if (((NetPort) getPort()).isTransMode())
                throw new PrinterException(PrinterException.ERR_TRANS_KEEP);
            if (getPort().isConnected()) {
                // Blocks for 600 ms before every query, so each network status call takes at least
                // that long.
                SystemClock.sleep(600);
                getPort().write(new byte[]{0x1D, 0x72, 0x01});
                byte[] data = new byte[1];
                int len = getPort().read(data);
                if (len != 1) return 5;
                // Checks run in order and the first match wins: a reply of 0x22 has bits 1 and 5
                // set and returns 2, never 1.
                if (((data[0] >> 1) & 0x01) == 1) return 2;
                if (((data[0] >> 5) & 0x01) == 1) return 1;
                if (((data[0] >> 6) & 0x01) == 1) return 4;
                if (((data[0] >> 7) & 0x01) == 1) return 4;
                // Reached only when bits 1, 5, 6 and 7 are clear; any other such value, for
                // example 8, falls through to 6.
                if (data[0] == 4 || data[0] == 5) return 3;
                if (data[0] == 0 || data[0] == 1) return 0;
                return 6;
            } else {
                return -1;
            }
        }
    }
    , SunmiBlueToothPrinter(new BluetoothPort()) {
        @Override
        public int getStatus() throws PrinterException {
            // No request is sent; the connection state alone decides between 0 and -1.
            return getPort().isConnected()?
                    0:
                    -1;
        }
    }
    , SunmiCloudPrinter(new UsbPort("")) {
        @Override
        public int getStatus() throws PrinterException {
            if (getPort().isConnected()) {
                getPort().write(new byte[]{0x1D, 0x72, 0x01});
                byte[] data = new byte[1];
                int len = getPort().read(data);
                if (len != 1) return 5;
                // Any single reply byte other than 114 counts as 0.
                if (data[0] == 114) {
                    return 2;
                }
                return 0;
            } else {
                return -1;
            }

        }
    }
    , SunmiKitchenPrinter(new UsbPort("")) {
        // Same request and reply rules as the cloud printer, but on a separate port instance.
        @Override
        public int getStatus() throws PrinterException {
            if (getPort().isConnected()) {
                getPort().write(new byte[]{0x1D, 0x72, 0x01});
                byte[] data = new byte[1];
                int len = getPort().read(data);
                if (len != 1) return 5;
                if (data[0] == 114) {
                    return 2;
                }
                return 0;
            } else {
                return -1;
            }
        }
    }
    , SunmiYKPriner(new YKPort()) {
        @Override
        public int getStatus() throws PrinterException {
            // No connection check or length test happens here; the code is whatever the port's
            // read returns for a null buffer.
            return getPort().read(null);
        }
    }
    , SunmiNTPrinter(new UsbPort("")) {
        @Override
        public int getStatus() throws PrinterException {
            if (getPort().isConnected()) {
                getPort().write(new byte[]{0x1D, 0x72, 0x01});
                byte[] data = new byte[6];
                int len = getPort().read(data);
                if (len != 6) return 5;
                // Only the last of the six reply bytes is inspected, and bit 0 wins over bit 1, so
                // a byte of 0x03 gives 2.
                if ((data[5] & 0x01) == 1) return 2;
                if ((data[5] & 0x02) == 2) return 4;
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Fixed per constant and shared by every caller of that constant, since enum constants are
     * single instances; each USB-backed kind builds its own port.
     */
    private final PrinterPort mIO;
    SunmiPrinter(PrinterPort io) {
        mIO = io;
    }

    public PrinterPort getPort() { return mIO; }

    public abstract int getStatus() throws PrinterException;
}
