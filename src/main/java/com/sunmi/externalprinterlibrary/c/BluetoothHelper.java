package com.sunmi.externalprinterlibrary.c;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth helpers
 */
public class BluetoothHelper {
    private BluetoothHelper() {
    }

    /**
     * The device's Bluetooth adapter, null when it has none
     */
    public static BluetoothAdapter adapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * The addresses of the paired Bluetooth devices, empty when there is no adapter or it is off
     */
    public static List<String> getBondedAddresses(Context context) {
        List<String> addresses = new ArrayList<>();
        BluetoothAdapter adapter = adapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            return addresses;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            addresses.add(device.getAddress());
        }
        return addresses;
    }
}
