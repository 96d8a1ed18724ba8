/*
 * Builds receipt and settlement slips as line-based printer script text and encodes that text as
 * GBK bytes. Lines starting with "!" are settings such as !hz, !asc, !yspace, !gray and !qrcode.
 * Lines starting with "*" print text, rules, QR codes or barcodes, and the letters l, c and r
 * after them mean left, centre and right. The single-slip builders each read one Receipt and
 * return one byte array, embedding QR content from the receipt's field57 map through
 * setQRCodeStyle. The settlement builders collect script fragments in a list and pass it to a
 * splitter, which packs them into byte chunks of roughly 2000 characters. The total slip routes
 * its rows through setUpTotal, itemTotalStyle and two sum helpers, and no state is kept between
 * calls.
 */
package com.brarenor.pos.szzt.util;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.newland.util.PrintStyleUtils;
import com.brarenor.pos.util.ReceiptFormatUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so any instance can serve any call, and splitList can be used statically without
 * one.
 */
public class KS8223PrintStyleUtils {

    /**
     * Sale-style slip with a header, a merchant block, a card block, the transaction identifiers
     * and the amount, then an optional signature and remark footer. An empty title or subtitle
     * prints 无, while any other empty field prints nothing after its label, so every label line is
     * always present.
     */
    public byte[] setCommonStyle(Receipt receipt, boolean showSign) throws UnsupportedEncodingException{
        StringBuffer buffer = new StringBuffer();
        buffer.append("!hz n\n!asc n\n");
        buffer.append("!yspace 20\n");

        // The title is centred with the n pair and yspace 20, and the next lines switch to the sn
        // pair and yspace 4 for the subtitle and body.
        buffer.append("*text c " + (TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()) + "\n");
        buffer.append("!hz sn\n!asc sn\n");
        buffer.append("!yspace 4\n");
        buffer.append("*text l " + (TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()) + "\n");

        buffer.append("*line\n");

        // field57 may be null, and every lookup below checks for that first. A receipt without the
        // map still prints, with blank merchant and terminal codes for kinds 0 and 1 and without
        // the QR or A7 footer text.
        Map<String, String> field57 = receipt.getField57();
        buffer.append("*text l " + "商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        // Kinds 0 and 1 take the merchant and terminal codes from field57 keys A2 and A3, and kind
        // 2 takes them from the receipt's own getters. Any other kind prints neither line, so the
        // two rules end up next to each other.
        switch (receipt.getKind()) {
            case 0:
            case 1:
                buffer.append("*text l " + "商户编号(MERCHANT CODE):" + ((field57 == null || TextUtils.isEmpty(field57.get("A2"))) ? "" : field57.get("A2")) + "\n");
                buffer.append("*text l " + "终端编号(TERMINAL CODE):" + ((field57 == null || TextUtils.isEmpty(field57.get("A3"))) ? "" : field57.get("A3")) + "\n");
                break;
            case 2:
                buffer.append("*text l " + "商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
                buffer.append("*text l " + "终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
                break;
        }
        buffer.append("*line\n");

        buffer.append("*text l " + "卡号(CARD NO):" + (TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()) + "\n");

        // The expiry line is the only optional row in the card block and is left out entirely,
        // label included, when the value is empty.
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            buffer.append("*text l " + "有效期:" + receipt.getValidateTime() + "\n");
        }

        // ReceiptFormatUtils maps the transaction code to the printed type name. The type line
        // alone is written in the n pair, and the body then goes back to sn.
        String transType = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        buffer.append("!hz n\n!asc n\n");
        buffer.append("*text l " + "交易类型:" + transType + "\n");

        buffer.append("!hz sn\n!asc sn\n");

        buffer.append("*line\n");

        // In the identifier block each label prints even when its value is empty, so the slip
        // layout does not shift.
        buffer.append("*text l " + "批次号(BATCH NO):" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        buffer.append("*text l " + "凭证号(VOUCHER NO):" + (TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()) + "\n");
        buffer.append("*text l " + "授权码(AUTH NO):" + (TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()) + "\n");
        buffer.append("*text l " + "日期/时间(DATE/TIME):" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        buffer.append("*text l " + "参考号(REF NO):" + (TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()) + "\n");

        // The amount label and value use the l pair. When getTransAmt is empty the value line is
        // blank; otherwise it is CNY plus the amount as given, so "12.30" prints "CNY 12.30".
        buffer.append("!hz l\n!asc l\n");
        buffer.append("*text l " + "交易金额(AMOUNT):" + "\n");
        buffer.append("*text l " + (TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()) + "\n");

        // getTransCode must be non-null here, because switching on a null String throws
        // NullPointerException. The four listed codes add an empty TIPS line, still in the l pair,
        // and all other codes add nothing.
        switch (receipt.getTransCode()) {
            case "PER":
            case "ACR":
            case "PER2EDC":
            case "ACR2EDC":
                buffer.append("*text l " + "TIPS(CNY)：" + "\n");
                break;
        }

        // The footer prints only when showSign is true. It resets to the sn pair first because the
        // amount lines left the l pair as the last setting emitted.
        if (showSign) {
            buffer.append("!hz sn\n!asc sn\n");
            buffer.append("*text l " + "消费者签名:" + "\n");
            buffer.append("*text l " + "     " + "\n");
            buffer.append("*line\n");
            buffer.append("*text l " + "备注(REFERENCE):" + "\n");
            buffer.append("*line\n");
            if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
                // setQRCodeStyle with position 1 centres the A8 value at width 150. Its returned
                // bytes are wrapped in new String using the platform default charset so they can
                // be appended, and the whole buffer is encoded as GBK at the end.
                buffer.append(new String(setQRCodeStyle(field57.get("A8"), 1, 150)));
            }

            // A7 prints as a centred line after an empty centred line that acts as spacing.
            if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
                buffer.append("*text c " + "\n");
                buffer.append("*text c " + field57.get("A7") + "\n");
            }
        }

        // GBK encodes the Chinese labels as two-byte characters, and this call is the source of
        // the declared UnsupportedEncodingException.
        return buffer.toString().getBytes("gbk");
    }

    /**
     * Scan-code payment slip with the same header and merchant block as setCommonStyle. It has no
     * card, expiry or auth-code lines, adds an order-number line, and always prints the remark, QR
     * and A7 footer with no signature flag.
     */
    public byte[] setQRStyle(Receipt receipt) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("!hz n\n!asc n\n");
        buffer.append("!yspace 20\n");

        buffer.append("*text c " + (TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()) + "\n");
        buffer.append("!hz sn\n!asc sn\n");
        buffer.append("!yspace 4\n");
        buffer.append("*text l " + (TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()) + "\n");

        buffer.append("*line\n");

        Map<String, String> field57 = receipt.getField57();
        buffer.append("*text l " + "商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        switch (receipt.getKind()) {
            case 0:
            case 1:
                buffer.append("*text l " + "商户编号(MERCHANT CODE):" + ((field57 == null || TextUtils.isEmpty(field57.get("A2"))) ? "" : field57.get("A2")) + "\n");
                buffer.append("*text l " + "终端编号(TERMINAL CODE):" + ((field57 == null || TextUtils.isEmpty(field57.get("A3"))) ? "" : field57.get("A3")) + "\n");
                break;
            case 2:
                buffer.append("*text l " + "商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
                buffer.append("*text l " + "终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
                break;
        }
        buffer.append("*line\n");

        // Unlike the card slips, the type line is not switched to the n pair, so it prints in the
        // sn pair the header left behind.
        buffer.append("*text l " + "交易类型:" + ReceiptFormatUtils.getTransType(receipt.getTransCode()) + "\n");

        // !gray 5 appears only in this slip and is not reset afterwards, so it stays the last gray
        // setting in the returned script.
        buffer.append("!gray 5\n");
        buffer.append("!hz sn\n!asc sn\n");

        buffer.append("*line\n");

        buffer.append("*text l " + "批次号(BATCH NO):" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        buffer.append("*text l " + "凭证号(VOUCHER NO):" + (TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()) + "\n");

        buffer.append("*text l " + "日期/时间(DATE/TIME):" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        // The order number comes from getRevOrderNum and appears only on this slip.
        buffer.append("*text l " + "订单号(ORDER NO):" + (TextUtils.isEmpty(receipt.getRevOrderNum()) ? "" : receipt.getRevOrderNum()) + "\n");

        buffer.append("*text l " + "参考号(REF NO):" + (TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()) + "\n");

        buffer.append("!hz l\n!asc l\n");
        buffer.append("*text l " + "交易金额(AMOUNT):" + "\n");
        buffer.append("*text l " + (TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()) + "\n");

        // Switches back to sn before the remark footer, undoing the l pair set for the amount.
        buffer.append("!hz sn\n!asc sn\n");

        buffer.append("*line\n");
        buffer.append("*text l " + "备注:" + "\n");
        buffer.append("*line\n");

        // Same A8 QR and A7 text footer as the other slips, but it is not gated on showSign.
        if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
            buffer.append(new String(setQRCodeStyle(field57.get("A8"), 1, 150)));
        }

        if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
            buffer.append("*text c " + "\n");
            buffer.append("*text c " + field57.get("A7") + "\n");
        }

        return buffer.toString().getBytes("gbk");
    }

    /**
     * IC card slip whose body matches setCommonStyle except that it has no TIPS line. In the
     * signature footer the closing rule follows the QR and A7 content instead of coming before it.
     */
    public byte[] setICTransStyle(Receipt receipt, boolean showSign) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("!hz n\n!asc n\n");
        buffer.append("!yspace 20\n");

        buffer.append("*text c " + (TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()) + "\n");
        buffer.append("!hz sn\n!asc sn\n");
        buffer.append("!yspace 4\n");
        buffer.append("*text l " + (TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()) + "\n");

        buffer.append("*line\n");

        Map<String, String> field57 = receipt.getField57();
        buffer.append("*text l " + "商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        switch (receipt.getKind()) {
            case 0:
            case 1:
                buffer.append("*text l " + "商户编号(MERCHANT CODE):" + ((field57 == null || TextUtils.isEmpty(field57.get("A2"))) ? "" : field57.get("A2")) + "\n");
                buffer.append("*text l " + "终端编号(TERMINAL CODE):" + ((field57 == null || TextUtils.isEmpty(field57.get("A3"))) ? "" : field57.get("A3")) + "\n");
                break;
            case 2:
                buffer.append("*text l " + "商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
                buffer.append("*text l " + "终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
                break;
        }
        buffer.append("*line\n");

        buffer.append("*text l " + "卡号(CARD NO):" + (TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()) + "\n");

        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            buffer.append("*text l " + "有效期:" + receipt.getValidateTime() + "\n");
        }

        String transType = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        buffer.append("!hz n\n!asc n\n");
        buffer.append("*text l " + "交易类型:" + transType + "\n");

        buffer.append("!hz sn\n!asc sn\n");

        buffer.append("*line\n");

        buffer.append("*text l " + "批次号(BATCH NO):" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        buffer.append("*text l " + "凭证号(VOUCHER NO):" + (TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()) + "\n");
        buffer.append("*text l " + "授权码(AUTH NO):" + (TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()) + "\n");
        buffer.append("*text l " + "日期/时间(DATE/TIME):" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        buffer.append("*text l " + "参考号(REF NO):" + (TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()) + "\n");

        buffer.append("!hz l\n!asc l\n");
        buffer.append("*text l " + "交易金额(AMOUNT):" + "\n");
        buffer.append("*text l " + (TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()) + "\n");

        if (showSign) {
            buffer.append("!hz sn\n!asc sn\n");
            buffer.append("*text l " + "消费者签名:" + "\n");
            buffer.append("*text l " + "     " + "\n");
            buffer.append("*line\n");
            buffer.append("*text l " + "备注(REFERENCE):" + "\n");

            if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
                buffer.append(new String(setQRCodeStyle(field57.get("A8"), 1, 150)));
            }

            if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
                buffer.append("*text c " + "\n");
                buffer.append("*text c " + field57.get("A7") + "\n");
            }
            buffer.append("*line\n");
        }

        return buffer.toString().getBytes("gbk");
    }

    /**
     * Currency-conversion slip whose amount section exists only when getBillingCurr is non-empty.
     * With an empty billing currency no amount lines print at all, only the header, the
     * identifiers and the optional footer.
     */
    public byte[] setDCCPayStyle(Receipt receipt, boolean showSign) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("!hz n\n!asc n\n");
        buffer.append("!yspace 20\n");

        buffer.append("*text c " + (TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()) + "\n");
        buffer.append("!hz sn\n!asc sn\n");
        buffer.append("!yspace 4\n");
        buffer.append("*text l " + (TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()) + "\n");

        buffer.append("*line\n");
        buffer.append("*text l " + "商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");

        Map<String, String> field57 = receipt.getField57();
        switch (receipt.getKind()) {
            case 0:
            case 1:
                buffer.append("*text l " + "商户编号(MERCHANT CODE):" + ((field57 == null || TextUtils.isEmpty(field57.get("A2"))) ? "" : field57.get("A2")) + "\n");
                buffer.append("*text l " + "终端编号(TERMINAL CODE):" + ((field57 == null || TextUtils.isEmpty(field57.get("A3"))) ? "" : field57.get("A3")) + "\n");
                break;
            case 2:
                buffer.append("*text l " + "商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
                buffer.append("*text l " + "终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
                break;
        }
        buffer.append("*line\n");

        buffer.append("*text l " + "卡号(CARD NO):" + (TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()) + "\n");

        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            buffer.append("*text l " + "有效期:" + receipt.getValidateTime() + "\n");
        }

        String transType = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        buffer.append("!hz n\n!asc n\n");
        buffer.append("*text l " + "交易类型:" + transType + "\n");

        buffer.append("!hz sn\n!asc sn\n");
        buffer.append("*line\n");

        buffer.append("*text l " + "批次号(BATCH NO):" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        buffer.append("*text l " + "凭证号(VOUCHER NO):" + (TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()) + "\n");
        buffer.append("*text l " + "授权码(AUTH NO):" + (TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()) + "\n");
        buffer.append("*text l " + "日期/时间(DATE/TIME):" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        buffer.append("*text l " + "参考号(REF NO):" + (TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()) + "\n");

        // Gate for the conversion block. The four values are read once into locals, and any null
        // among them is concatenated as the text null.
        if (!TextUtils.isEmpty(receipt.getBillingCurr())) {
            String billingAmt = receipt.getBillingAmt();
            String transRate = receipt.getTransRate();
            String transCurr = receipt.getTransCurr();
            String billingCurr = receipt.getBillingCurr();

            buffer.append("!hz l\n!asc l\n");
            buffer.append("*text l " + "交易金额(AMOUNT):" + "\n");
            // The transaction amount is labelled with transCurr instead of CNY, so transCurr USD
            // with amount 10.00 prints "USD 10.00".
            buffer.append("*text l " +  transCurr + " "
                    + (TextUtils.isEmpty(receipt.getTransAmt()) ? "" : receipt.getTransAmt()) + "\n");
            buffer.append("*text l " + "TIPS(" + transCurr + "):" + "\n");

            buffer.append("!hz sn\n!asc sn\n");
            buffer.append("*line\n");

            buffer.append("*text l " + "Sale Amount:" + "\n");
            buffer.append("*text l " + " " + transCurr + (TextUtils.isEmpty(receipt.getTransAmt()) ? " " : " " + receipt.getTransAmt()) + " " + "\n");
            // The rate line reads as one unit of transCurr in billingCurr, so CNY, 0.14 and USD
            // give "1 CNY = 0.14 USD". The mark-up text is fixed and not computed from the rate.
            buffer.append("*text l " + "Exchange Rate: " + "1 " + transCurr + " = " + transRate + " " + billingCurr + "\n");
            buffer.append("*text l " + "mark up 3.0%" + "\n");
            buffer.append("*text l " + "Transaction Currency:" + " " + billingCurr + " " + "\n");
            // The provider sentence names the merchant from getMerName, or leaves a blank before
            // the closing period when that name is empty.
            buffer.append("*text l " + "This currency conversion service is provided by the " + " " + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + " .\n");
            buffer.append("*text l " + "I have been offered the choice to pay in" + " " + billingCurr + " or " + transCurr + " ."
                    + "I choose the transaction currency by checking one of the boxes below:" + "\n");

            buffer.append("!hz l\n!asc l\n");
            // Two empty boxes side by side, in the l pair, for the cardholder to tick. The padding
            // in this line and the following lines lays the choices out as columns, billing
            // currency on the left and transaction currency on the right.
            buffer.append("*text l " + "  □" + "       OR       " + "□" + "\n");

            buffer.append("!hz sn\n!asc sn\n");
            // getTransAmt is used here without the empty check used elsewhere, so a null amount
            // prints as the text null.
            buffer.append("*text l " + "  " + billingAmt + " " + billingCurr + "                          " + receipt.getTransAmt() + " " + transCurr + "\n");
            buffer.append("*text l " + "Total Transaction         Total Transaction" + "\n");
            buffer.append("*text l " + "    Amount" + "                 Amount" + "\n");
            buffer.append("*text l " + billingCurr + " Transaction Currency " + transCurr + " " + "Transaction Currency" + "\n");
        }

        // Unlike the other footers, this one emits no sn pair first, because the lines before it
        // already leave sn as the last setting whether or not the conversion block ran.
        if (showSign) {
            buffer.append("*text l " + "消费者签名:" + "\n");
            buffer.append("*text l " + "     " + "\n");
            buffer.append("*line\n");
            // The confirmation sentence under the signature line is printed only on this slip.
            buffer.append("*text l " + "本人确认以上交易，同意将其记入本账户" + "\n");
            buffer.append("*text l " + "备注(REFERENCE):" + "\n");
            buffer.append("*line\n");

            if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
                buffer.append(new String(setQRCodeStyle(field57.get("A8"), 1, 150)));
            }

            if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
                buffer.append("*text c " + "\n");
                buffer.append("*text c " + field57.get("A7") + "\n");
            }
        }

        return buffer.toString().getBytes("gbk");
    }

    /**
     * Settlement detail slip built as separate fragments so that splitList can break between them.
     * extraInfos and its elements must be non-null, since size() and the getters are called on
     * them directly.
     */
    public List<byte[]> setSettleDetailStyle(Receipt receipt, List<ExtraInfo> extraInfos) throws UnsupportedEncodingException {
        List<String> images = new LinkedList<String>();
        // Three blank left-aligned text lines lead the slip.
        images.add("*text l       \n*text l       \n*text l       \n");
        images.add("!hz n\n!asc n\n!yspace 20\n!gray 8\n");
        // The heading text is fixed and is not taken from getTitle.
        images.add("*text c 结算明细单\n");
        images.add("!hz sn\n!asc sn\n");
        images.add("!yspace 4\n");
        images.add("*text l 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        images.add("*text l 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        images.add("*text l 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        images.add("*text l 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        images.add("*text l 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");

        images.add("!hz s\n!asc s\n!yspace 4\n");
        images.add("*line\n");
        images.add("!hz sn\n!asc sn\n");
        images.add("!yspace 4\n");
        // The column heading is spaced by hand to sit over rows made of a trace number plus three
        // spaces and addSpace widths 4, 6 and 13. Changing either the heading or the row widths
        // means changing the other to keep them aligned.
        images.add("*text l 凭证号   类型   授权码     金额     卡号／帐户\n");
        images.add("!hz s\n!asc s\n!yspace 4\n");
        images.add("*line\n");
        for (int i = 0; i < extraInfos.size(); i++) {
            ExtraInfo extraInfo = extraInfos.get(i);
            // Each row holds the trace number, the original transaction code, the auth code and
            // the amount, each passed through addSpace with the shown width and mode, then the
            // account number as returned by handleCardNum.
            String s = "*text l " + extraInfo.getTermTraceNum() + "   " +
                    ReceiptFormatUtils.addSpace(extraInfo.getBeforeTransCode(), 4, 0) +
                    ReceiptFormatUtils.addSpace(extraInfo.getRespAuthCode(), 6, 0) +
                    ReceiptFormatUtils.addSpace(extraInfo.getTransAmt(), 13, 2) +
                    ReceiptFormatUtils.handleCardNum(extraInfo.getAcctNum()) + "\n";
            images.add(s);
        }
        images.add("!hz sn\n!asc sn\n!yspace 4\n");
        images.add("*line\n");

        // Uses this class's splitList, not the PrintStyleUtils version that the cash methods call.
        return splitList(images);
    }

    /**
     * Settlement total slip made of per-brand sections from setUpTotal, followed by a grand total
     * row computed from the same list by getTransCountSum and getTransAmtSum.
     */
    public List<byte[]> setSettleTotalStyle(Receipt receipt, List<ExtraInfo> extraInfos) throws UnsupportedEncodingException {
        List<String> datas = new LinkedList<>();
        datas.add("!hz n\n!asc n\n!yspace 20\n!gray 8\n");
        datas.add("*text c 结算总计单\n");
        datas.add("!hz sn\n!asc sn\n!yspace 4\n");
        datas.add("*text l 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        datas.add("*text l 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        datas.add("*text l 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        datas.add("*text l 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        datas.add("*text l 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        datas.add("!hz n\n!asc n\n !yspace 4\n !gray 8\n");
        datas.add("*line\n");

        // Right-aligned heading for type, count and amount, matching the widths 10, 6 and 13 used
        // by itemTotalStyle and the total row.
        datas.add("*text r 类型    笔数    金额\n");
        datas.add("*line\n");
        setUpTotal(datas, extraInfos);
        datas.add("!hz sn\n!asc sn\n!yspace 4\n");

        // The grand total shows the count sum as an integer string and the amount sum rounded to
        // two places. Sub sums of 10.5 and 3.255, for example, give 13.75.
        datas.add("*text r " + ReceiptFormatUtils.addSpace("总计", 10, 2) +
                ReceiptFormatUtils.addSpace(getTransCountSum(extraInfos), 6, 2) +
                ReceiptFormatUtils.addSpace(getTransAmtSum(extraInfos), 13, 2) + "\n");
        datas.add("!hz sn\n!asc sn\n!yspace 4\n");
        datas.add("*line\n");

        return splitList(datas);
    }

    /**
     * Writes one section per ExtraInfo: an optional brand heading, a subtype label line, then the
     * four rows from itemTotalStyle. Null entries and entries with an empty brand are skipped
     * entirely.
     */
    private void setUpTotal(List<String> datas, List<ExtraInfo> extraInfos) {
        // cupBrandtype is shared across iterations and is overwritten only by a matching brand
        // case. For a brand outside cup, upi, foreign and qr, no heading is added and the label
        // line reuses the previous entry's label, or is empty if no label came before.
        String cupBrandtype = "";
        // There is one flag per brand, true until the first entry of that brand has printed its
        // heading, and every inner branch clears it, so each heading appears at most once.
        // Headings follow list order, so entries of one brand that are not adjacent print under
        // whichever heading came last.
        boolean cup = true,
                upi = true,
                fgn = true,
                qr = true;
        for (ExtraInfo extraInfo: extraInfos) {
            if (extraInfo == null || TextUtils.isEmpty(extraInfo.getSubCardBrand())) {
                continue;
            }

            // The brand match ignores case because the value is lowercased with the default
            // locale.
            switch (extraInfo.getSubCardBrand().toLowerCase()) {
                case "cup":
                    if (cup) {
                        datas.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        datas.add("*text l 银联境内卡(CUP):\n");
                    }
                    // getSubCardType must be non-null for cup, upi and foreign, because a switch
                    // on a null String throws. The qr branch uses equals on a constant and accepts
                    // null.
                    switch (extraInfo.getSubCardType()) {
                        case "1":
                            cup = false;
                            cupBrandtype = "借记卡";
                            break;
                        case "4":
                            cup = false;
                            cupBrandtype = "私有预付卡";
                            break;
                        case "0":
                            cup = false;
                            cupBrandtype = "未知";
                            break;
                        case "2":
                            cup = false;
                            cupBrandtype = "贷记卡";
                            break;
                        case "#":
                            cup = false;
                            cupBrandtype = "基本";
                            break;
                        // Unlisted subtypes get the same label as type 0.
                        default:
                            cup = false;
                            cupBrandtype = "未知";
                            break;
                    }
                    break;
                case "upi":
                    if (upi) {
                        datas.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        datas.add("*text l 银联境外卡(UPI):\n");
                    }
                    switch (extraInfo.getSubCardType()) {
                        case "1":
                            upi = false;
                            cupBrandtype = "借记卡";
                            break;
                        case "4":
                            upi = false;
                            cupBrandtype = "私有预付卡";
                            break;
                        case "0":
                            upi = false;
                            cupBrandtype = "未知";
                            break;
                        case "2":
                            upi = false;
                            cupBrandtype = "贷记卡";
                            break;
                        case "#":
                            upi = false;
                            cupBrandtype = "基本";
                            break;
                        default:
                            upi = false;
                            cupBrandtype = "未知";
                            break;
                    }
                    break;
                case "foreign":
                    if (fgn) {
                        datas.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        datas.add("*text l 外卡:\n");
                    }
                    // Foreign subtypes are three-letter codes mapped to scheme names, and anything
                    // else is labelled as other foreign cards.
                    switch (extraInfo.getSubCardType()) {
                        case "VIS":
                            cupBrandtype = "维萨卡(VISA)";
                            fgn = false;
                            break;
                        case "MCC":
                            cupBrandtype = "万事达卡(MASTER)";
                            fgn = false;
                            break;
                        case "AME":
                            cupBrandtype = "美国运通卡(AE)";
                            fgn = false;
                            break;
                        case "DNC":
                            cupBrandtype = "大莱卡";
                            fgn = false;
                            break;
                        case "JCB":
                            cupBrandtype = "JCB卡";
                            fgn = false;
                            break;
                        case "DFS":
                            cupBrandtype = "发现卡";
                            fgn = false;
                            break;
                        case "PRP":
                            cupBrandtype = "预付卡";
                            fgn = false;
                            break;
                        default:
                            cupBrandtype = "其他外卡";
                            fgn = false;
                            break;
                    }
                    break;
                case "qr":
                    if (qr) {
                        datas.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        datas.add("*text l 扫码类交易\n");
                    }
                    if ("WXP".equals(extraInfo.getSubCardType())) {
                        cupBrandtype = "微信(WeChat)";
                        qr = false;
                    } else if ("ALP".equals(extraInfo.getSubCardType())) {
                        cupBrandtype = "支付宝(alipay)";
                        qr = false;
                    } else {
                        cupBrandtype = "未知";
                        qr = false;
                    }
                    break;
                default:
                    break;
            }
            // The subtype label is indented under the heading and followed by the entry's sale,
            // refund, completion and subtotal rows.
            datas.add("*text l   " + cupBrandtype + ":\n");
            itemTotalStyle(datas, extraInfo);
        }
    }

    /**
     * Sums getSubCountSum over all entries. A value that does not parse as an int, null included,
     * is logged and skipped, so "3", "2", "x" gives "5", and an empty or null list gives "0".
     */
    private String getTransCountSum(List<ExtraInfo> extraInfos) {
        int count = 0;
        if (extraInfos == null || extraInfos.isEmpty()) {
            return String.valueOf(count);
        }

        for (ExtraInfo extraInfo: extraInfos) {
            String countSum = extraInfo.getSubCountSum();
            try {
                int parseInt = Integer.parseInt(countSum);
                count += parseInt;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(count);
    }

    /**
     * Adds each getSubAmtSum as a BigDecimal, skipping values the constructor rejects, then sets
     * scale 2 with HALF_DOWN. An exact half is dropped, so 13.755 becomes 13.75 and 13.756 becomes
     * 13.76; an empty or null list yields 0.00.
     */
    private String getTransAmtSum(List<ExtraInfo> extraInfos) {
        String amtSum = "0";
        BigDecimal amt = new BigDecimal(amtSum);
        if (extraInfos == null || extraInfos.isEmpty()) {
            return amt.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
        }

        for (ExtraInfo extraInfo: extraInfos) {
            String subAmtSum = extraInfo.getSubAmtSum();
            try {
                amt = amt.add(new BigDecimal(subAmtSum));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return amt.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
    }

    /**
     * Appends four right-aligned rows for one entry, using the entry's own count and amount
     * strings as given without reformatting, then a rule. A null list is ignored.
     */
    private void itemTotalStyle(List<String> datas, ExtraInfo extraInfo) {
        if (datas == null) {
            return;
        }
        // 消费
        datas.add("!hz sn\n!asc sn\n!yspace 4\n");
        datas.add("*text r " + ReceiptFormatUtils.addSpace("消费", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubSaleCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubSaleAmtSum(), 13, 2) + "\n");
        // 退货
        datas.add("*text r " + ReceiptFormatUtils.addSpace("退货", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSunRefundCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubRefundAmtSum(), 13, 2) + "\n");
        // 预授权完成
        datas.add("*text r " + ReceiptFormatUtils.addSpace("预授权完成", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteAmtSum(), 13, 2) + "\n");
        // 小计
        datas.add("*text r " + ReceiptFormatUtils.addSpace("小计", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubAmtSum(), 13, 2) + "\n");

        datas.add("*line\n");

    }

    /**
     * Cash slip with a fixed cash transaction type. The merchant codes come from the receipt
     * getters whatever its kind, and there are no card, batch, trace or reference lines.
     */
    public byte[] setCashDetailStyle(Receipt receipt) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("!hz n\n!asc n\n");
        buffer.append("!yspace 20\n");

        buffer.append("*text c " + (TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()) + "\n");
        buffer.append("!hz sn\n!asc sn\n");
        buffer.append("!yspace 4\n");
        buffer.append("*text l " + (TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()) + "\n");

        buffer.append("*line\n");

        buffer.append("*text l " + "商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        buffer.append("*text l " + "商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        buffer.append("*text l " + "终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");

        buffer.append("*line\n");

        buffer.append("!hz n\n!asc n\n");
        buffer.append("*text l " + "交易类型:" + "现金交易(CASH)" + "\n");

        buffer.append("!hz sn\n!asc sn\n");
        buffer.append("*line\n");


        buffer.append("*text l " + "日期/时间(DATE/TIME):" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");

        buffer.append("!hz l\n!asc l\n");
        buffer.append("*text l " + "交易金额(AMOUNT):" + "\n");
        buffer.append("*text l " + (TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()) + "\n");

        buffer.append("!hz sn\n!asc sn\n");
        buffer.append("*line\n");

        buffer.append("*text l " + "备注(REFERENCE):" + "\n");
        buffer.append("*line\n");

        return buffer.toString().getBytes("gbk");
    }

    /**
     * Cash total slip with a single data row: the number of non-null entries and their summed
     * charge amount rounded to two places with HALF_DOWN.
     */
    public List<byte[]> setCashTotalStyle(Receipt receipt, List<ExtraInfo> extraInfos) throws UnsupportedEncodingException {
        List<String> images = new LinkedList<String>();
        images.add("!hz n\n!asc n\n!yspace 20\n!gray 8\n");
        images.add("*text c 结算总计单\n");

        // The sn settings fragment ends in a trailing space after its final newline.
        images.add("!hz sn\n!asc sn\n!yspace 4\n ");
        images.add("*text l 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        images.add("*text l 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        images.add("*text l 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        images.add("*text l 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        images.add("*text l 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");

        images.add("!hz n\n!asc n\n!yspace 4\n!gray 8\n");

        images.add("*line\n");
        images.add("*text r   类型     笔数       金额    \n");
        images.add("*line\n");

        int count = 0;
        BigDecimal amt = new BigDecimal("0");

        for (ExtraInfo extraInfo : extraInfos) {
            if (extraInfo == null) {
                continue;
            }
            // There is no guard here, so a null or non-numeric charge amount throws from the
            // BigDecimal constructor and the exception leaves the method. getTransAmtSum, by
            // contrast, skips bad values.
            BigDecimal value = new BigDecimal(extraInfo.getChargeUpAmount());
            amt = amt.add(value);
            // Counts entries rather than reading a count field, so each ExtraInfo stands for one
            // cash transaction.
            count++;
        }

        amt = amt.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        String amtSum = amt.toString();
        // The amount column is 14 wide here, compared with 13 in the card totals.
        images.add("*text r " + ReceiptFormatUtils.addSpace("现金交易", 10, 2)
                + ReceiptFormatUtils.addSpace(String.valueOf(count), 6, 2)
                + ReceiptFormatUtils.addSpace(amtSum, 14, 2) + "\n");

        images.add("*line\n");

        // Chunking is delegated to PrintStyleUtils.splitList.
        return PrintStyleUtils.splitList(images);
    }

    /**
     * Cash settlement detail with one row per entry: the charge date and time, a fixed cash label
     * and the charge amount. extraInfos and its elements must be non-null.
     */
    public List<byte[]> setCashSettlesDetailStyle(Receipt receipt, List<ExtraInfo> extraInfos) throws UnsupportedEncodingException {
        List<String> images = new LinkedList<String>();
        images.add("*text l      \n*text l       \n*text l       \n");
        images.add("!hz n\n!asc n\n!yspace 20\n!gray 8\n");
        images.add("*text c 现金结算明细单\n");
        images.add("!hz sn\n!asc sn\n!yspace 4\n");
        images.add("*text l 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        images.add("*text l 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        images.add("*text l 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        images.add("*text l 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        images.add("*text l 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");

        images.add("!hz sn\n!asc sn\n");

        images.add("*line\n");
        // The heading spacing is set to match the addSpace widths 22, 6 and 14 in the rows below.
        images.add("*text l        交易时间          类型        金额       \n");
        images.add("*line\n");
        for (ExtraInfo extraInfo : extraInfos) {
            String s = "*text l " +
                    ReceiptFormatUtils.addSpace(extraInfo.getChargeUpDatetime(), 22, 2) +
                    ReceiptFormatUtils.addSpace("现金交易", 6, 2) +
                    ReceiptFormatUtils.addSpace(extraInfo.getChargeUpAmount(), 14, 2) +
                    "\n";
            images.add(s);
        }
        images.add("*line\n");

        return PrintStyleUtils.splitList(images);
    }

    /**
     * @param page 0：左；1：中；2：右
     */
    public byte[] setQRCodeStyle(String content, int page, int width) throws UnsupportedEncodingException {
        // Positions 0, 1 and 2 select l, c and r. Any other value leaves s empty, so an empty byte
        // array is returned. The !qrcode settings line carries the width and comes before the
        // *qrcode line with the content.
        String s = "";
        switch (page) {
            case 0:
                s = "!qrcode " + width + " 2\n" + " *qrcode l " + content + "\n";
                break;
            case 1:
                s = "!qrcode " + width + " 2\n" + " *qrcode c " + content + "\n";
                break;
            case 2:
                s = "!qrcode " + width + " 2\n" + " *qrcode r " + content + "\n";
                break;
        }
        // Returns an empty array for unknown positions, and GBK bytes otherwise so that Chinese
        // content keeps two-byte characters.
        return s.getBytes("gbk");
    }

    /**
     * @param page 0：左；1：中；2：右
     */
    public byte[] setBarCodeStyle(String content, int page) throws UnsupportedEncodingException {
        // Uses the same position mapping as setQRCodeStyle but with no settings line, and other
        // positions likewise return an empty array.
        String s = "";
        switch (page) {
            case 0:
                s = "*barcode l " + content + "\n";
                break;
            case 1:
                s = "*barcode c " + content + "\n";
                break;
            case 2:
                s = "*barcode r " + content + "\n";
                break;
        }
        return s.getBytes("gbk");
    }

    /**
     * 拆分集合
     */
    public static List<byte[]> splitList(List<String> images) throws UnsupportedEncodingException {
        // Packs the fragments in order into GBK byte chunks, and an empty or null list returns an
        // empty result.
        List<byte[]> result = new LinkedList<>();
        if (images == null || images.isEmpty()) {
            return result;
        }

        // Logs the whole fragment list at debug level before encoding.
        Log.d("splitList", images.toString());
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < images.size(); i++) {
            String s = null;
            // Before item i is appended, the buffer as it stood is checked together with the next
            // item's length. If that exceeds 2000, item i is appended and the chunk is closed.
            // Lengths count chars, not GBK bytes, and the current item is not counted, so a chunk
            // can pass 2000: lengths 1500, 600, 100 give one chunk of 2200, while 1900, 50, 200
            // give chunks of 1950 and 200.
            if (i + 1 < images.size() && buffer.length() + images.get(i + 1).length() > 2000) {
                buffer.append(images.get(i));
                s = buffer.toString();
                result.add(s.getBytes("gbk"));
                buffer = new StringBuffer();
            } else {
                buffer.append(images.get(i));
                // The last item always reaches this branch and flushes the buffer, so every
                // fragment ends up in exactly one chunk.
                if (i + 1 == images.size()) {
                    s = buffer.toString();
                    result.add(s.getBytes("gbk"));
                }
            }

        }

        return result;
    }
}
