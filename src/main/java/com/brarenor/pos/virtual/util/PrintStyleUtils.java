/*
 * Turns a Receipt, plus a list of ExtraInfo records for settlement and cash summaries, into
 * printer data. That data is text built from EscPosCommand fragments and fixed Chinese/English
 * labels, then encoded as GBK bytes. The sale, QR, IC, DCC and cash-detail methods each fill one
 * StringBuffer top to bottom and return one byte array. The settlement and cash list methods
 * instead collect one string per printed row and hand the list to splitList, which groups rows
 * into chunks of about 2000 characters. setSettleTotalStyle builds its per-brand blocks through
 * setUpTotal and itemTotalStyle, and builds its grand-total row from getTransCountSum and
 * getTransAmtSum.
 */
package com.brarenor.pos.virtual.util;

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
 * 处理POS小票的打印样式。
 * TODO 这里的代码重复度较高，可以考虑再简化一下
 */
public class PrintStyleUtils {
    /**
     * Single EscPosCommand shared by every method in this class. Every control fragment comes from
     * its calls as a string, so the fragments are concatenated with the labels and go through the
     * same GBK encoding at the end of each method.
     */
    EscPosCommand cmd = new EscPosCommand();

    /**
     * 设置通用签购小票
     *
     * @param receipt    小票对象
     * @param hasSignMsg 是否有签名
     * @return 样式
     * @throws UnsupportedEncodingException
     */
    public byte[] setCommonStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        // Each call starts a fresh buffer, so repeated calls on one instance do not see each
        // other's text. Rows are appended in the order they are printed.
        StringBuffer sb = new StringBuffer();
        // Header styling: the double-font, centre and bold fragments are written before the title
        // so that the title follows them in the stream.
        sb.append(cmd.setDoubleFont()).append(cmd.textAlign(1)).append(cmd.addFontBond());
        // The newline fragment sits inside the non-empty branch. An empty or null title therefore
        // prints 无 with no line break, and the subtitle follows on the same line.
        sb.append(cmd.textAlign(1)).append(TextUtils.isEmpty(receipt.getTitle()) ? "无" :
                (receipt.getTitle() + cmd.addEnter()));
        // The subtitle switches to left alignment, but no reset fragment comes before it. The
        // first reset in the stream is the one on the separator row below.
        sb.append(cmd.textAlign(0)).append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" :
                receipt.getSubTitle()).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        // Each body row follows one pattern: reset and left-align fragments, a fixed label, the
        // value, and a newline fragment. TextUtils.isEmpty treats null and "" alike, so either
        // prints the label with an empty value.
        sb.append(cmd.reset()).append(cmd.textAlign(0)).append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                .append(cmd.addEnter());
        // Read once and reused by both the kind switch and the signature footer. It may be null,
        // and every access below checks for null before calling get.
        Map<String, String> field57 = receipt.getField57();
        // kind decides where the merchant and terminal codes come from. Kinds 0 and 1 read them
        // from field57 under keys A2 and A3, and kind 2 reads the Receipt's own merCode and
        // termCode. Any other value prints neither row.
        switch (receipt.getKind()) {
            case 0:
            case 1:
                // A null map and an empty value both yield an empty string, so a kind-0 receipt
                // with no field57 still prints the two labels with nothing after them.
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("商户编号(MERCHANT CODE):")
                        .append((field57 == null || (TextUtils.isEmpty(field57.get("A2"))) ? "" : field57.get("A2")))
                        .append(cmd.addEnter());
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("终端编号(TERMINAL CODE):")
                        .append((field57 == null || (TextUtils.isEmpty(field57.get("A3"))) ? "" : field57.get("A3")))
                        .append(cmd.addEnter());
                break;
            case 2:
                // Kind 2 ignores field57 for these two rows, although field57 is still used later
                // for the A8/A7 footer.
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("商户编号(MERCHANT CODE):")
                        .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                        .append(cmd.addEnter());
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("终端编号(TERMINAL CODE):")
                        .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                        .append(cmd.addEnter());
                break;
            default:
                break;
        }
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        // The card number is appended exactly as the getter returns it; this method applies no
        // formatting to it.
        sb.append(cmd.reset()).append(cmd.textAlign(0)).append("卡号(CARD NO):")
                .append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append(cmd.addEnter());
        // The expiry row is optional. Unlike the other rows, its label is left out entirely when
        // the value is empty.
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append(cmd.reset()).append(cmd.textAlign(0)).append("有效期:")
                    .append(receipt.getValidateTime()).append(cmd.addEnter());
        }
        // The transaction-type text comes from ReceiptFormatUtils.getTransType applied to the raw
        // transaction code. The same raw code later drives the TIPS switch.
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append(cmd.reset()).append(cmd.setDoubleFont()).append(cmd.textAlign(1))
                .append(cmd.addFontBond());
        sb.append(cmd.reset()).append(cmd.textAlign(0)).append("交易类型:").append(type)
                .append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.textAlign(0)).append("批次号(BATCH NO):")
                .append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                .append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.textAlign(0)).append("凭证号(VOUCHER NO):")
                .append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum())
                .append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.textAlign(0)).append("授权码(AUTH NO):")
                .append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode())
                .append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.textAlign(0)).append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.textAlign(0)).append("参考号(REF NO):")
                .append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum())
                .append(cmd.addEnter());
        // The amount spans two rows: the label, then "CNY " plus the amount. An empty amount
        // leaves the second row blank rather than printing CNY alone; for example, 100.00 prints
        // as "CNY 100.00".
        sb.append(cmd.reset()).append(cmd.textAlign(0)).append("交易金额(AMOUNT):")
                .append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.textAlign(0))
                .append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt())
                .append(cmd.addEnter());
        // Adds a TIPS(CNY) label row with no value only for the four codes PER, ACR, PER2EDC and
        // ACR2EDC. All other codes reach default and add nothing. Because a String switch
        // dereferences its key, getTransCode must be non-null here.
        switch (receipt.getTransCode()) {
            case "PER":
            case "ACR":
            case "PER2EDC":
            case "ACR2EDC":
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("TIPS(CNY)：").append(cmd.addEnter());
            default:
                break;
        }
        // The signature footer is printed only when hasSignMsg is true. Without it the slip ends
        // after the amount rows, and field57's A8 and A7 texts are not printed at all.
        if (hasSignMsg) {
            sb.append(cmd.reset()).append(cmd.textAlign(0)).append("消费者签名:").append(cmd
                    .addEnter());
            // The goPage(1) fragment is placed between the signature label and the separator,
            // ahead of the reference section.
            sb.append(cmd.goPage(1));
            sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                    "-------------------------------" + cmd.addEnter());
            sb.append(cmd.textAlign(0)).append("备注(REFERENCE):").append(cmd.addEnter());
            sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                    "-------------------------------" + cmd.addEnter());
            // The A8 text is appended centred with no newline after it. When A7 is also present,
            // the explicit "\n" before A7 ends the A8 line; when only A8 is present, nothing in
            // this method ends it.
            if (field57 != null && (!TextUtils.isEmpty(field57.get("A8")))) {
                sb.append(cmd.textAlign(1)).append(field57.get("A8"));
            }

            if (field57 != null && (!TextUtils.isEmpty(field57.get("A7")))) {
                sb.append(cmd.textAlign(1)).append("\n");
                sb.append(cmd.textAlign(1)).append(field57.get("A7")).append("\n");
            }
        }
        // GBK encodes each Chinese character as two bytes and each ASCII character as one, so the
        // returned array is longer than the string's char count.
        return sb.toString().getBytes("gbk");
    }


    /**
     * 设置商户付款二维码签购小票
     *
     * @param receipt 小票对象
     * @return 打印样式
     * @throws UnsupportedEncodingException
     */
    public byte[] setQRStyle(Receipt receipt) throws UnsupportedEncodingException {
        // QR payment slip. It shares setCommonStyle's header and merchant block, but has no card,
        // expiry, auth or TIPS rows, adds an order-number row, and always prints the reference
        // footer because there is no hasSignMsg switch.
        StringBuffer sb = new StringBuffer();
        sb.append(cmd.setDoubleFont()).append(cmd.textAlign(1)).append(cmd.addFontBond());
        // Unlike setCommonStyle, the newline follows the whole title expression, so an empty title
        // still ends its line after 无.
        sb.append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : (receipt.getTitle())).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0))
                .append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append(cmd.addEnter());
        // Same kind rule as setCommonStyle: kinds 0 and 1 read field57 keys A2 and A3, kind 2
        // reads the Receipt getters, and other kinds print neither row.
        Map<String, String> field57 = receipt.getField57();
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("商户编号(MERCHANT CODE):")
                        .append((field57 == null || (TextUtils.isEmpty(field57.get("A2"))) ? "" : field57.get("A2")))
                        .append(cmd.addEnter());
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("终端编号(TERMINAL CODE):")
                        .append((field57 == null || (TextUtils.isEmpty(field57.get("A3"))) ? "" : field57.get("A3")))
                        .append(cmd.addEnter());
                break;
            case 2:
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("商户编号(MERCHANT CODE):")
                        .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                        .append(cmd.addEnter());
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("终端编号(TERMINAL CODE):")
                        .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                        .append(cmd.addEnter());
                break;
            default:
                break;
        }
        // This separator is appended with only the left-align fragment, without the reset and
        // normal-font fragments that the neighbouring separators carry.
        sb.append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("交易类型:").append(ReceiptFormatUtils.getTransType
                (receipt.getTransCode())).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("批次号(BATCH NO):")
                .append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("凭证号(VOUCHER NO):")
                .append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append(cmd.addEnter());
        // The order number comes from getRevOrderNum; no other method in this class prints this
        // row.
        sb.append(cmd.textAlign(0)).append("订单号(ORDER NO):")
                .append(TextUtils.isEmpty(receipt.getRevOrderNum()) ? "" : receipt.getRevOrderNum())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("参考号(REF NO):")
                .append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("交易金额(AMOUNT):")
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0))
                .append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt())
                .append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0)
                + "-------------------------------" + cmd.addEnter());
        // The reference label here is 备注 alone, without the English part used on the card slips.
        sb.append(cmd.textAlign(0)).append("备注:").append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0)
                + "-------------------------------" + cmd.addEnter());
        // The footer texts use the same rule as the card slips: A8 is centred with no trailing
        // newline, and A7 gets a leading and a trailing "\n". Both are skipped when field57 is
        // null.
        if (field57 != null && (!TextUtils.isEmpty(field57.get("A8")))) {
            sb.append(cmd.textAlign(1)).append(field57.get("A8"));
        }
        if (field57 != null && (!TextUtils.isEmpty(field57.get("A7")))) {
            sb.append(cmd.textAlign(1)).append("\n");
            sb.append(cmd.textAlign(1)).append(field57.get("A7")).append("\n");
        }
        // Returns a single GBK array with no chunking, unlike the list-based settlement methods.
        return sb.toString().getBytes("gbk");
    }

    /**
     * 打印IC卡签购单
     *
     * @param receipt    小票对象
     * @param hasSignMsg 是否需要签名
     * @return 打印样式
     * @throws UnsupportedEncodingException
     */
    public byte[] setICTransStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        // IC-card slip that follows setCommonStyle's layout with three differences. No separator
        // splits the merchant block from the card number, the TIPS switch is absent, and the
        // signature footer uses literal directive lines and a blank line instead of goPage(1).
        StringBuffer sb = new StringBuffer();
        // Title styling and the title itself are one chain. The newline is outside the
        // conditional, so 无 for an empty title is still followed by a line break.
        sb.append(cmd.setDoubleFont()).append(cmd.textAlign(1)).append(cmd.addFontBond())
                .append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : (receipt.getTitle())).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0))
                .append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append(cmd.addEnter());
        Map<String, String> field57 = receipt.getField57();
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("商户编号(MERCHANT CODE):")
                        .append((field57 == null || (TextUtils.isEmpty(field57.get("A2"))) ? "" : field57.get("A2")))
                        .append(cmd.addEnter());
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("终端编号(TERMINAL CODE):")
                        .append((field57 == null || (TextUtils.isEmpty(field57.get("A3"))) ? "" : field57.get("A3")))
                        .append(cmd.addEnter());
                break;
            case 2:
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("商户编号(MERCHANT CODE):")
                        .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                        .append(cmd.addEnter());
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("终端编号(TERMINAL CODE):")
                        .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                        .append(cmd.addEnter());
                break;
            default:
                break;
        }
        // The card number follows the terminal-code row directly, with no separator in between.
        sb.append(cmd.textAlign(0)).append("卡号(CARD NO):")
                .append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append(cmd.addEnter());
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append(cmd.textAlign(0)).append("有效期:")
                    .append(receipt.getValidateTime()).append(cmd.addEnter());
        }
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());


        // The double-font, centre and bold fragments are followed at once by the left-aligned type
        // row, with no reset between them. The reset comes only with the separator after the type.
        sb.append(cmd.setDoubleFont()).append(cmd.textAlign(1)).append(cmd.addFontBond());
        sb.append(cmd.textAlign(0)).append("交易类型:").append(type).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("批次号(BATCH NO):")
                .append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("凭证号(VOUCHER NO):")
                .append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("授权码(AUTH NO):")
                .append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("参考号(REF NO):")
                .append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("交易金额(AMOUNT):")
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0))
                .append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt())
                .append(cmd.addEnter());
        if (hasSignMsg) {
            // These two literal lines are written verbatim into the stream before the signature
            // label, not built by cmd. setUpTotal emits the same two lines before each brand
            // group.
            sb.append("!hz sn\n").append("!asc sn\n");
            sb.append(cmd.textAlign(0)).append("消费者签名:").append(cmd.addEnter());
            // A left-aligned line of five spaces leaves one blank printed line under the signature
            // label.
            sb.append(cmd.textAlign(0) + "     \n");
            sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                    "-------------------------------" + cmd.addEnter());
            sb.append(cmd.textAlign(0)).append("备注(REFERENCE):").append(cmd.addEnter());
            sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                    "-------------------------------" + cmd.addEnter());
            // The A8/A7 footer here sits inside the hasSignMsg block, as on the common slip, so an
            // unsigned IC slip omits both texts.
            if (field57 != null && (!TextUtils.isEmpty(field57.get("A8")))) {
                sb.append(cmd.textAlign(1)).append(field57.get("A8"));
            }

            if (field57 != null && (!TextUtils.isEmpty(field57.get("A7")))) {
                sb.append(cmd.textAlign(1)).append("\n");
                sb.append(cmd.textAlign(1)).append(field57.get("A7")).append("\n");
            }
        }
        // Encoded with the same GBK charset as the other single-slip methods; the name is passed
        // as a string, so an unsupported charset surfaces as the declared
        // UnsupportedEncodingException.
        return sb.toString().getBytes("gbk");
    }

    /**
     * 打印DCCPay签购小票
     *
     * @param receipt    小票对象
     * @param hasSignMsg 是否有签名
     * @return 样式
     * @throws UnsupportedEncodingException
     */
    public byte[] setDCCPayStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        // Two-currency slip. The header, merchant, card and reference rows are as on
        // setCommonStyle. Amount, tips, exchange rate and a currency-choice section appear only
        // when a billing currency is present, and the signed footer adds a confirmation sentence.
        StringBuffer sb = new StringBuffer();
        // The newline fragment is inside the non-empty branch here, as in setCommonStyle, so an
        // empty title leaves 无 and the subtitle on one line.
        sb.append(cmd.setDoubleFont()).append(cmd.textAlign(1)).append(cmd.addFontBond())
                .append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : (receipt.getTitle() + cmd.addEnter()));
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0))
                .append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append(cmd.addEnter());
        Map<String, String> field57 = receipt.getField57();
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("商户编号(MERCHANT CODE):")
                        .append((field57 == null || (TextUtils.isEmpty(field57.get("A2"))) ? "" : field57.get("A2")))
                        .append(cmd.addEnter());
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("终端编号(TERMINAL CODE):")
                        .append((field57 == null || (TextUtils.isEmpty(field57.get("A3"))) ? "" : field57.get("A3")))
                        .append(cmd.addEnter());
                break;
            case 2:
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("商户编号(MERCHANT CODE):")
                        .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                        .append(cmd.addEnter());
                sb.append(cmd.reset()).append(cmd.textAlign(0)).append("终端编号(TERMINAL CODE):")
                        .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                        .append(cmd.addEnter());
                break;
            default:
                break;
        }
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("卡号(CARD NO):")
                .append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append(cmd.addEnter());
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append(cmd.textAlign(0)).append("有效期:")
                    .append(receipt.getValidateTime()).append(cmd.addEnter());
        }
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());

        sb.append(cmd.setDoubleFont()).append(cmd.textAlign(1)).append(cmd.addFontBond());
        sb.append(cmd.textAlign(0)).append("交易类型:").append(type).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("批次号(BATCH NO):")
                .append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("凭证号(VOUCHER NO):")
                .append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("授权码(AUTH NO):")
                .append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("参考号(REF NO):")
                .append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum())
                .append(cmd.addEnter());
        // The whole currency block depends on the billing currency being non-empty. The amount is
        // printed only inside this block, so when the billing currency is empty the slip carries
        // no amount rows at all.
        if (!TextUtils.isEmpty(receipt.getBillingCurr())) {
            // Only billingCurr is checked for emptiness. A null f06, f10 or f49 is appended by
            // StringBuffer as the four characters "null".
            String f06 = receipt.getBillingAmt();
            String f10 = receipt.getTransRate();
            String f49 = receipt.getTransCurr();
            String f51 = receipt.getBillingCurr();
            sb.append(cmd.textAlign(0)).append("交易金额(AMOUNT):").append(cmd.addEnter());
            // The amount row pairs f49 with transAmt. For example, f49 USD and amount 100.00 print
            // "USD 100.00".
            sb.append(cmd.textAlign(0)).append(f49).append(" ")
                    .append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : receipt.getTransAmt())
                    .append(cmd.addEnter());
            // The TIPS label carries f49 in brackets, such as TIPS(USD):, and no value follows it.
            sb.append(cmd.textAlign(0)).append("TIPS(").append(f49).append("):").append(cmd
                    .addEnter());
            sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                    "-------------------------------" + cmd.addEnter());
            // "Sale Amount:" repeats transAmt with f49 in front. An empty amount leaves a single
            // space where the value would be, instead of leaving the row out.
            sb.append(cmd.textAlign(0)).append("Sale Amount:").append(cmd.addEnter());
            sb.append(cmd.textAlign(0)).append(" ").append(f49)
                    .append(TextUtils.isEmpty(receipt.getTransAmt()) ? " " : (" " + receipt.getTransAmt()))
                    .append(" ").append(cmd.addEnter());
            // The rate row is plain concatenation, with no arithmetic on the rate. With f49 USD,
            // f10 7.1000 and f51 CNY it reads "Exchange Rate: 1 USD = 7.1000 CNY".
            sb.append(cmd.textAlign(0)).append("Exchange Rate: ").append("1 ").append(f49)
                    .append(" = ").append(f10).append(" ").append(f51).append(cmd.addEnter());
            // The 3.0% mark-up is fixed text; it is not computed from f10 or from either amount.
            sb.append(cmd.textAlign(0)).append("mark up 3.0%").append(cmd.addEnter());
            sb.append(cmd.textAlign(0)).append("Transaction Currency:").append(" ").append
                    (f51).append(" ").append(cmd.addEnter());
            // The merchant name is placed between "by the" and " .". Because the appends are
            // separate, an extra space ends up on each side of the name.
            sb.append(cmd.textAlign(0)).append("This currency conversion service is provided " +
                    "by the ").append(" ").append(TextUtils.isEmpty(receipt.getMerName()) ? "" :
                    receipt.getMerName()).append(" .").append(cmd.addEnter());
            // Names both currencies in the order f51 then f49. The two boxes and the amount
            // columns below follow that same left-to-right order.
            sb.append(cmd.textAlign(0)).append("I have been offered the choice to pay in")
                    .append(" ").append(f51).append(" or ").append(f49).append(" .")
                    .append("I choose the transaction currency by checking one of the boxes below:").append(cmd
                    .addEnter());
            // Writes two box characters separated by OR after the double-font fragment. The next
            // row switches back to normal font, and the columns below line up with the boxes only
            // through fixed runs of spaces.
            sb.append(cmd.setDoubleFont()).append(cmd.addEnter()).append(cmd.textAlign(0))
                    .append("  □").append("       OR       ").append("□").append(cmd.addEnter());
            // The left column shows f06 with f51 and the right column shows transAmt with f49.
            // transAmt is appended here without the empty check used on the rows above.
            sb.append(cmd.setNormalFont()).append(cmd.addEnter()).append(cmd.textAlign(0))
                    .append("  ").append(f06).append(" ").append(f51).append("                          ")
                    .append(receipt.getTransAmt()).append(" ").append(f49).append(cmd.addEnter());
            // The column captions are fixed text split over two rows, spaced to fall under the two
            // amount columns.
            sb.append(cmd.textAlign(0)).append("Total Transaction         Total Transaction")
                    .append(cmd.addEnter());
            sb.append(cmd.textAlign(0)).append("    Amount").append("                 Amount")
                    .append(cmd.addEnter());
            // The last caption row names f51 on the left and f49 on the right, matching the boxes
            // and amounts above.
            sb.append(cmd.textAlign(0)).append(f51).append(" Transaction Currency ").append(f49)
                    .append(" ").append("Transaction Currency").append(cmd.addEnter());
        }
        // The signature footer adds a newline after goPage(1), which setCommonStyle does not, and
        // a fixed confirmation sentence before the reference label.
        if (hasSignMsg) {
            sb.append(cmd.textAlign(0)).append("消费者签名:").append(cmd
                    .addEnter());
            sb.append(cmd.goPage(1)).append(cmd.addEnter());
            sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                    "-------------------------------" + cmd.addEnter());
            // This confirmation sentence appears only in this slip's signed footer.
            sb.append(cmd.textAlign(0)).append("本人确认以上交易，同意将其记入本账户").append(cmd.addEnter());
            sb.append(cmd.textAlign(0)).append("备注(REFERENCE):").append(cmd.addEnter());
            sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                    "-------------------------------" + cmd.addEnter());
            if (field57 != null && (!TextUtils.isEmpty(field57.get("A8")))) {
                sb.append(cmd.textAlign(1)).append(field57.get("A8"));
            }

            if (field57 != null && (!TextUtils.isEmpty(field57.get("A7")))) {
                sb.append(cmd.textAlign(1)).append("\n");
                sb.append(cmd.textAlign(1)).append(field57.get("A7")).append("\n");
            }
        }
        // Returns one GBK array. The currency block can make this slip much longer than the
        // others, but no chunking is applied.
        return sb.toString().getBytes("gbk");
    }

    /**
     * 打印结算明细单
     *
     * @param receipt 签购小票对象
     * @param types   需要打印的交易
     * @return 样式
     * @throws UnsupportedEncodingException
     */
    public List<byte[]> setSettleDetailStyle(Receipt receipt, List<ExtraInfo> types) throws UnsupportedEncodingException {

        // Rows are kept as separate strings so that splitList can break the output only between
        // rows, never inside one.
        List<String> print = new LinkedList<>();
        // The list opens with a goPage(3) fragment and a newline, ahead of the centred title.
        print.add(cmd.goPage(3) + cmd.addEnter());
        print.add(cmd.textAlign(1) + "结算明细单" + cmd.addEnter());
        print.add(cmd.textAlign(0) + "商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt
                .getMerName()) ? "" : receipt.getMerName()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt
                .getMerCode()) ? "" : receipt.getMerCode()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt
                .getTermCode()) ? "" : receipt.getTermCode()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt
                .getBatchNum()) ? "" : receipt
                .getBatchNum()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "日期/时间(DATE) :" + (TextUtils.isEmpty(receipt
                .getTransDatetime()) ? "" : receipt
                .getTransDatetime()) + cmd.addEnter());
        print.add(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());

        // The normal-font fragment is its own list entry, placed just before the column header
        // row.
        print.add(cmd.setNormalFont());
        // Column header for the rows below: trace number, type, auth code, amount, card/account.
        print.add(cmd.textAlign(0) + "凭证号   类型   授权码     金额     卡号／帐户\n");

        print.add(cmd.textAlign(0) + "-------------------------------" + cmd
                .addEnter());

        // types must be non-null. An empty list gives the header, column titles and two separators
        // with no data rows.
        for (int i = 0; i < types.size(); i++) {
            ExtraInfo extraInfo = types.get(i);
            // Each row holds the terminal trace number as-is and three spaces. It then holds
            // beforeTransCode via addSpace(…, 4, 0), respAuthCode via addSpace(…, 6, 0), transAmt
            // via addSpace(…, 13, 2), and the account number through handleCardNum.
            String type = cmd.textAlign(0) + extraInfo.getTermTraceNum() + "   "
                    + ReceiptFormatUtils.addSpace(extraInfo.getBeforeTransCode(), 4, 0) +
                    ReceiptFormatUtils.addSpace(extraInfo.getRespAuthCode(), 6, 0) +
                    ReceiptFormatUtils.addSpace(extraInfo.getTransAmt(), 13, 2) +
                    ReceiptFormatUtils.handleCardNum(extraInfo.getAcctNum()) + cmd.addEnter();
            print.add(type);
        }
        print.add(cmd.textAlign(0) + "-------------------------------" + cmd
                .addEnter());
        // Returned as GBK chunks; see splitList for how rows are grouped into chunks.
        return splitList(print);
    }

    /**
     * 打印结算总计单
     *
     * @param receipt   签购小票
     * @param extraInfo 附加信息
     * @return 汇总样式
     * @throws UnsupportedEncodingException
     */
    public List<byte[]> setSettleTotalStyle(Receipt receipt, List<ExtraInfo> extraInfo) throws
            UnsupportedEncodingException {

        // Settlement total: header block, column titles, per-brand blocks from setUpTotal, then
        // one grand-total row summed over all of extraInfo.
        List<String> print = new LinkedList<>();
        print.add(cmd.textAlign(1) + "结算总计单" + cmd.addEnter());
        print.add(cmd.textAlign(0) + "商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt
                .getMerName()) ? "" : receipt.getMerName()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt
                .getMerCode()) ? "" : receipt.getMerCode()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt
                .getTermCode()) ? "" : receipt.getTermCode()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt
                .getBatchNum()) ? "" : receipt
                .getBatchNum()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "日期/时间(DATE) :" + (TextUtils.isEmpty(receipt
                .getTransDatetime()) ? "" : receipt
                .getTransDatetime()) + cmd.addEnter());
        print.add(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        // Column titles are right-aligned, matching the data rows, which are built with addSpace
        // widths 10, 6 and 13.
        print.add(cmd.textAlign(2) + " 类型    笔数    金额\n");
        print.add(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());


        // setUpTotal appends into this same list, so its rows land between the title separator and
        // the grand-total row.
        setUpTotal(print, extraInfo);

        // The grand-total row sums every entry's subCountSum and subAmtSum, including non-null
        // entries that setUpTotal skipped for having no card brand. For example, counts 3 and 2
        // with amounts 120.50 and 80 give 5 and 200.50.
        print.add(cmd.textAlign(2) + ReceiptFormatUtils.addSpace("总计", 10, 2) + ReceiptFormatUtils.addSpace(getTransCountSum(extraInfo), 6, 2) + ReceiptFormatUtils.addSpace(getTransAmtSum(extraInfo), 13, 2) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "-------------------------------" + cmd.addEnter());

        return splitList(print);
    }

    /**
     * 按卡品牌分组，输出每一组的交易笔数和金额
     *
     * @param print        打印内容
     * @param extraInfoses 需要打印每一笔的交易
     */
    private void setUpTotal(List<String> print, List<ExtraInfo> extraInfoses) {
        // One flag per brand group, so each group header (directive lines plus a title) is written
        // only for the first entry of that brand. Entries are not sorted here, so the input must
        // already be grouped by brand for each header to sit above all of its entries.
        boolean isFirstCup = true;
        boolean isFirstUpi = true;
        boolean isFirstForeign = true;
        boolean isFirstQr = true;
        // accountMode keeps its value across iterations. A brand outside the four cases leaves it
        // at the previous entry's value, or empty for the first entry, and that entry is still
        // printed under that label.
        String accountMode = "";

        for (ExtraInfo extraInfo : extraInfoses) {
            // Entries that are null or have an empty sub card brand are skipped entirely and get
            // no rows in the brand section.
            if (extraInfo == null || TextUtils.isEmpty(extraInfo.getSubCardBrand())) {
                continue;
            }
            String print_info;
            // The brand match is case-insensitive through toLowerCase: QR, Qr and qr all select
            // the scan-code group.
            switch (extraInfo.getSubCardBrand().toLowerCase()) {
                case "qr":
                    if (isFirstQr) {
                        // Literal directive lines added before the group title, not built by cmd.
                        // The same text comes before every brand title below.
                        print.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        print_info = cmd.textAlign(0) + "扫码类交易\n";
                        print.add(print_info);
                    }

                    // The sub card type is compared with equals on a constant, so a null type
                    // falls to the else branch and prints 未知.
                    if ("WXP".equals(extraInfo.getSubCardType())) {
                        accountMode = "微信(WeChat)";
                        isFirstQr = false;
                    } else if ("ALP".equals(extraInfo.getSubCardType())) {
                        accountMode = "支付宝(alipay)";
                        isFirstQr = false;
                    } else {
                        accountMode = "未知";
                        isFirstQr = false;
                    }

                    break;
                case "cup":

                    if (isFirstCup) {
                        print.add("!hz sn\n" + "!asc sn\n" + "!yspace 4\n" + "!gray 8\n");
                        print_info = cmd.textAlign(0) + "银联境内卡(CUP):\n";
                        print.add(print_info);
                    }

                    // Here the sub type is a switch key. Codes 1, 2, 4 and # map to named account
                    // types, while 0 and anything else give 未知. A String switch dereferences its
                    // key, so cup entries need a non-null sub type.
                    switch (extraInfo.getSubCardType()) {
                        case "1":
                            accountMode = "借记卡";
                            isFirstCup = false;
                            break;
                        case "2":
                            accountMode = "贷记卡";
                            isFirstCup = false;
                            break;
                        case "4":
                            accountMode = "私有预付卡";
                            isFirstCup = false;
                            break;
                        case "#":
                            accountMode = "基本";
                            isFirstCup = false;
                            break;
                        case "0":
                            accountMode = "未知";
                            isFirstCup = false;
                            break;
                        default:
                            accountMode = "未知";
                            isFirstCup = false;
                            break;
                    }
                    break;
                // UPI group: same header handling as cup, with its own first-entry flag.
                case "upi":
                    if (isFirstUpi) {
                        print.add("!hz sn\n" + "!asc sn\n" + "!yspace 4\n" + "!gray 8\n");
                        print_info = cmd.textAlign(0) + "银联境外卡(UPI):\n";
                        print.add(print_info);
                    }
                    // Same code-to-label mapping as the cup group, listed in a different order; it
                    // likewise needs a non-null sub type.
                    switch (extraInfo.getSubCardType()) {
                        case "0":
                            accountMode = "未知";
                            isFirstUpi = false;
                            break;
                        case "1":
                            accountMode = "借记卡";
                            isFirstUpi = false;
                            break;
                        case "2":
                            accountMode = "贷记卡";
                            isFirstUpi = false;
                            break;
                        case "4":
                            accountMode = "私有预付卡";
                            isFirstUpi = false;
                            break;
                        case "#":
                            accountMode = "基本";
                            isFirstUpi = false;
                            break;
                        default:
                            accountMode = "未知";
                            isFirstUpi = false;
                            break;
                    }
                    break;
                case "foreign":
                    if (isFirstForeign) {
                        print.add("!hz sn\n" + "!asc sn\n" + "!yspace 4\n" + "!gray 8\n");
                        print_info = cmd.textAlign(0) + "外卡:\n";
                        print.add(print_info);
                    }

                    // Three-letter scheme codes map to named card labels, and any other code gives
                    // 其他外卡. A null sub type cannot reach default, because the switch needs a
                    // non-null key.
                    switch (extraInfo.getSubCardType()) {
                        case "VIS":
                            accountMode = "维萨卡(VISA)";
                            isFirstForeign = false;
                            break;
                        case "MCC":
                            accountMode = "万事达卡(MASTER)";
                            isFirstForeign = false;
                            break;
                        case "AME":
                            accountMode = "美国运通卡(AE)";
                            isFirstForeign = false;
                            break;
                        case "DNC":
                            accountMode = "大莱卡";
                            isFirstForeign = false;
                            break;
                        case "JCB":
                            accountMode = "JCB卡";
                            isFirstForeign = false;
                            break;
                        case "DFS":
                            accountMode = "发现卡";
                            isFirstForeign = false;
                            break;
                        case "PRP":
                            accountMode = "预付卡";
                            isFirstForeign = false;
                            break;
                        default:
                            accountMode = "其他外卡";
                            isFirstForeign = false;
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Every entry that gets here produces an indented account-mode line and its own
            // subtotal block from itemTotalStyle. For example, two cup entries with types 1 and 2
            // print one 银联境内卡 header, then a 借记卡 section and a 贷记卡 section.
            print_info = cmd.textAlign(0) + "  " + accountMode + ":\n";
            print.add(print_info);
            itemTotalStyle(print, extraInfo);
        }
    }

    /**
     * 获取交易的总笔数
     *
     * @param extraInfos 传入交易额度
     * @return 传入交易的总笔数
     */
    private String getTransCountSum(List<ExtraInfo> extraInfos) {
        // A null or empty list returns "0".
        int totalCount = 0;
        if (extraInfos == null || extraInfos.isEmpty()) {
            return String.valueOf(totalCount);
        }
        for (ExtraInfo extraInfo : extraInfos) {
            // getSubCountSum is called outside the try, so a null entry in the list throws rather
            // than being skipped.
            String count = extraInfo.getSubCountSum();
            try {
                // Each count is parsed as an int. A value that fails to parse, including null, is
                // logged and skipped, so counts 3, abc and 2 give 5. A sum past Integer.MAX_VALUE
                // wraps around without an error.
                totalCount = totalCount + Integer.parseInt(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(totalCount);
    }


    /**
     * 处理当前所有交易的总额
     *
     * @param extraInfos 每一笔交易
     * @return 总额处理
     */
    private String getTransAmtSum(List<ExtraInfo> extraInfos) {
        // Starts from 0.00, so a null or empty list returns "0.00".
        String sum = "0.00";
        BigDecimal bdSum = new BigDecimal(sum);

        if (extraInfos == null || extraInfos.isEmpty()) {
            return bdSum.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
        }

        for (ExtraInfo extraInfo : extraInfos) {
            String amt = extraInfo.getSubAmtSum();
            try {
                // Amounts that BigDecimal cannot parse, including null, are logged and skipped.
                // For example, 12.50, abc and 7.5 sum to 20.00.
                BigDecimal bdAmt = new BigDecimal(amt);
                bdSum = bdSum.add(bdAmt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Scale 2 with HALF_DOWN: 20.005 becomes 20.00 and 20.006 becomes 20.01. Sums that already
        // have two decimal places pass through unchanged.
        return bdSum.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
    }

    /*
     * 打印商户刷卡总计单
     */
    private void itemTotalStyle(List<String> print, ExtraInfo extraInfo) {
        // A null list returns without adding anything. extraInfo itself is not checked, and
        // setUpTotal passes only non-null entries.
        if (print == null) {
            return;
        }

        // Four right-aligned rows (sale, refund, pre-auth completion, subtotal) use widths 10, 6
        // and 13, the same widths as the column titles and the grand-total row.
        String itemTotalStr4sale = cmd.textAlign(2) + cmd.setNormalFont() +
                ReceiptFormatUtils.addSpace("消费", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubSaleCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubSaleAmtSum(), 13, 2) + cmd.addEnter();
        print.add(itemTotalStr4sale);

        // Refund row: the entry's refund count and refund amount, in the same column layout as the
        // sale row.
        String itemTotalStr4refund = cmd.textAlign(2) + cmd.setNormalFont() +
                ReceiptFormatUtils.addSpace("退货", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSunRefundCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubRefundAmtSum(), 13, 2) + cmd.addEnter();
        print.add(itemTotalStr4refund);

        String itemTotalStr4ins = cmd.textAlign(2) + cmd.setNormalFont() +
                ReceiptFormatUtils.addSpace("预授权完成", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteAmtSum(), 13, 2) + cmd.addEnter();
        print.add(itemTotalStr4ins);

        // The subtotal uses subCountSum and subAmtSum as supplied rather than adding the three
        // rows above. The same two fields feed the grand total in setSettleTotalStyle.
        String itemTotalSum = cmd.textAlign(2) + cmd.setNormalFont() +
                ReceiptFormatUtils.addSpace("小计", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubAmtSum(), 13, 2) + cmd.addEnter();
        print.add(itemTotalSum);

        // Each entry's block ends with a separator that starts with a reset fragment.
        print.add(cmd.reset() + cmd.textAlign(0) + cmd.setNormalFont() +
                "-------------------------------" + cmd.addEnter());
    }

    /**
     * 打印收银员现金交易签购单
     *
     * @param receipt 签购小票对象
     * @return 小票样式
     * @throws UnsupportedEncodingException
     */
    public byte[] setCashDetailStyle(Receipt receipt) throws UnsupportedEncodingException {
        // Cash slip. Merchant and terminal always come from the Receipt's own getters, with no
        // kind switch or field57. It has a fixed type 现金交易(CASH), a date, an amount and an empty
        // reference section, and no card, batch, trace or signature rows.
        StringBuffer sb = new StringBuffer();
        sb.append(cmd.setDoubleFont()).append(cmd.textAlign(1)).append(cmd.addFontBond());
        // As in setCommonStyle, an empty title prints 无 with no line break, so the subtitle
        // continues on the same line.
        sb.append(cmd.textAlign(1)).append(TextUtils.isEmpty(receipt.getTitle()) ? "无" :
                (receipt.getTitle() + cmd.addEnter()));
        sb.append(cmd.textAlign(0)).append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" :
                receipt.getSubTitle()).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("商户编号(MERCHANT CODE):")
                .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append(cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("终端编号(TERMINAL CODE):")
                .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());

        sb.append(cmd.setDoubleFont()).append(cmd.textAlign(1)).append(cmd.addFontBond());
        sb.append(cmd.textAlign(0)).append("交易类型:").append("现金交易(CASH)").append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append(cmd.addEnter());
        // A setFontSize(1) fragment precedes the amount label. The next reset arrives with the
        // separator after the amount.
        sb.append(cmd.setFontSize(1)).append(cmd.textAlign(0)).append("交易金额(AMOUNT):")
                .append(cmd.addEnter());
        sb.append(cmd.textAlign(0))
                .append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt())
                .append(cmd.addEnter());

        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0)
                + "-------------------------------" + cmd.addEnter());
        sb.append(cmd.textAlign(0)).append("备注(REFERENCE):").append(cmd.addEnter());
        sb.append(cmd.reset()).append(cmd.setNormalFont()).append(cmd.textAlign(0)
                + "-------------------------------" + cmd.addEnter());
        // One GBK array. field57 is never read, so no A8/A7 footer text is added.
        return sb.toString().getBytes("gbk");
    }

    /**
     * 打印收银员现金总计单
     *
     * @param receipt   签购小票
     * @param extraInfo 交易额度信息
     * @return 总计单样式
     * @throws UnsupportedEncodingException
     */
    public List<byte[]> setCashTotalStyle(Receipt receipt, List<ExtraInfo> extraInfo) throws
            UnsupportedEncodingException {
        // Cash totals: the same header block as setSettleTotalStyle, then one 现金交易 row with a
        // count and a summed amount.
        List<String> print = new LinkedList<>();
        print.add(cmd.textAlign(1) + "结算总计单" + cmd.addEnter());
        print.add(cmd.textAlign(0) + "商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt
                .getMerName()) ? "" : receipt.getMerName()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt
                .getMerCode()) ? "" : receipt.getMerCode()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt
                .getTermCode()) ? "" : receipt.getTermCode()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt
                .getBatchNum()) ? "" : receipt
                .getBatchNum()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "日期/时间(DATE) :" + (TextUtils.isEmpty(receipt
                .getTransDatetime()) ? "" : receipt
                .getTransDatetime()) + cmd.addEnter());
        print.add(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        print.add(cmd.textAlign(2) + "   类型     笔数       金额    \n");
        print.add(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());

        // num counts non-null entries rather than reading a per-entry count field, and each such
        // entry adds its chargeUpAmount.
        int num = 0;
        BigDecimal totalAmt = new BigDecimal("0");
        for (ExtraInfo info : extraInfo) {
            if (info == null) {
                continue;
            }
            // Amount parsing is not guarded here, so a null or non-numeric chargeUpAmount throws
            // out of the method. For example, amounts 10 and 5.5 plus one null entry give num 2
            // and 15.50.
            totalAmt = totalAmt.add(new BigDecimal(info.getChargeUpAmount()));
            num++;
        }
        // Same rounding as getTransAmtSum, scale 2 with HALF_DOWN; an empty list yields 0.00.
        String amt = totalAmt.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
        // The amount column is width 14 here, against 13 in the card totals.
        print.add(cmd.textAlign(2) +
                ReceiptFormatUtils.addSpace("现金交易", 10, 2) + ReceiptFormatUtils.addSpace(String.valueOf(num), 6, 2) +
                ReceiptFormatUtils.addSpace(amt, 14, 2) + cmd.addEnter());
        print.add(cmd.textAlign(0) +
                "-------------------------------" + cmd.addEnter());
        return splitList(print);
    }

    /**
     * 打印收银员现金明细单
     *
     * @param receipt    签购小票
     * @param extraInfos 交易附加信息
     * @return 明细单样式
     * @throws UnsupportedEncodingException
     */
    public List<byte[]> setCashSettlesDetailStyle(Receipt receipt, List<ExtraInfo> extraInfos) throws
            UnsupportedEncodingException {
        // Cash settlement detail: goPage(3) fragment, title, header block, then one row per entry.
        List<String> print = new LinkedList<>();
        print.add(cmd.goPage(3) + cmd.addEnter());
        print.add(cmd.textAlign(1) + "现金结算明细单" + cmd.addEnter());
        print.add(cmd.textAlign(0) + "商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt
                .getMerName()) ? "" : receipt
                .getMerName()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt
                .getMerCode()) ? "" : receipt
                .getMerCode()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt
                .getTermCode()) ? "" : receipt
                .getTermCode()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt
                .getBatchNum()) ? "" : receipt
                .getBatchNum()) + cmd.addEnter());
        print.add(cmd.textAlign(0) + "日期/时间(DATE) :" + (TextUtils.isEmpty(receipt
                .getTransDatetime()) ? "" : receipt
                .getTransDatetime()) + cmd.addEnter());

        print.add(cmd.textAlign(0) + "-------------------------------" + cmd
                .addEnter());
        // Column titles for date/time, type and amount; the rows below pad to widths 22, 6 and 14.
        print.add(cmd.textAlign(0) + "       交易时间          类型        金额       \n");
        print.add(cmd.textAlign(0) + "-------------------------------" + cmd
                .addEnter());

        // One row per entry: the charge-up datetime, the fixed text 现金交易 and the amount. Entries
        // are not null-checked, unlike setCashTotalStyle, so extraInfos must hold no nulls.
        for (ExtraInfo info : extraInfos) {
            print.add(cmd.textAlign(0) + ReceiptFormatUtils.addSpace(info
                    .getChargeUpDatetime(), 22, 2) +
                    ReceiptFormatUtils.addSpace("现金交易", 6, 2) + ReceiptFormatUtils.addSpace(info
                    .getChargeUpAmount(), 14, 2) + cmd.addEnter());
        }

        print.add(cmd.textAlign(0) + "-------------------------------" + cmd
                .addEnter());
        return splitList(print);
    }

    public byte[] setQRCodeStyle(String qrCode, int pos, int size) throws UnsupportedEncodingException {
        return null;
    }

    public byte[] setBarCodeStyle(String barCode, int pos) throws UnsupportedEncodingException {
        return null;
    }

    /**
     * 把打印内容按约2000字符分段，每段转成gbk字节
     */
    public static List<byte[]> splitList(List<String> print) throws UnsupportedEncodingException {
        // Null or empty input returns an empty list, never null.
        List<byte[]> list = new LinkedList<>();
        if (print == null || print.isEmpty()) {
            return list;
        }
        // Writes the whole list's text to the debug log under the tag splitList before splitting.
        Log.d("splitList", print.toString());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < print.size(); i++) {
            sb.append(print.get(i));
            // Look-ahead rule: after row i is appended, the buffer is flushed if adding row i+1
            // would exceed 2000 characters. For lengths 1500, 600 and 300, the first chunk is the
            // 1500 row; 600 and 300 total 900 and stay together. A single row longer than 2000
            // becomes a chunk of its own, since rows are never cut.
            if (i + 1 < print.size() && sb.length() + print.get(i + 1).length() > 2000) {
                String s = sb.toString();
                // The limit counts Java chars, not bytes. A chunk of Chinese text can take close
                // to twice 2000 bytes once GBK-encoded.
                list.add(s.getBytes("gbk"));
                sb = new StringBuffer();
            } else if (i + 1 == print.size()) {
                String s = sb.toString();
                list.add(s.getBytes("gbk"));
            }
        }
        return list;
    }
}
