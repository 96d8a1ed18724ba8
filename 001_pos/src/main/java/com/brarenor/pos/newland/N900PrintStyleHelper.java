/*
 * Turns receipt data into printer script bytes for each receipt kind by choosing a style and
 * handing the Receipt to PrintStyleUtils. Trade and QR receipts first overwrite the receipt's
 * transaction code from the operator string, so the caller's Receipt is changed. Except for
 * getSignMsg, which throws, the builders log failures and return null, so a null result means
 * nothing was produced.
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

public class N900PrintStyleHelper implements IPosPrintStyleHelper{

    private PrintStyleUtils printStyleUtils = new PrintStyleUtils();

    @Override
    public byte[] printCommonReceipt(Receipt data, ExtraInfo extraInfo,String operator, boolean isForeignTrans, boolean isSignMsg) {

        byte[] printBuf = null;
        try {
            String transType = ReceiptFormatUtils.getTransType(operator);
            data.setTransCode(transType);

            // Foreign-currency trades take precedence. Otherwise, any ExtraInfo selects the
            // IC-card style, and its absence selects the plain style. For example, isForeignTrans
            // true with extraInfo set still gives the DCC layout.
            if (isForeignTrans) {
                printBuf = printStyleUtils.setDCCPayStyle(data, isSignMsg);
            } else if (extraInfo != null) {
                printBuf = printStyleUtils.setICTransStyle(data, isSignMsg);
            } else {
                printBuf = printStyleUtils.setCommonStyle(data, isSignMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printBuf;
    }

    @Override
    public byte[] printQRReceipt(Receipt data, String operator) {
        String cardBrand = data.getCardBrand();
        // A wallet code prefix is swapped for its Chinese brand label. Any other non-empty brand
        // returns null before any styling, so nothing is printed.
        if (!TextUtils.isEmpty(cardBrand)) {
            if (cardBrand.startsWith("WXP")) {
                cardBrand = "微信";
            } else if (cardBrand.startsWith("ALP")) {
                cardBrand = "支付宝";
            } else {
                return null;
            }
        }

        byte[] printCommd = null;
        try {
            String transType = ReceiptFormatUtils.getTransType(operator);
            // The transaction code becomes the brand label followed by the type text that
            // getTransType derives from the operator.
            data.setTransCode(cardBrand + transType);
            printCommd = printStyleUtils.setQRStyle(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printCommd;
    }

    @Override
    public byte[] printCashTrans(Receipt data, ExtraInfo extraInfo) {
        try {
            return printStyleUtils.setCashDetailStyle(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cash and settlement builders pass the data and extras straight to their style methods and
     * differ only in the method called.
     */
    @Override
    public byte[] printCashSettlesDetail(Receipt data, List<ExtraInfo> extraInfos) {
        try {
            return printStyleUtils.setCashSettlesDetailStyle(data, extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] printCashSettlesTotal(Receipt data, List<ExtraInfo> extraInfos) {
        try {
            return printStyleUtils.setCashTotalStyle(data, extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] printSettlesDetail(Receipt data, List<ExtraInfo> extraInfos) {
        try {
            return printStyleUtils.setSettleDetailStyle(data, extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] printSettlesTotal(Receipt data, List<ExtraInfo> extraInfos) {
        try {
            return printStyleUtils.setSettleTotalStyle(data, extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void printImage(Bitmap bitmap, int offset) {

    }

    /**
     * Position and width go straight to the QR style, and no range is checked here.
     */
    @Override
    public byte[] printQRCodeReceipt(String qrCode,int position,int width){
        try {
            return printStyleUtils.setQRCodeStyle(qrCode,position,width);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] printBarCodeReceipt(String barCode,int position) {
        try {
            return printStyleUtils.setBarCodeStyle(barCode,position);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getSignMsg() throws UnsupportedEncodingException {

        // Lines starting with ! or * are printer script directives. The block is a confirmation
        // sentence and a remarks label, framed by two *line rules.
        StringBuffer sb = new StringBuffer();
        sb.append("!hz sn" + "\n").append("!asc sn" + "\n");

        sb.append("*line" + "\n");
        sb.append("*text l ").append("本人确认以上交易，同意将其记入本账户").append("").append("\n");

        sb.append("*text l ").append("备注(REFERENCE):").append("\n");
        sb.append("*line" + "\n");

        // GBK carries the Chinese text as bytes, and an unsupported encoding is thrown to the
        // caller rather than turned into null.
        return sb.toString().getBytes("gbk");

    }


}
