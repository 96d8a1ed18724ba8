/*
 * Keeps one shared Bluetooth SPP link to an external ESC/POS printer. setDevice picks the target,
 * connect opens the RFCOMM socket on a single worker thread and reports through OnConnectListener,
 * print writes raw bytes, and closeSocket drops the link. The instance monitor guards device and
 * socket, so connect must succeed before print does anything useful.
 */
package com.brarenor.pos.virtual.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brarenor.pos.virtual.listener.OnConnectListener;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 外接蓝牙ESC/POS打印机，通过SPP串口发送打印数据
 */
public class ImitatePrinter {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static ImitatePrinter instance;

    private BluetoothDevice device;

    private BluetoothSocket socket;

    // 打印任务按提交次序在同一线程中执行
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private ImitatePrinter() {
    }

    public static synchronized ImitatePrinter getInstance() {
        if (instance == null) {
            instance = new ImitatePrinter();
        }
        return instance;
    }

    public synchronized void setDevice(BluetoothDevice device) {
        // Switching to a different device closes the old socket so that the next connect opens a
        // new one, while setting the same device again keeps the link.
        if (this.device != null && !this.device.equals(device)) {
            closeSocket();
        }
        this.device = device;
    }

    /**
     * 在工作线程中连接打印机，连接结果回调listener
     */
    public void connect(final OnConnectListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The monitor is held through the blocking connect(), so print, setDevice and
                    // closeSocket on other threads wait until it succeeds or fails. A socket left
                    // unconnected by a failure is recreated on the next call.
                    synchronized (ImitatePrinter.this) {
                        if (socket == null || !socket.isConnected()) {
                            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                            socket.connect();
                        }
                    }
                } catch (Exception e) {
                    // Any exception is reported here, including one from a device that was never
                    // set. Both listener methods run on the worker thread.
                    listener.onFailed(e);
                    return;
                }
                listener.onConnected();
            }
        });
    }

    public synchronized void print(byte[] data) throws IOException {
        if (socket == null) {
            throw new IOException("打印机未连接");
        }
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
    }

    public synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }
}
