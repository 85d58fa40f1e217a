package com.sunmi.externalprinterlibrary.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.sunmi.externalprinterlibrary.c.BluetoothHelper;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth printer: serial port profile (RFCOMM) to the device at its MAC address
 */
public class BluetoothPort extends StreamPort {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Whether the address is a valid Bluetooth MAC address, such as "00:11:22:AA:BB:CC"
     */
    public static boolean isValidAddress(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    @Override
    protected void open(Context context, String address) throws IOException {
        BluetoothAdapter adapter = BluetoothHelper.adapter(context);
        if (adapter == null) {
            throw new IOException("no Bluetooth adapter");
        }
        BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
            attach(socket, socket.getInputStream(), socket.getOutputStream());
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }
}
