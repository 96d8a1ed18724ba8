/*
 * Drives the N900 printer through the Newland SDK and reports outcomes through the library's
 * Callback type. Each print call checks that the shared connection is not busy and reinitialises
 * the SDK printer. It then sends either script bytes or a bitmap with a 60-second timeout, feeds
 * paper by lines only after success, and maps the SDK result enum to the library's PrinterResult.
 * The single-buffer and image methods are synchronized on this instance, so jobs sent through them
 * on one printer object do not overlap. A list of buffers is sent chunk by chunk through the
 * single-buffer method, and print failures reach the callback instead of being thrown.
 */
package com.brarenor.pos.newland;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.IPosPrinter;
import com.brarenor.pos.bean.PrinterResult;
import com.brarenor.pos.listener.Callback;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.ThrowType;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <p>Title:N900Printer</p>
 * <p>Description:N900 printer based on the Newland SDK.</p>
 */

public class N900Printer implements IPosPrinter<PrinterResult> {
    /**
     * This is the SDK printer handle taken from the connection at construction, so both objects
     * use the same device module.
     */
    private Printer printer;
    private N900Connection n900Connection;
    public N900Printer(IPosConnection posConnection) {
        // Only an N900Connection exposes the printer handle. Any other connection type, including
        // null, is rejected with ClassCastException.
        if (posConnection instanceof N900Connection) {
            this.n900Connection = (N900Connection)posConnection;
            this.printer = n900Connection.printer;
        } else {
            throw new ClassCastException("Type mismatch");
        }

    }

    @Override
    synchronized public void print(byte[] content, int skipLine, Callback<PrinterResult> callback) {
        try {
            // A missing or busy connection is reported as an error without touching the printer.
            if (n900Connection == null || n900Connection.isBusy()) {
                callback.onError(null, new RuntimeException("Connection is break down or Device is busy"));
                return;
            }
            printer.init();
            com.newland.mtype.module.common.printer.PrinterResult result =
                    printer.printByScript(PrintContext.defaultContext(), content, 60, TimeUnit.SECONDS);

            // feed the given number of lines after a successful print
            if (com.newland.mtype.module.common.printer.PrinterResult.SUCCESS == result) {
                // Paper is fed only after SUCCESS. On any other result the callback still gets the
                // mapped value, but no lines are fed.
                printer.paperThrow(ThrowType.BY_LINE, skipLine);
            }

            if (callback != null) {
                // With a null callback the job still runs and the result is dropped.
                callback.onResult(convert(result));
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Any exception from the SDK, or from the callback's own onResult, is reported
                // here through onError.
                callback.onError(null, e);
            }
        }
    }

    @Override
    public void print(List<byte[]> content, int skipLine, Callback<PrinterResult> callback) {
        // Only the last chunk gets skipLine and the callback. Earlier chunks print with no feed
        // and no callback, so their results are not reported, and a failed chunk does not stop
        // later ones.
        if (!content.isEmpty()) {
            for (int i = 0; i < content.size(); i++ ) {
                byte[] buffers = content.get(i);
                if (i == content.size() - 1) {
                    print(buffers, skipLine, callback);
                } else {
                    print(buffers, 0, null);
                }
            }
        } else {
            // An empty list prints nothing and reports an error when a callback is given.
            if (callback != null) {
                callback.onError(null, new Exception("No message"));
            }
        }
    }

    /**
     * Each SDK result maps to the same-named library constant, and any SDK value without a case
     * becomes UNKNOWN.
     */
    private PrinterResult convert(com.newland.mtype.module.common.printer.PrinterResult printerResult) {
        PrinterResult result;
        switch (printerResult) {
            case SUCCESS:
                result = PrinterResult.SUCCESS;
                break;
            case DATA_ERROR:
                result = PrinterResult.DATA_ERROR;
                break;
            case GENERAL_ERROR:
                result = PrinterResult.GENERAL_ERROR;
                break;
            case OUTOF_PAPER:
                result = PrinterResult.OUTOF_PAPER;
                break;
            case HEAT_LIMITED:
                result = PrinterResult.HEAT_LIMITED;
                break;
            case FLASH_READWRITE_ERROR:
                result = PrinterResult.FLASH_READWRITE_ERROR;
                break;
            case BUSY:
                result = PrinterResult.BUSY;
                break;
            case MAC_ERROR:
                result = PrinterResult.MAC_ERROR;
                break;
            case ALGORITHM_ERROR:
                result = PrinterResult.ALGORITHM_ERROR;
                break;
            case KEY_ERROR:
                result = PrinterResult.KEY_ERROR;
                break;
            case KEY_LENGTH_ERROR:
                result = PrinterResult.KEY_LENGTH_ERROR;
                break;
            default:
                result = PrinterResult.UNKNOWN;
                break;
        }
        return result;
    }

    @Override
    synchronized public void printImage(Bitmap image, int skipLine, int gravity, Callback<PrinterResult> callback) {
         // Without a callback the image is not printed at all, unlike print, which runs without
         // one.
         if (callback == null) {
            return;
        }
        try {
            if (n900Connection == null || n900Connection.isBusy()) {
                callback.onError(null, new RuntimeException("Connection is break down or Device is busy"));
                return;
            }
            printer.init();
            com.newland.mtype.module.common.printer.PrinterResult result =
                    printer.print(gravity, image, 60, TimeUnit.SECONDS);
            if (com.newland.mtype.module.common.printer.PrinterResult.SUCCESS == result) {
                // As in print, the paper feed follows only a successful job.
                printer.paperThrow(ThrowType.BY_LINE, skipLine);
            }
            callback.onResult(convert(result));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e);
        }
    }

}
