/*
 * A print style helper that builds no output: every receipt, settlement, code and image method
 * returns null instead of bytes or a list.
 */
package com.brarenor.pos.notsupport;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosPrintStyleHelper;
import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;

import java.util.List;

public class NSPrintStyleHelper implements IPosPrintStyleHelper {
    @Override
    public byte[] printCommonReceipt(Receipt receipt, ExtraInfo extraInfo, String partnerName, boolean isSign, boolean isTipsPro) {
        return null;
    }

    @Override
    public byte[] printQRReceipt(Receipt receipt, String partnerName) {
        return null;
    }

    @Override
    public byte[] printCashTrans(Receipt receipt, ExtraInfo extraInfo) {
        return null;
    }

    @Override
    public List<byte[]> printCashSettlesDetail(Receipt receipt, List<ExtraInfo> data) {
        // The list-returning methods also give null, not an empty list, so a caller that loops
        // over the result without a null check will fail.
        return null;
    }

    @Override
    public List<byte[]> printCashSettlesTotal(Receipt receipt, List<ExtraInfo> data) {
        return null;
    }

    @Override
    public List<byte[]> printSettlesDetail(Receipt receipt, List<ExtraInfo> extras) {
        return null;
    }

    @Override
    public List<byte[]> printSettlesTotal(Receipt receipt, List<ExtraInfo> data) {
        return null;
    }

    @Override
    public byte[] printQRCodeReceipt(String data, int left, int right) {
        // The data, left and right arguments are ignored, and no QR content is encoded.
        return null;
    }

    @Override
    public byte[] printBarCodeReceipt(String data, int height) {
        return null;
    }

    @Override
    public byte[] printImage(Bitmap bmp, int align) {
        return null;
    }

    @Override
    public byte[] getSignMsg(Receipt receipt) throws Exception {
        // It is declared to throw, but it only returns null, so callers get neither a signature
        // message nor an exception.
        return null;
    }
}
