/*
 * Prints scripts and bitmaps on the printer copied from a connected N900Connection, feeds paper
 * afterwards and reports through an optional callback. Both methods are synchronized, so on one
 * instance a job finishes before the next begins.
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
    private Printer printer;

    /**
     * The printer is copied here, so connect must have run first. Other connection types are
     * rejected.
     */
    public N900Printer(IPosConnection connection) {
        if (connection instanceof N900Connection) {
            N900Connection n900Connection = (N900Connection) connection;
            this.printer = n900Connection.printer;
        } else {
            throw new ClassCastException("类型不匹配");
        }
    }

    @Override
    public synchronized void print(byte[] data, int lineWrap, Callback<PrinterResult> callback) {
        try {
            // This blocks for up to 60 seconds. The feed below runs only if this returns, so a
            // failed print advances no paper.
            PrinterResult printerResult = printer.printByScript(PrintContext.defaultContext(), data, 60,
                    TimeUnit.SECONDS);
            printer.paperThrow(ThrowType.BY_LINE, lineWrap);
            if (callback != null) {
                callback.onResult(printerResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Errors reach onError with a null first argument and are never thrown. With a
                // null callback, they are only logged.
                callback.onError(null, e);
            }
        }
    }

    @Override
    public synchronized void printImage(Bitmap printBmp, int lineWrap, int offset, Callback<PrinterResult> callback) {
        try {
            // The offset is passed first. The 60-second limit, the feed and the callback rules are
            // the same as in print.
            PrinterResult printerResult = printer.print(offset, printBmp, 60, TimeUnit.SECONDS);
            printer.paperThrow(ThrowType.BY_LINE, lineWrap);
            if (callback != null) {
                callback.onResult(printerResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(null, e);
            }
        }
    }

}
