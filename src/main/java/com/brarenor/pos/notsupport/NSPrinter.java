/*
 * A printer that prints nothing: each print call reports failure through the callback's onError,
 * with a null result and a "Not support" exception.
 */
package com.brarenor.pos.notsupport;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosPrinter;
import com.brarenor.pos.bean.PrinterResult;
import com.brarenor.pos.listener.Callback;

import java.util.List;

public class NSPrinter implements IPosPrinter<PrinterResult> {
    @Override
    public void print(byte[] receipt, int lineBreak, Callback<PrinterResult> callback) {
        // With a null callback the call returns silently, so the failure is only signalled when a
        // callback is supplied.
        if (callback != null) {
            callback.onError(null, new Exception("Not support"));
        }
    }

    @Override
    public void print(List<byte[]> receiptList, int lineBreak, Callback<PrinterResult> callback) {
        if (callback != null) {
            callback.onError(null, new Exception("Not support"));
        }
    }

    @Override
    public void printImage(Bitmap bitmap, int lineBreak, int offset, Callback<PrinterResult> callback) {
        if (callback != null) {
            callback.onError(null, new Exception("Not support"));
        }
    }
}
