package com.sunmi.externalprinterlibrary.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * USB printer: bulk transfers to the printer-class interface of an attached device
 */
public class UsbPort extends PrinterPort {
    private static final int WRITE_TIMEOUT = 3000;

    private final String name;
    protected UsbDeviceConnection connection;
    protected UsbInterface printerInterface;
    private UsbEndpoint bulkOut;
    private UsbRequest request;

    /**
     * @param name the device name, "" for the first attached printer
     */
    public UsbPort(String name) {
        this.name = name;
    }

    @Override
    public synchronized void connect(Context context, ConnectCallback callback) {
        this.callback = callback;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        UsbInterface found = null;
        if (manager != null) {
            for (UsbDevice candidate : manager.getDeviceList().values()) {
                if (name.isEmpty() || name.equals(candidate.getDeviceName())) {
                    found = findPrinterInterface(candidate);
                    if (found != null) {
                        device = candidate;
                        break;
                    }
                }
            }
        }
        if (device == null) {
            callback.onUnfound();
            return;
        }
        if (!manager.hasPermission(device)) {
            Intent intent = new Intent(context.getPackageName() + ".USB_PERMISSION");
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            callback.onUnfound();
            return;
        }
        UsbEndpoint bulkIn = null;
        UsbEndpoint out = null;
        for (int i = 0; i < found.getEndpointCount(); i++) {
            UsbEndpoint endpoint = found.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                bulkIn = endpoint;
            } else {
                out = endpoint;
            }
        }
        UsbDeviceConnection opened = out == null ? null : manager.openDevice(device);
        if (opened == null || !opened.claimInterface(found, true)) {
            if (opened != null) {
                opened.close();
            }
            callback.onUnfound();
            return;
        }
        close();
        UsbRequest reader = null;
        if (bulkIn != null) {
            reader = new UsbRequest();
            reader.initialize(opened, bulkIn);
        }
        connection = opened;
        printerInterface = found;
        bulkOut = out;
        request = reader;
        callback.onConnect();
    }

    private static UsbInterface findPrinterInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return device.getInterface(i);
            }
        }
        return null;
    }

    @Override
    protected synchronized boolean close() {
        if (connection == null) {
            return false;
        }
        if (request != null) {
            request.close();
        }
        connection.releaseInterface(printerInterface);
        connection.close();
        connection = null;
        printerInterface = null;
        bulkOut = null;
        request = null;
        return true;
    }

    @Override
    public synchronized boolean isConnected() {
        return connection != null;
    }

    @Override
    public synchronized void write(byte[] data) throws PrinterException {
        if (connection == null || connection.bulkTransfer(bulkOut, data, data.length, WRITE_TIMEOUT) < 0) {
            throw new PrinterException(PrinterException.ERR_DISCONNECTED);
        }
    }

    @Override
    public synchronized int read(byte[] data) throws PrinterException {
        if (connection == null || request == null) {
            throw new PrinterException(PrinterException.ERR_DISCONNECTED);
        }
        ByteBuffer reply = ByteBuffer.wrap(data);
        if (!request.queue(reply)) {
            return 0;
        }
        try {
            connection.requestWait(READ_TIMEOUT);
        } catch (TimeoutException e) {
            request.cancel();
        }
        return reply.position();
    }
}
