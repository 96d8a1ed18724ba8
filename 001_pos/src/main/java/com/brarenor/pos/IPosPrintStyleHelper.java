/*
 * Formats receipt content for printing: most methods turn a receipt with its extra info or
 * settlement rows, or a code string, into a byte array, while printImage returns nothing.
 */
package com.brarenor.pos;

import android.graphics.Bitmap;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;

import java.util.List;

public interface IPosPrintStyleHelper {

    byte[] printCommonReceipt(Receipt receipt, ExtraInfo extraInfo, String title, boolean showUpperCardModel, boolean showLowerCardModel);

    byte[] printQRReceipt(Receipt receipt, String label);

    byte[] printCashTrans(Receipt receipt, ExtraInfo extraInfo);

    byte[] printCashSettlesDetail(Receipt receipt, List<ExtraInfo> extraInfos);

    byte[] printCashSettlesTotal(Receipt receipt, List<ExtraInfo> extraInfos);

    byte[] printSettlesDetail(Receipt receipt, List<ExtraInfo> extraInfos);

    byte[] printSettlesTotal(Receipt receipt, List<ExtraInfo> extraInfos);

    byte[] printQRCodeReceipt(String message, int width, int height);

    byte[] printBarCodeReceipt(String message, int width);

    void printImage(Bitmap bitmap, int width);

    /**
     * The only method here that declares a checked exception, so callers must catch or rethrow it.
     */
    byte[] getSignMsg() throws  Exception;

}
