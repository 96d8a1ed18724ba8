/*
 * Sends raw printer bytes over a Bluetooth RFCOMM socket to the bonded device with a fixed
 * address. The socket is cached in a static field and reopened whenever it is missing or
 * disconnected. Socket access and sends are both synchronized on the class, so concurrent callers
 * neither open two sockets nor interleave writes.
 */
package com.brarenor.pos.sunmi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * 商米内置打印机：以蓝牙虚拟设备InnerPrinter的形式配对，通过SPP发送ESC/POS数据
 */
public class SunMiPrinter {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final String INNER_PRINTER_ADDRESS = "00:11:22:33:44:55";

    private static BluetoothSocket socket;

    public static BluetoothAdapter getBTAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothDevice getDevice(BluetoothAdapter adapter) {
        // Only already paired devices are searched; null comes back if the printer is not paired.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (INNER_PRINTER_ADDRESS.equals(device.getAddress())) {
                return device;
            }
        }
        return null;
    }

    public static synchronized BluetoothSocket getDefaultSocket() throws IOException {
        if (socket == null || !socket.isConnected()) {
            BluetoothDevice device = getDevice(getBTAdapter());
            if (device == null) {
                throw new IOException("未找到商米内置打印机");
            }
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        }
        return socket;
    }

    public static synchronized void sendData(byte[] data) throws IOException {
        getDefaultSocket().getOutputStream().write(data);
    }
}
