/*
 * Builds the command scripts that this terminal's printer reads to print card, QR-code,
 * foreign-currency, cash and settlement receipts. Each script is text made of lines such as "!hz",
 * "!asc", "!yspace", "!gray", "*text", "*line", "*qrcode" and "*barcode", encoded to GBK bytes.
 * The single-transaction methods read one Receipt, replace empty fields with "" (or "无" for title
 * and subtitle), and return one byte array. The settlement and cash-summary methods collect lines
 * from a Receipt and a list of ExtraInfo rows into a list of strings. splitList then joins that
 * list into byte chunks of about 2000 characters. The class holds no state, so its methods can be
 * called in any order.
 */
package com.brarenor.pos.newland.util;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.util.ReceiptFormatUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Has no fields; each method builds its output only from its arguments, so one instance can be
 * reused for any number of receipts.
 */
public class PrintStyleUtils {

    /**
     * Builds a card transaction slip in this order: header, merchant block, card number and
     * optional expiry, transaction type, trace fields, amount, and for four codes an empty TIPS
     * label. When hasSignMsg is true it then adds the signature and reference area with the
     * optional QR code and footer from field57. The buffer is encoded to GBK only once, at the
     * end.
     */
    public byte[] setCommonStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n" + "!asc n\n"); // Adjust font size
        sb.append("!yspace 20\n");
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
        sb.append("!yspace 4\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        // field57 may be null, and each lookup below checks for that before reading keys A2, A3,
        // A7 or A8. An empty value is treated the same as a missing one.
        Map<String, String> field57 = receipt.getField57();
        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        // Kinds 0 and 1 take the merchant and terminal codes from field57 entries A2 and A3. Kind
        // 2 takes them from the Receipt's own merCode and termCode. Any other kind prints neither
        // line, so the merchant name is followed directly by the rule.
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(field57 != null && !TextUtils.isEmpty(field57.get("A2")) ? field57.get("A2") : "").append("\n");
                sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(field57 != null && !TextUtils.isEmpty(field57.get("A3")) ? field57.get("A3") : "").append("\n");
                break;
            case 2:
                sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
                sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
                break;
        }
        sb.append("*line\n");
        sb.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");
        // The expiry line appears only when a value is present, so slips without one are one line
        // shorter.
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n");
        }
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        // Only the transaction type is printed in the n size. The next line switches back to sn,
        // so the trace fields keep the small body size.
        sb.append("!hz n\n" + "!asc n\n");
        sb.append("*text l ").append("交易类型:").append(type).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Restore the original font size
        sb.append("*line\n");
        sb.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        sb.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        sb.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        sb.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");
        sb.append("!hz l\n" + "!asc l\n"); // Adjust font size
        sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");
        // "CNY " is prefixed only when an amount exists, so an empty amount prints an empty line
        // rather than a bare currency code.
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");
        // Switching on a String throws NullPointerException when the value is null, so this method
        // needs a non-null transCode. PER, ACR, PER2EDC and ACR2EDC add a TIPS(CNY) label with
        // nothing after it; any other code adds nothing.
        switch (receipt.getTransCode()) {
            case "PER":
            case "ACR":
            case "PER2EDC":
            case "ACR2EDC":
                sb.append("*text l ").append("TIPS(CNY)：").append("\n");
                break;
        }
        // When hasSignMsg is false the slip ends after the amount or TIPS line, still in the l
        // size. When it is true, the size first returns to sn for the signature and reference
        // area.
        if(hasSignMsg) {
            sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
            sb.append("*text l ").append("消费者签名:").append("\n");
            // This text line holds only spaces, which leaves an empty line under the signature
            // label before the rule.
            sb.append("*text l      \n");
            sb.append("*line\n");
            sb.append("*text l ").append("备注(REFERENCE):").append("\n");
            sb.append("*line\n");
            if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
                // The QR command is built centred (position 1) with 150 as its size argument. It
                // is turned back into a String so it can join the buffer before the single GBK
                // encoding at the end.
                sb.append(new String(setQRCodeStyle(field57.get("A8"), 1, 150)));
            }
            if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
                // An empty centred text line separates the QR code from the A7 text printed
                // centred below it.
                sb.append("*text c ").append("\n");
                sb.append("*text c ").append(field57.get("A7")).append("\n");
            }
        }
        return sb.toString().getBytes("gbk");
    }

    /**
     * Builds a QR-code payment slip with the same header and merchant block as setCommonStyle, but
     * without card number, expiry or authorisation code. It adds the order number after the
     * voucher and date lines. The transaction type stays in the sn size here, not n. There is no
     * hasSignMsg flag, so the reference heading, the QR code from A8 and the A7 footer are added
     * whenever those values exist.
     */
    public byte[] setQRStyle(Receipt receipt) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n" + "!asc n\n"); // Adjust font size
        sb.append("!yspace 20\n");
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
        sb.append("!yspace 4\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        Map<String, String> field57 = receipt.getField57();
        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(field57 != null && !TextUtils.isEmpty(field57.get("A2")) ? field57.get("A2") : "").append("\n");
                sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(field57 != null && !TextUtils.isEmpty(field57.get("A3")) ? field57.get("A3") : "").append("\n");
                break;
            case 2:
                sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
                sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
                break;
        }
        sb.append("*line\n");
        sb.append("*text l ").append("交易类型:").append(ReceiptFormatUtils.getTransType(receipt.getTransCode())).append("\n");
        // "!gray 5" is set only in this method; the settlement and cash-summary methods use 8.
        sb.append("!gray 5\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
        sb.append("*line\n");
        sb.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        sb.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        sb.append("*text l ").append("订单号(ORDER NO):").append(TextUtils.isEmpty(receipt.getRevOrderNum()) ? "" : receipt.getRevOrderNum()).append("\n");
        sb.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");
        sb.append("!hz l\n" + "!asc l\n"); // Adjust font size
        sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
        sb.append("*line\n");
        sb.append("*text l ").append("备注:").append("\n");
        sb.append("*line\n");
        if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
            sb.append(new String(setQRCodeStyle(field57.get("A8"), 1, 150)));
        }
        if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
            sb.append("*text c ").append("\n");
            sb.append("*text c ").append(field57.get("A7")).append("\n");
        }
        return sb.toString().getBytes("gbk");
    }

    /**
     * Builds an IC card slip that matches setCommonStyle up to the amount but never adds a TIPS
     * line, whatever the transaction code. In the signature area, no rule follows the reference
     * heading. Instead a rule is added after the QR code and footer, which closes the slip.
     */
    public byte[] setICTransStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n" + "!asc n\n"); // Adjust font size
        sb.append("!yspace 20\n");
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
        sb.append("!yspace 4\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        Map<String, String> field57 = receipt.getField57();
        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(field57 != null && !TextUtils.isEmpty(field57.get("A2")) ? field57.get("A2") : "").append("\n");
                sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(field57 != null && !TextUtils.isEmpty(field57.get("A3")) ? field57.get("A3") : "").append("\n");
                break;
            case 2:
                sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
                sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
                break;
        }
        sb.append("*line\n");
        sb.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n");
        }
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append("!hz n\n" + "!asc n\n");
        sb.append("*text l ").append("交易类型:").append(type).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Restore the original font size
        sb.append("*line\n");
        sb.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        sb.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        sb.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        sb.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");
        sb.append("!hz l\n" + "!asc l\n"); // Adjust font size
        sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");
        if(hasSignMsg) {
            sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
            sb.append("*text l ").append("消费者签名:").append("\n");
            sb.append("*text l      \n");
            sb.append("*line\n");
            sb.append("*text l ").append("备注(REFERENCE):").append("\n");
            if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
                sb.append(new String(setQRCodeStyle(field57.get("A8"), 1, 150)));
            }
            if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
                sb.append("*text c ").append("\n");
                sb.append("*text c ").append(field57.get("A7")).append("\n");
            }
            sb.append("*line\n");
        }
        return sb.toString().getBytes("gbk");
    }

    /**
     * Builds a slip that, when a billing currency is set, shows the sale in both the transaction
     * currency and the billing currency, with the rate and a two-box currency choice. The
     * signature area adds a cardholder confirmation line that the other slips do not have.
     */
    public byte[] setDCCPayStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n" + "!asc n\n"); // Adjust font size
        sb.append("!yspace 20\n");
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
        sb.append("!yspace 4\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        // Here field57 is read after the merchant name line, unlike the other slip methods, but
        // only the switch and the signature area below use it, so the printed output is the same.
        Map<String, String> field57 = receipt.getField57();
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(field57 != null && !TextUtils.isEmpty(field57.get("A2")) ? field57.get("A2") : "").append("\n");
                sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(field57 != null && !TextUtils.isEmpty(field57.get("A3")) ? field57.get("A3") : "").append("\n");
                break;
            case 2:
                sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
                sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
                break;
        }
        sb.append("*line\n");
        sb.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n");
        }
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append("!hz n\n" + "!asc n\n");
        sb.append("*text l ").append("交易类型:").append(type).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Restore the original font size
        sb.append("*line\n");
        sb.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        sb.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        sb.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        sb.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");
        // Without a billing currency no amount is printed at all. The slip goes from the reference
        // number straight to the signature area, or ends there when hasSignMsg is false.
        if (!TextUtils.isEmpty(receipt.getBillingCurr())) {
            // f06 holds the billing amount, f10 the rate, f49 the transaction currency and f51 the
            // billing currency. These four values are appended without empty checks, so a null one
            // prints as the text "null".
            String f06 = receipt.getBillingAmt();
            String f10 = receipt.getTransRate();
            String f49 = receipt.getTransCurr();
            String f51 = receipt.getBillingCurr();
            sb.append("!hz l\n" + "!asc l\n"); // Adjust font size
            sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");
            sb.append("*text l ").append(f49).append(" ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : receipt.getTransAmt()).append("\n");
            sb.append("*text l ").append("TIPS(").append(f49).append("):").append("\n");
            sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
            sb.append("*line\n");
            sb.append("*text l ").append("Sale Amount:").append("\n");
            sb.append("*text l ").append(" ").append(f49)
                    .append(TextUtils.isEmpty(receipt.getTransAmt()) ? " " : " " + receipt.getTransAmt())
                    .append(" ").append("\n");
            // Worked example: transCurr "CNY", transRate "0.14" and billingCurr "USD" print
            // "Exchange Rate: 1 CNY = 0.14 USD". The rate string is printed as given and is not
            // computed here.
            sb.append("*text l ").append("Exchange Rate: ").append("1 ").append(f49).append(" = ").append(f10).append(" ").append(f51).append("\n");
            // The mark-up percentage is fixed text; nothing in this method derives it from f10 or
            // from the amounts.
            sb.append("*text l ").append("mark up 3.0%").append("\n");
            sb.append("*text l ").append("Transaction Currency:").append(" ").append(f51).append(" ").append("\n");
            sb.append("*text l ").append("This currency conversion service is provided by the ").append(" ")
                    .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                    .append(" .").append("\n");
            sb.append("*text l ").append("I have been offered the choice to pay in").append(" ").append(f51).append(" or ").append(f49).append(" .")
                    .append("I choose the transaction currency by checking one of the boxes below:").append("\n");
            sb.append("!hz l\n" + "!asc l\n"); // Adjust font size
            // Two boxes are printed in the l size. The columns below match them: the left one is
            // the billing amount in f51, the right one the transaction amount in f49.
            sb.append("*text l ").append("  □").append("       OR       ").append("□").append("\n");
            sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
            // Unlike the amount line above, getTransAmt is appended here without an empty check.
            // With billingAmt "14.00", "USD", transAmt "100.00" and "CNY", this prints "  14.00
            // USD" then the spaces, then "100.00 CNY".
            sb.append("*text l ").append("  ").append(f06).append(" ").append(f51).append("                          ").append(receipt.getTransAmt()).append(" ").append(f49).append("\n");
            sb.append("*text l ").append("Total Transaction         Total Transaction").append("\n");
            sb.append("*text l ").append("    Amount").append("                 Amount").append("\n");
            sb.append("*text l ").append(f51).append(" Transaction Currency ").append(f49).append(" ").append("Transaction Currency").append("\n");
        }
        // The font size is not reset here. It is already sn, either from the line after the check
        // boxes or, without a DCC block, from the line after the transaction type.
        if(hasSignMsg) {
            sb.append("*text l ").append("消费者签名:").append("\n");
            sb.append("*text l      \n");
            sb.append("*line\n");
            sb.append("*text l ").append("本人确认以上交易，同意将其记入本账户").append("\n");
            sb.append("*text l ").append("备注(REFERENCE):").append("\n");
            sb.append("*line\n");
            if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
                sb.append(new String(setQRCodeStyle(field57.get("A8"), 1, 150)));
            }
            if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
                sb.append("*text c ").append("\n");
                sb.append("*text c ").append(field57.get("A7")).append("\n");
            }
        }
        return sb.toString().getBytes("gbk");
    }


    /**
     * Builds the settlement detail list: blank top lines, a title, the merchant and batch block, a
     * column header, then one row per ExtraInfo. The rows are returned as GBK chunks from
     * splitList, so a long batch prints as several pieces.
     */
    public List<byte[]> setSettleDetailStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        List<String> contents = new LinkedList<>();
        // Three text lines holding only spaces add blank space before the title.
        contents.add("*text l       \n*text l       \n*text l       \n");
        contents.add("!hz n\n" + "!asc n\n!yspace 20\n!gray 8\n"); // Adjust font size
        contents.add("*text c 结算明细单\n");
        contents.add("!hz sn\n" + "!asc sn\n"); // Restore font size
        contents.add("!yspace 4\n");
        contents.add("*text l 商户名称(MERCHANT NAME):"+(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        contents.add("*text l 商户编号(MERCHANT CODE):"+(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        contents.add("*text l 终端编号(TERMINAL CODE):"+(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        contents.add("*text l 批次号(BATCH NUM) :"+(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        contents.add("*text l 日期/时间(DATE) :"+(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        // The rules use the s size with spacing 4, and the text between them uses sn. The same
        // switch is repeated around each rule.
        contents.add("!hz s\n" + "!asc s\n!yspace 4\n"); // Adjust font size
        contents.add("*line\n");
        contents.add("!hz sn\n" + "!asc sn\n"); // Restore font size
        contents.add("!yspace 4\n");
        // The header's columns are voucher number, type, authorisation code, amount and card or
        // account number, in the same order as the fields of each row below.
        contents.add("*text l 凭证号   类型   授权码     金额     卡号／帐户\n");
        contents.add("!hz s\n" + "!asc s\n!yspace 4\n"); // Adjust font size
        contents.add("*line\n");
        // extraInfoList must not be null. An empty list gives only the header, the rules and no
        // rows. Rows keep the list's order.
        for(int i=0;i<extraInfoList.size();i++){
            ExtraInfo extraInfo = extraInfoList.get(i);
            // Each row is built as follows: the terminal trace number, three spaces, then the
            // transaction code, authorisation code and amount, each passed through
            // ReceiptFormatUtils.addSpace with its own column argument (4, 6 and 13). The card or
            // account number comes last, after ReceiptFormatUtils.handleCardNum.
            String temp = "*text l "+extraInfo.getTermTraceNum()
                    +"   "
                    + ReceiptFormatUtils.addSpace(extraInfo.getBeforeTransCode(), 4, 0)
                    +ReceiptFormatUtils.addSpace(extraInfo.getRespAuthCode(), 6, 0)
                    +ReceiptFormatUtils.addSpace(extraInfo.getTransAmt(), 13, 2)
                    + ReceiptFormatUtils.handleCardNum(extraInfo.getAcctNum())+"\n";
            contents.add(temp);
        }
        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n"); // Restore font size
        contents.add("*line\n");
        return splitList(contents);
    }

    /**
     * Builds the settlement total list: the title and merchant block, a type/count/amount header,
     * one group per card brand from setUpTotal, then a grand-total row and a closing rule.
     * Everything goes through splitList.
     */
    public List<byte[]> setSettleTotalStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        List<String> contents = new LinkedList<>();
        contents.add("!hz n\n" + "!asc n\n!yspace 20\n!gray 8\n"); // Adjust font size
        contents.add("*text c 结算总计单\n");
        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n"); // Adjust font size
        contents.add("*text l 商户名称(MERCHANT NAME):"+(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        contents.add("*text l 商户编号(MERCHANT CODE):"+(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        contents.add("*text l 终端编号(TERMINAL CODE):"+(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        contents.add("*text l 批次号(BATCH NUM) :"+(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        contents.add("*text l 日期/时间(DATE) :"+(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        contents.add("!hz n\n" + "!asc n\n !yspace 4\n !gray 8\n"); // Adjust font size
        contents.add("*line\n");
        contents.add("*text r 类型    笔数    金额\n");
        contents.add("*line\n");
        // setUpTotal appends straight into contents, so its brand groups sit between the header
        // rule and the grand total.
        setUpTotal(contents, extraInfoList);
        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n");
        // The grand total sums subCountSum and subAmtSum over every entry in the list, including
        // entries that setUpTotal skipped for having no sub card brand. It can therefore be larger
        // than the sum of the printed subtotals. Example: counts "3" and "2" with amounts "100.50"
        // and "20" give "5" and "120.50".
        contents.add("*text r "+ReceiptFormatUtils.addSpace("总计", 10, 2)
                +ReceiptFormatUtils.addSpace(getTransCountSum(extraInfoList), 6, 2)
                +ReceiptFormatUtils.addSpace(getTransAmtSum(extraInfoList), 13, 2)+"\n");
        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n"); // Adjust font size
        contents.add("*line\n");
        return splitList(contents);
    }

    /**
     * Appends, for each ExtraInfo with a sub card brand, a heading for its brand group (only the
     * first time that brand appears), a line with its card type label, and its four total rows.
     * The list is not sorted here. Entries of one brand fall under a single heading only if the
     * caller passes them next to each other.
     */
    private void setUpTotal(List<String> contents, List<ExtraInfo> extraInfoList) {
        String cardBrand = "";
        // There is one flag per brand group. It starts true so the first entry of that brand adds
        // the group heading, and every branch below sets it to false afterwards.
        boolean isFirstCup = true, isFirstUpi = true, isFirstForeign = true, isFirstQr = true;
        for(ExtraInfo extraInfo:extraInfoList){
            // Null entries and entries with an empty sub card brand add nothing, neither a heading
            // nor total rows.
            if(extraInfo == null){
                continue;
            }
            if(TextUtils.isEmpty(extraInfo.getSubCardBrand())){
                continue;
            }
            // The brand is lower-cased before matching, so "CUP", "Cup" and "cup" all pick the
            // first group.
            switch (extraInfo.getSubCardBrand().toLowerCase()){
                case "cup":
                    if(isFirstCup){
                        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n!gray 8\n");
                        contents.add("*text l 银联境内卡(CUP):\n");
                    }
                    // The sub card type code picks the label. Codes "0" and any unlisted code both
                    // give "未知". Because this switches on a String, an entry in this group needs a
                    // non-null sub card type.
                    switch (extraInfo.getSubCardType()){
                        case "0":
                            isFirstCup = false;
                            cardBrand = "未知";
                            break;
                        case "1":
                            isFirstCup = false;
                            cardBrand = "借记卡";
                            break;
                        case "2":
                            cardBrand = "贷记卡";
                            isFirstCup = false;
                            break;
                        case "4":
                            isFirstCup = false;
                            cardBrand = "私有预付卡";
                            break;
                        case "#":
                            isFirstCup = false;
                            cardBrand = "基本";
                            break;
                        default:
                            isFirstCup = false;
                            cardBrand = "未知";
                            break;
                    }
                    break;
                case "upi":
                    if(isFirstUpi){
                        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n!gray 8\n");
                        contents.add("*text l 银联境外卡(UPI):\n");
                    }
                    // Uses the same code-to-label mapping as the CUP group, but it clears
                    // isFirstUpi so the UPI heading is tracked separately.
                    switch (extraInfo.getSubCardType()){
                        case "0":
                            isFirstUpi = false;
                            cardBrand = "未知";
                            break;
                        case "1":
                            isFirstUpi = false;
                            cardBrand = "借记卡";
                            break;
                        case "2":
                            isFirstUpi = false;
                            cardBrand = "贷记卡";
                            break;
                        case "4":
                            isFirstUpi = false;
                            cardBrand = "私有预付卡";
                            break;
                        case "#":
                            isFirstUpi = false;
                            cardBrand = "基本";
                            break;
                        default:
                            isFirstUpi = false;
                            cardBrand = "未知";
                            break;
                    }
                    break;
                case "foreign":
                    if(isFirstForeign){
                        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n!gray 8\n");
                        contents.add("*text l 外卡:\n");
                    }
                    // Foreign cards are keyed by three-letter scheme codes. Any other non-null
                    // code falls to "其他外卡", and a null code throws from the String switch.
                    switch (extraInfo.getSubCardType()){
                        case "VIS":
                            cardBrand = "维萨卡(VISA)";
                            isFirstForeign = false;
                            break;
                        case "MCC":
                            cardBrand = "万事达卡(MASTER)";
                            isFirstForeign = false;
                            break;
                        case "AME":
                            cardBrand = "美国运通卡(AE)";
                            isFirstForeign = false;
                            break;
                        case "DNC":
                            cardBrand = "大莱卡";
                            isFirstForeign = false;
                            break;
                        case "JCB":
                            cardBrand = "JCB卡";
                            isFirstForeign = false;
                            break;
                        case "DFS":
                            cardBrand = "发现卡";
                            isFirstForeign = false;
                            break;
                        case "PRP":
                            cardBrand = "预付卡";
                            isFirstForeign = false;
                            break;
                        default:
                            cardBrand = "其他外卡";
                            isFirstForeign = false;
                            break;
                    }
                    break;
                case "qr":
                    if(isFirstQr){
                        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n!gray 8\n");
                        contents.add("*text l 扫码类交易\n");
                    }
                    // The QR group uses equals instead of a switch, so a null sub card type falls
                    // through to "未知" rather than throwing.
                    if("WXP".equals(extraInfo.getSubCardType())){
                        cardBrand = "微信(WeChat)";
                        isFirstQr = false;
                    }
                    else if("ALP".equals(extraInfo.getSubCardType())){
                        cardBrand = "支付宝(alipay)";
                        isFirstQr = false;
                    }
                    else{
                        cardBrand="未知";
                        isFirstQr = false;
                    }
                    break;
            }
            // A brand outside the four cases adds no heading. It reuses the label left by the
            // previous entry, or "" for the first entry, before its total rows.
            contents.add("*text l   " + cardBrand + ":\n");
            itemTotalStyle(contents,extraInfo);
        }
    }

    /**
     * Adds up subCountSum over the list as integers and returns the sum as text. A null or empty
     * list returns "0". Example: "3", "x" and "2" give "5", because "x" fails to parse and is
     * skipped.
     */
    private String getTransCountSum(List<ExtraInfo> costInfoList) {
        int result = 0;
        if (costInfoList == null || costInfoList.isEmpty()) {
            return String.valueOf(result);
        }
        for (ExtraInfo extraInfo : costInfoList) {
            String transCountSum = extraInfo.getSubCountSum();
            try {
                result += Integer.parseInt(transCountSum);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return String.valueOf(result);
    }

    /**
     * Adds up subAmtSum over the list as BigDecimal so that no binary floating-point rounding
     * creeps in. It returns the sum with two decimals; a null or empty list gives "0.00". Entries
     * that do not parse are skipped as in getTransCountSum.
     */
    private String getTransAmtSum(List<ExtraInfo> costInfoList) {
        BigDecimal result = new BigDecimal("0");
        if (costInfoList == null || costInfoList.isEmpty()) {
            return result.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
        }
        for (ExtraInfo extraInfo : costInfoList) {
            String transAmtSum = extraInfo.getSubAmtSum();
            try {
                result = result.add(new BigDecimal(transAmtSum));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // HALF_DOWN rounds only values above the midpoint up. For example, 15.956 becomes "15.96",
        // but 1.005 becomes "1.00".
        return result.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
    }

    /**
     * Adds four right-aligned rows for one ExtraInfo: sale, refund, pre-authorisation completion
     * and subtotal, each with a count and an amount. A rule follows them. The label, count and
     * amount go through ReceiptFormatUtils.addSpace with arguments 10, 6 and 13, the same ones
     * used for the grand-total row. If contents is null, nothing is added.
     */
    private void itemTotalStyle(List<String> contents,ExtraInfo improviseInfo) {
        if(contents == null ){
            return;
        }
        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n");
        contents.add("*text r "+ReceiptFormatUtils.addSpace("消费", 10, 2)
                +ReceiptFormatUtils.addSpace(improviseInfo.getSubSaleCountSum(), 6, 2)
                +ReceiptFormatUtils.addSpace(improviseInfo.getSubSaleAmtSum(), 13, 2)+"\n");
        contents.add("*text r "+ReceiptFormatUtils.addSpace("退货", 10, 2)
                +ReceiptFormatUtils.addSpace(improviseInfo.getSunRefundCountSum(), 6, 2)
                +ReceiptFormatUtils.addSpace(improviseInfo.getSubRefundAmtSum(), 13, 2)+"\n");
        contents.add("*text r "+ReceiptFormatUtils.addSpace("预授权完成",10,2)
                +ReceiptFormatUtils.addSpace(improviseInfo.getSubCompleteCountSum(),6,2)
                +ReceiptFormatUtils.addSpace(improviseInfo.getSubCompleteAmtSum(),13,2)+"\n");
        contents.add("*text r "+ReceiptFormatUtils.addSpace("小计", 10, 2)
                +ReceiptFormatUtils.addSpace(improviseInfo.getSubCountSum(), 6, 2)
                +ReceiptFormatUtils.addSpace(improviseInfo.getSubAmtSum(), 13, 2)+"\n");
        contents.add("*line\n");
    }

    /**
     * Builds a cash transaction slip. It has no card, trace or field57 data: the type is always
     * the cash label, and it shows only the merchant block, date/time, the amount in CNY and an
     * empty reference area.
     */
    public byte[] setCashDetailStyle(Receipt receipt) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n" + "!asc n\n"); // Adjust font size
        sb.append("!yspace 20\n");
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
        sb.append("!yspace 4\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
        sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
        sb.append("*line\n");
        sb.append("!hz n\n" + "!asc n\n");
        sb.append("*text l ").append("交易类型:").append("现金交易(CASH)").append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
        sb.append("*line\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        sb.append("!hz l\n" + "!asc l\n"); // Adjust font size
        sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");
        sb.append("!hz sn\n" + "!asc sn\n"); // Adjust font size
        sb.append("*line\n");
        sb.append("*text l ").append("备注(REFERENCE):").append("\n");
        sb.append("*line\n");
        return sb.toString().getBytes("gbk");
    }

    /**
     * Builds the cash settlement total: the title and merchant block, then a single cash row with
     * the number of non-null entries and the sum of their charge-up amounts, returned through
     * splitList.
     */
    public List<byte[]> setCashTotalStyle(Receipt receipt, List<ExtraInfo> cashExtraInfoList) throws UnsupportedEncodingException {
        List<String> contents = new LinkedList<>();
        contents.add("!hz n\n" + "!asc n\n!yspace 20\n!gray 8\n");// Adjust font size
        contents.add("*text c 结算总计单\n");
        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n "); // Adjust font size
        contents.add("*text l 商户名称(MERCHANT NAME):"+(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        contents.add("*text l 商户编号(MERCHANT CODE):"+(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        contents.add("*text l 终端编号(TERMINAL CODE):"+(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        contents.add("*text l 批次号(BATCH NUM) :"+(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        contents.add("*text l 日期/时间(DATE) :"+(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        contents.add("!hz n\n" + "!asc n\n!yspace 4\n!gray 8\n");// Adjust font size
        contents.add("*line\n");
        contents.add("*text r   类型     笔数       金额    \n");
        contents.add("*line\n");

        int transCount = 0;
        BigDecimal totalAmt = new BigDecimal("0");
        // cashExtraInfoList must not be null, and null entries are skipped. Each amount goes
        // straight into new BigDecimal, so a null or non-numeric amount throws and ends the
        // method, unlike getTransAmtSum, which skips such values.
        for(ExtraInfo info:cashExtraInfoList){
            if(info == null){
                continue;
            }
            String temp = info.getChargeUpAmount();
            totalAmt = totalAmt.add(new BigDecimal(temp));
            transCount ++;
        }

        // Example: charge-up amounts "10.00" and "5.5" give a count of 2 and a total of "15.50"
        // after scaling to two decimals.
        totalAmt = totalAmt.setScale(2, BigDecimal.ROUND_HALF_DOWN);

        String totalAmtStr = totalAmt.toString();
        // This row passes 14 as the amount argument to addSpace, one more than the 13 used in the
        // card totals.
        contents.add("*text r "+ReceiptFormatUtils.addSpace("现金交易",10,2)
                +ReceiptFormatUtils.addSpace(String.valueOf(transCount),6,2)
                +ReceiptFormatUtils.addSpace(totalAmtStr,14,2)+"\n");
        contents.add("*line\n");
        return splitList(contents);
    }

    /**
     * Builds the cash settlement detail list: blank top lines, the title and merchant block, a
     * time/type/amount header, and one row per cash entry in list order, returned through
     * splitList.
     */
    public List<byte[]> setCashSettlesDetailStyle(Receipt receipt, List<ExtraInfo> cashExtraInfoList) throws UnsupportedEncodingException {
        List<String> contents = new LinkedList<>();
        contents.add("*text l      \n*text l       \n*text l       \n");
        contents.add("!hz n\n" + "!asc n\n!yspace 20\n!gray 8\n");// Adjust font size
        contents.add("*text c 现金结算明细单\n");
        contents.add("!hz sn\n" + "!asc sn\n!yspace 4\n"); // Adjust font size
        contents.add("*text l 商户名称(MERCHANT NAME):"+(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        contents.add("*text l 商户编号(MERCHANT CODE):"+(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        contents.add("*text l 终端编号(TERMINAL CODE):"+(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        contents.add("*text l 批次号(BATCH NUM) :"+(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        contents.add("*text l 日期/时间(DATE) :"+(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        contents.add("!hz sn\n" + "!asc sn\n"); // Adjust font size
        contents.add("*line\n");
        contents.add("*text l        交易时间          类型        金额       \n");
        contents.add("*line\n");
        // This loop has no null check, so the list and all its entries must be non-null. Each row
        // is the charge-up time, the fixed cash label and the amount, passed to addSpace with
        // arguments 22, 6 and 14.
        for(ExtraInfo info:cashExtraInfoList){
            contents.add("*text l "+ReceiptFormatUtils.addSpace(info.getChargeUpDatetime(),22,2)
                    + ReceiptFormatUtils.addSpace("现金交易",6,2)
                    + ReceiptFormatUtils.addSpace(info.getChargeUpAmount(),14,2)+"\n");
        }
        contents.add("*line\n");
        return splitList(contents);
    }

    /**
     * Returns a GBK-encoded QR command for text. qrSize goes into the "!qrcode" setting line
     * together with the fixed value 2.
     */
    public byte[] setQRCodeStyle(String text, int position, int qrSize) throws UnsupportedEncodingException {
        String content = "";
        // Position 0 aligns the code left, 1 centres it and 2 aligns it right. Any other value
        // leaves content empty, so the result is an empty array and nothing is printed.
        switch (position) {
            case 0:
                content = "!qrcode " + qrSize + " 2\n" + " *qrcode l " + text + "\n";
                break;
            case 1:
                content = "!qrcode " + qrSize + " 2\n" + " *qrcode c " + text + "\n";
                break;
            case 2:
                content = "!qrcode " + qrSize + " 2\n" + " *qrcode r " + text + "\n";
                break;
        }
        return content.getBytes("gbk");
    }

    /**
     * Returns a GBK-encoded barcode command for text, using the same position mapping as
     * setQRCodeStyle. An unknown position also yields an empty array.
     */
    public byte[] setBarCodeStyle(String text, int position) throws UnsupportedEncodingException {
        String content = "";
        switch (position) {
            case 0:
                content = "*barcode l " + text + "\n";
                break;
            case 1:
                content = "*barcode c " + text + "\n";
                break;
            case 2:
                content = "*barcode r " + text + "\n";
                break;
        }
        return content.getBytes("gbk");
    }

    // Joins the print commands into chunks of about 2000 characters each
    public static List<byte[]> splitList(List<String> contents) throws UnsupportedEncodingException {
        List<byte[]> result = new LinkedList<>();
        // A null or empty list yields an empty result, so callers may get no chunks at all.
        if (contents == null || contents.isEmpty()) {
            return result;
        }
        Log.d("splitList", contents.toString());
        StringBuffer total = new StringBuffer();
        // Strings are never cut, only grouped. A single string longer than 2000 characters becomes
        // one oversized chunk by itself.
        for (int i = 0; i < contents.size(); i++) {
            total.append(contents.get(i));
            // This looks one string ahead and flushes when adding the next one would pass 2000
            // characters. Example: strings of 900, 900 and 300 characters. After the first, 900
            // plus 900 is 1800, so nothing is flushed. After the second, 1800 plus 300 is 2100, so
            // the 1800-character chunk is flushed. The last 300 form a second chunk.
            if (i + 1 < contents.size() && total.length() + contents.get(i + 1).length() > 2000) {
                String buf = total.toString();
                result.add(buf.getBytes("gbk"));
                total = new StringBuffer();
            }
            // The last string always flushes whatever has built up, so no text is dropped. The
            // limit counts characters, not bytes: GBK uses two bytes per Chinese character, so a
            // chunk can take more than 2000 bytes.
            if (i + 1 == contents.size()) {
                String buf = total.toString();
                result.add(buf.getBytes("gbk"));
            }
        }
        return result;
    }
}
