/*
 * Turns receipt data into printable byte buffers for the simulated printer by passing each request
 * to a single PrintStyleUtils instance created in the constructor. A single receipt comes back as
 * one byte array; cash and settlement summaries come back as a list of arrays. Every styling call
 * is wrapped so that an exception is printed and null is returned, so callers must treat null as a
 * failed layout. The image conversion is not wrapped, and the signature call simply returns null.
 */
package com.brarenor.pos.virtual;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosPrintStyleHelper;
import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.util.ReceiptFormatUtils;
import com.brarenor.pos.virtual.util.PrintStyleUtils;
import com.brarenor.pos.virtual.util.VirtualPosBitmapHandler;

import java.util.List;

/**
 * 模拟打印机调用的打印帮助类
 */
public class VirtualPrintStyleHelper implements IPosPrintStyleHelper {
    private PrintStyleUtils printStyleUtils;

    public VirtualPrintStyleHelper() {
        printStyleUtils = new PrintStyleUtils();
    }

    @Override
    public byte[] printCommonReceipt(Receipt receipt, ExtraInfo extraInfo, String transCode,
            boolean isForeignTrans, boolean hasSignMsg) {
        byte[] result = null;
        try {
            // The transaction code is mapped to its display type and written into the receipt
            // before styling, so this call changes the receipt that was passed in.
            String type = ReceiptFormatUtils.getTransType(transCode);
            receipt.setTransCode(type);
            // A foreign-card transaction gets the DCC layout whatever extraInfo holds. Otherwise a
            // non-null extraInfo selects the IC layout and a null one selects the common layout.
            // Example: isForeignTrans false with extraInfo present leads to setICTransStyle.
            if(isForeignTrans){
                //如果是国际卡消费
                result = printStyleUtils.setDCCPayStyle(receipt,hasSignMsg);
            }else{
                //如果是IC消费
                if(extraInfo != null){
                    result = printStyleUtils.setICTransStyle(receipt,hasSignMsg);
                }else{
                    result = printStyleUtils.setCommonStyle(receipt,hasSignMsg);
                }
            }
        } catch (Exception e) {
            // If mapping or styling throws, result stays null and that null is returned to the
            // caller.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public byte[] printQRReceipt(Receipt receipt,String transCode) {
        try {
            return printStyleUtils.setQRStyle(receipt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] printCashTrans(Receipt receipt, ExtraInfo extraInfo) {
        try {
            // Only the receipt reaches the cash layout; the extra info is not passed on.
            return printStyleUtils.setCashDetailStyle(receipt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<byte[]> printCashSettlesDetail(Receipt receipt, List<ExtraInfo> extraInfoList) {
        try {
            return printStyleUtils.setCashSettlesDetailStyle(receipt,extraInfoList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<byte[]> printCashSettlesTotal(Receipt receipt, List<ExtraInfo> extraInfoList) {
        try {
            return printStyleUtils.setCashTotalStyle(receipt,extraInfoList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<byte[]> printSettlesDetail(Receipt receipt, List<ExtraInfo> extraInfoList) {
        try {
            // The returned list holds one buffer per printed block, as built by PrintStyleUtils;
            // null means styling threw.
            return printStyleUtils.setSettleDetailStyle(receipt,extraInfoList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<byte[]> printSettlesTotal(Receipt receipt, List<ExtraInfo> extraInfoList) {
        try {
            return printStyleUtils.setSettleTotalStyle(receipt,extraInfoList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] printQRCodeReceipt(String qrCode, int position, int width) {
        try {
            // position and width go unchanged to the QR layout; any exception ends in a null
            // return.
            return printStyleUtils.setQRCodeStyle(qrCode,position,width);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] printBarCodeReceipt(String qrCode, int position) {
        try {
            return printStyleUtils.setBarCodeStyle(qrCode,position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] printImage(Bitmap bitmap, int offset) {
        // The bitmap is converted directly, without the try/catch used by the styling methods, so
        // any exception from the conversion reaches the caller.
        return VirtualPosBitmapHandler.bitmap2Bytes(bitmap);
    }

    @Override
    public byte[] getSignMsg(Receipt receipt) throws Exception {
        // No signature data is produced; callers receive null.
        return null;
    }
}
