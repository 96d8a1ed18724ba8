/*
 * Prints script bytes or a bitmap on the connected terminal, then feeds paper and reports the
 * outcome through a Callback. Both methods are synchronized, so jobs on one instance run one at a
 * time. Each checks that the device is not busy before printing. All failures go to
 * callback.onError with a null first argument.
 */
package com.brarenor.pos.newland;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.IPosPrinter;
import com.brarenor.pos.listener.Callback;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.ThrowType;

import java.util.concurrent.TimeUnit;

public class N900Printer implements IPosPrinter<PrinterResult> {

    private N900Connection n900Connection;
    /**
     * Copied from the connection at construction, so connect must come first or printing fails
     * with NullPointerException.
     */
    private Printer printer;

    public N900Printer(IPosConnection posConnection) {
        if (posConnection instanceof N900Connection) {
            this.n900Connection = (N900Connection) posConnection;
            this.printer = n900Connection.printer;
        } else {
            throw new ClassCastException("类型不匹配");
        }
    }

    @Override
    public synchronized void print(byte[] style, int feedPage, Callback<PrinterResult> callback) {
        if (callback != null) {
            try {
                if (n900Connection != null && !n900Connection.isBusy()) {
                    // Blocks for up to 60 seconds. feedPage lines are then fed before the result
                    // is passed back.
                    PrinterResult printerResult = printer.printByScript(PrintContext.defaultContext(), style, 60, TimeUnit.SECONDS);
                    printer.paperThrow(ThrowType.BY_LINE, feedPage);
                    callback.onResult(printerResult);
                } else {
                    callback.onError(null, new RuntimeException("Connection is break down or Device is busy"));
                }
            } catch (Exception e) {
                // This also catches isBusy's NullPointerException when no device is connected, and
                // reports it through the callback.
                e.printStackTrace();
                callback.onError(null, e);
            }
        }
    }

    /**
     * 打印图片
     *
     * @param image    图片
     * @param feedPage 走纸行数
     * @param offset   偏移量
     * @param callback 回调
     */
    @Override
    public synchronized void printImage(final Bitmap image, final int feedPage, final int offset, Callback<PrinterResult> callback) {
        if (callback != null) {
            try {
                if (n900Connection != null && !n900Connection.isBusy()) {

                    PrinterResult printerResult = printer.print(offset, image, 60, TimeUnit.SECONDS);
                    printer.paperThrow(ThrowType.BY_LINE, feedPage);
                    callback.onResult(printerResult);
                } else {
                    callback.onError(null, new RuntimeException("Connection is break down or Device is busy"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(null, e);
            }
        }
    }

}
