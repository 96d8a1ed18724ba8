/*
 * Builds printer script bytes for receipts, QR and bar codes, cash and settlement slips, and the
 * signature block, mostly by handing the work to PrintStyleUtils. Most methods catch their
 * exceptions, log them and return null, so callers must check for null before printing. Receipt
 * methods rewrite the receipt's transaction code into a display form before styling. getSignMsg
 * writes its own script text and encodes it as GBK.
 */
package com.brarenor.pos.newland;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brarenor.pos.IPosPrintStyleHelper;
import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.newland.util.PrintStyleUtils;
import com.brarenor.pos.util.ReceiptFormatUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class N900PrintStyleHelper implements IPosPrintStyleHelper {

    private PrintStyleUtils printStyleUtils;

    public N900PrintStyleHelper() {
        printStyleUtils = new PrintStyleUtils();
    }

    @Override
    public byte[] printCommonReceipt(Receipt receipt, ExtraInfo extraInfo, String transCode, boolean isDCCPay, boolean hasSignMsg) {
        // Stays null if mapping the transaction code or applying a style throws.
        byte[] datas = null;
        try {
            String transType = ReceiptFormatUtils.getTransType(transCode);
            // Changes the caller's receipt: the transaction code is replaced by the mapped type
            // text.
            receipt.setTransCode(transType);
            // DCC takes priority over everything; otherwise a non-null extraInfo selects the IC
            // style, and without one the common style is used.
            if (isDCCPay) {
                datas = printStyleUtils.setDCCPayStyle(receipt, hasSignMsg);
            } else if (extraInfo != null) {
                datas = printStyleUtils.setICTransStyle(receipt, hasSignMsg);
            } else {
                datas = printStyleUtils.setCommonStyle(receipt, hasSignMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    @Override
    public byte[] printQRReceipt(Receipt reding, String transCode) {
        String brandLogo = reding.getCardBrand();
        // A brand starting with WXP or ALP becomes a Chinese wallet label and prefixes the
        // transaction type. Any other non-empty brand returns null, and a null or empty brand
        // skips this check.
        if (!TextUtils.isEmpty(brandLogo)) {
            if (brandLogo.startsWith("WXP")) {
                brandLogo = "微信";
            } else if (brandLogo.startsWith("ALP")) {
                brandLogo = "支付宝";
            } else {
                return null;
            }
        }
        byte[] datas = null;
        try {
            String transType = ReceiptFormatUtils.getTransType(transCode);
            reding.setTransCode(brandLogo + transType);
            datas = printStyleUtils.setQRStyle(reding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }


    @Override
    public byte[] printCashTrans(Receipt reding, ExtraInfo extraInfo) {
        // Only UnsupportedEncodingException is caught here, so other exceptions still reach the
        // caller.
        try {
            return printStyleUtils.setCashDetailStyle(reding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] printCashSettlesDetail(Receipt reding, List<ExtraInfo> extraInfos) {
        try {
            return printStyleUtils.setCashSettlesDetailStyle(reding, extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] printCashSettlesTotal(Receipt reding, List<ExtraInfo> extraInfos) {
        try {
            return printStyleUtils.setCashTotalStyle(reding, extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<byte[]> printSettlesDetail(Receipt reding, List<ExtraInfo> list) {
        try {
            return printStyleUtils.setSettleDetailStyle(reding, list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<byte[]> printSettlesTotal(Receipt reding, List<ExtraInfo> list) {
        try {
            return printStyleUtils.setSettleTotalStyle(reding, list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] printQRCodeReceipt(String qrCode, int position, int width) {
        try {
            return printStyleUtils.setQRCodeStyle(qrCode, position, width);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] printBarCodeReceipt(String qrCode, int position) {
        try {
            return printStyleUtils.setBarCodeStyle(qrCode, position);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void printImage(Bitmap image, int offset) {

    }

    @Override
    public byte[] getSignMsg() throws UnsupportedEncodingException {
        StringBuffer msg = new StringBuffer();
        msg.append("!hz sn").append("\n");
        msg.append("!asc sn").append("\n");
        msg.append("*line").append("\n");
        msg.append("*text l ").append("本人确认以上交易，同意将其记入本账户").append("\n");
        msg.append("*text l ").append("备注(REFERENCE):").append("\n");
        msg.append("*line").append("\n");
        return msg.toString().getBytes("gbk");
    }
}
