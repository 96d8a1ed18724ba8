/*
 * Finds a bonded Bluetooth device that reports the imaging major class, the class printers use.
 */
package com.brarenor.pos.virtual.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 查找已配对的蓝牙打印机
 */
public class BlueToothHelper {

    /**
     * @return 已配对的蓝牙打印机，没有时返回null
     */
    public static BluetoothDevice getConnectedDevice(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter gives null before the bonded list is read.
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            // The first match in bonded-set order is returned; any other imaging devices are
            // ignored.
            if (bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                return device;
            }
        }
        return null;
    }
}
