/*
 * Builds A8 printer byte streams for receipts, QR and bar codes, and the signature footer. The
 * receipt methods first set the translated transaction name on the receipt, then delegate the
 * layout to the one A8PrintStyleUtils created with the helper. Caught failures are printed and
 * become a null return, so callers must check for null. The signature footer reuses the QR method
 * and is encoded as GBK.
 */
package com.brarenor.pos.landi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brarenor.pos.IPosPrintStyleHelper;
import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.landi.util.A8PrintStyleUtils;
import com.brarenor.pos.landi.util.A8TextStyle;
import com.brarenor.pos.util.ReceiptFormatUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class A8PrintStyleHelper implements IPosPrintStyleHelper {

    private A8PrintStyleUtils printStyleUtils;

    public A8PrintStyleHelper() {
        printStyleUtils = new A8PrintStyleUtils();
    }

    @Override
    public byte[] printCommonReceipt(Receipt receipt, final ExtraInfo extraInfo, final String transType, boolean isForeignTrans, final boolean isCashPay) {
        byte[] ret = null;
        try {
            String cn = ReceiptFormatUtils.getTransType(transType);
            // The receipt is changed before styling, so the caller's object keeps the translated
            // name even when building fails.
            receipt.setTransCode(cn);
            // Order matters: a foreign transaction takes the DCC layout even when extraInfo is
            // present; extraInfo alone selects the IC layout; otherwise the common layout is used.
            if (isForeignTrans) {
                ret = printStyleUtils.setDCCPayStyle(receipt, isCashPay);
            } else if (extraInfo != null) {
                ret = printStyleUtils.setICTransStyle(receipt, isCashPay);
            } else {
                ret = printStyleUtils.setCommonStyle(receipt, isCashPay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public byte[] printQRReceipt(Receipt receipt, final String transType) {
        final String logo;
        String cardBrand = receipt.getCardBrand();
        // With a brand set, only the prefixes "WXP" and "ALP" are accepted, each mapping to a
        // fixed label; any other brand returns null before the receipt is touched. An empty or
        // null brand prints with no label.
        if (!TextUtils.isEmpty(cardBrand)) {
            if (cardBrand.startsWith("WXP")) {
                logo = "微信";
            } else if (cardBrand.startsWith("ALP")) {
                logo = "支付宝";
            } else {
                return null;
            }
        } else {
            logo = "";
        }
        byte[] ret = null;
        try {
            String cn = ReceiptFormatUtils.getTransType(transType);
            // The label is joined directly in front of the translated type with no separator.
            receipt.setTransCode(logo + cn);
            ret = printStyleUtils.setQRStyle(receipt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public byte[] printCashTrans(Receipt receipt, ExtraInfo extraInfo) {
        // Unlike the list methods below, any Exception is caught here, so runtime errors also
        // become null.
        try {
            return printStyleUtils.setCashDetailStyle(receipt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<byte[]> printCashSettlesDetail(Receipt receipt, List<ExtraInfo> result) {
        // Only UnsupportedEncodingException is caught; runtime exceptions from the style builder
        // reach the caller.
        try {
            return printStyleUtils.setCashSettlesDetailStyle(receipt, result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<byte[]> printCashSettlesTotal(Receipt receipt, List<ExtraInfo> result) {
        try {
            return printStyleUtils.setCashTotalStyle(receipt, result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<byte[]> printSettlesDetail(Receipt receipt, List<ExtraInfo> result) {
        try {
            return printStyleUtils.setSettleDetailStyle(receipt, result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<byte[]> printSettlesTotal(Receipt receipt, List<ExtraInfo> result) {
        try {
            return printStyleUtils.setSettleTotalStyle(receipt, result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * print qr code
     *
     * @param content  content of qr code
     * @param position position of qr code
     * @param width    width of qr code
     * @return byte[]
     */
    @Override
    public byte[] printQRCodeReceipt(String content, int position, int width) {
        try {
            return printStyleUtils.setQRCodeStyle(content, position, width);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] printBarCodeReceipt(String content, int align) {
        try {
            return printStyleUtils.setBarCodeStyle(content, align);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Image receipts are not built here.
     *
     * @param bitmap bitmap
     * @param align  not used
     * @return always null
     */
    @Override
    public byte[] printImage(Bitmap bitmap, int align) {
        return null;
    }

    @Override
    public byte[] getSignMsg(Receipt receipt) throws UnsupportedEncodingException {
        StringBuilder signMsg = new StringBuilder();
        signMsg.append(A8TextStyle.setSmallSize()).append("\n");
        signMsg.append(A8TextStyle.setSplitLine());
        signMsg.append(A8TextStyle.FONT_LEFT).append("本人确认以上交易，同意将其记入本账户").append("\n");
        signMsg.append(A8TextStyle.FONT_LEFT).append("备注(REFERENCE):").append("\n");
        signMsg.append(A8TextStyle.setSplitLine());

        Map<String, String> f57map = receipt.getField57();
        // Key "A8" in field 57 holds the QR content; its styled bytes from printQRCodeReceipt
        // (position 1, width 150) are turned back into a String with the platform charset before
        // the whole text is encoded.
        if (f57map != null && !TextUtils.isEmpty(f57map.get("A8"))) {
            signMsg.append(new String(printQRCodeReceipt(f57map.get("A8"), 1, 150)));
        }
        // Key "A7" adds a blank centred line and then its value centred, after any QR code.
        if (f57map != null && !TextUtils.isEmpty(f57map.get("A7"))) {
            signMsg.append(A8TextStyle.FONT_CENTER).append("\n");
            signMsg.append(A8TextStyle.FONT_CENTER).append(f57map.get("A7")).append("\n");
        }
        // GBK encoding is needed for the Chinese lines; an unsupported charset surfaces as the
        // declared exception.
        return signMsg.toString().getBytes("gbk");
    }
}
