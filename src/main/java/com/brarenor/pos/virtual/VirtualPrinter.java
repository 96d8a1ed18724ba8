/*
 * Sends ready-made printer bytes to one of two outputs, chosen on each call. One is a SunMi device
 * reached through SunMiPrinter's static methods. The other is the Bluetooth device that
 * BlueToothHelper reports as connected, driven through the ImitatePrinter instance. Each print
 * writes the payload, then an EscPosCommand goPage(lineBreak) command, and reports SUCCESS or the
 * exception to the optional callback. The SunMi path reports before print returns, while the
 * Bluetooth path reports from the connect listener once connecting succeeds or fails.
 */
package com.brarenor.pos.virtual;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;

import com.brarenor.pos.IPosPrinter;
import com.brarenor.pos.bean.PrinterResult;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sunmi.SunMiPrinter;
import com.brarenor.pos.virtual.listener.OnConnectListener;
import com.brarenor.pos.virtual.util.BlueToothHelper;
import com.brarenor.pos.virtual.util.EscPosCommand;
import com.brarenor.pos.virtual.util.ImitatePrinter;
import com.brarenor.pos.virtual.util.VirtualPosBitmapHandler;

import java.io.IOException;
import java.util.List;

public class VirtualPrinter implements IPosPrinter<PrinterResult> {

    private final Context context;

    public VirtualPrinter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void print(final byte[] bytes, final int lineBreak, final Callback<PrinterResult> callback) {
        // isSunMiDevice is evaluated on every call rather than cached, so the output can differ
        // between calls.
        if (isSunMiDevice()) {
            BluetoothSocket socket = null;
            try {
                // The default socket is fetched here and closed in the finally block; the data
                // itself goes through SunMiPrinter.sendData.
                socket = SunMiPrinter.getDefaultSocket();
                SunMiPrinter.sendData(bytes);
                // The goPage command is sent after the payload, encoded with the platform default
                // charset by getBytes().
                String data = new EscPosCommand().goPage(lineBreak);
                SunMiPrinter.sendData(data.getBytes());
                if(callback != null) {
                    callback.onResult(PrinterResult.SUCCESS);
                }
            }catch (Exception e){
                e.printStackTrace();
                if(callback != null) {
                    // Errors reach onError with a null first argument and the caught exception.
                    callback.onError(null, e);
                }
            } finally {
                // Failures while closing are only logged, so they never replace the result already
                // given to the callback.
                if(socket != null){
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Without a connected Bluetooth device, the callback gets an error asking for the
            // printer to be connected, and nothing is sent.
            if(BlueToothHelper.getConnectedDevice(context) == null){
                if(callback != null) {
                    callback.onError(null, new Exception("请先确认打印机已连接"));
                }
                return;
            }
            // The connected device is looked up again and set on the ImitatePrinter instance
            // before connecting.
            ImitatePrinter.getInstance().setDevice(BlueToothHelper.getConnectedDevice(context));
            ImitatePrinter.getInstance().connect(new OnConnectListener() {
                @Override
                public void onConnected() {
                    try {
                        ImitatePrinter.getInstance().print(bytes);
                        String data = new EscPosCommand().goPage(lineBreak);
                        ImitatePrinter.getInstance().print(data.getBytes());
                        if(callback != null) {
                            callback.onResult(PrinterResult.SUCCESS);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if(callback != null) {
                            callback.onError(null, e);
                        }
                        // On a write failure the socket is closed after the callback is told; on
                        // success this code leaves it open.
                        ImitatePrinter.getInstance().closeSocket();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    if(callback != null) {
                        callback.onError(null, e);
                    }
                    // A failed connection is reported first, then the socket is closed.
                    ImitatePrinter.getInstance().closeSocket();
                }
            });
        }
    }

    @Override
    public void print(final List<byte[]> buffers, final int lineBreak, final Callback<PrinterResult> callback) {
        if (isSunMiDevice()) {
            try {
                // Buffers are sent in list order, with one page command after the last. An
                // exception stops the loop, so earlier buffers may already be printed. Unlike the
                // single-buffer path, this path does not fetch or close the default socket.
                for (byte[] bytes : buffers) {
                    SunMiPrinter.sendData(bytes);
                }
                String data = new EscPosCommand().goPage(lineBreak);
                SunMiPrinter.sendData(data.getBytes());
                if(callback != null) {
                    callback.onResult(PrinterResult.SUCCESS);
                }
            }catch (Exception e){
                e.printStackTrace();
                if(callback != null) {
                    callback.onError(null, e);
                }
            }
        } else {
            if(BlueToothHelper.getConnectedDevice(context) == null){
                if(callback != null) {
                    callback.onError(null, new Exception("请先确认打印机已连接"));
                }
                return;
            }
            ImitatePrinter.getInstance().setDevice(BlueToothHelper.getConnectedDevice(context));
            ImitatePrinter.getInstance().connect(new OnConnectListener() {
                @Override
                public void onConnected() {
                    try {
                        // Same ordering as the SunMi loop: every buffer, then a single goPage
                        // command.
                        for (byte[] bytes : buffers) {
                            ImitatePrinter.getInstance().print(bytes);
                        }
                        String data = new EscPosCommand().goPage(lineBreak);
                        ImitatePrinter.getInstance().print(data.getBytes());
                        if(callback != null) {
                            callback.onResult(PrinterResult.SUCCESS);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if(callback != null) {
                            callback.onError(null, e);
                        }
                        ImitatePrinter.getInstance().closeSocket();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    if(callback != null) {
                        callback.onError(null, e);
                    }
                    ImitatePrinter.getInstance().closeSocket();
                }
            });
        }
    }

    @Override
    public void printImage(Bitmap bitmap, int lineBreak, int offset, Callback<PrinterResult> callback) {
        // Reuses the single-buffer print, so device choice, the page command and callback handling
        // match a plain byte print.
        byte[] bytes = VirtualPosBitmapHandler.bitmap2Bytes(bitmap);
        print(bytes, lineBreak, callback);
    }

    private boolean isSunMiDevice() {
        // A SunMi device counts as present only when a Bluetooth adapter exists and SunMiPrinter
        // finds its device on that adapter.
        return SunMiPrinter.getBTAdapter() != null && SunMiPrinter.getDevice(SunMiPrinter.getBTAdapter()) != null;
    }
}
