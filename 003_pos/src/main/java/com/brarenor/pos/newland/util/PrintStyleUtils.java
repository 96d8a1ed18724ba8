/*
 * Turns a Receipt, and for settlement pages a list of ExtraInfo rows, into printer command text
 * encoded as GBK bytes. Each line is a command: "!hz"/"!asc" set font size, "!yspace" sets line
 * spacing, "!gray" sets print density, "*text" prints aligned text, and "*line" draws a rule.
 * Single-transaction slips build one buffer and return one byte array. The settlement detail and
 * total pages collect commands as separate strings and pass them to splitList, which packs them
 * into chunks of about 2000 characters. The total page calls setUpTotal, which calls
 * itemTotalStyle for each row, and then getTransCountSum and getTransAmtSum for the grand total.
 * No state is kept between calls, so every call starts from an empty buffer.
 */
package com.brarenor.pos.newland.util;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.util.ReceiptFormatUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Declares no fields, so any instance gives the same output for the same input; only splitList is
 * static and can be called without an instance.
 */
public class PrintStyleUtils {

    /**
     * 生成通用凭证的样式
     */
    public byte[] setCommonStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        // TextUtils.isEmpty treats null and "" alike, so a missing field prints its label followed
        // by nothing; only the title and subtitle fall back to "无".
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("!yspace 20\n");  // 设置行间距为20

        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");  // 居中显示标题
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("!yspace 4\n");  // 设置行间距为4

        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");  // 居左显示副标题
        sb.append("*line\n");  // 划线

        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");  // 显示商户名称
        sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");  // 显示商户编号
        sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");  // 显示终端编号
        sb.append("*line\n");  // 划线

        sb.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");  // 显示卡号
        // The validity line is left out entirely when empty, rather than printed as a bare label
        // like the other fields.
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n"); // 显示有效期
        }

        // The transaction code is turned into display text by ReceiptFormatUtils before the larger
        // font is selected.
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        // A size setting stays in effect for the lines after it, so the small size is set again
        // right after the type line; otherwise the batch block would also print large.
        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("*text l ").append("交易类型:").append(type).append("\n");  // 交易类型
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体

        sb.append("*line\n");  // 划线
        sb.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");  // 批次号
        sb.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");  // 凭证号
        sb.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");  // 授权码
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");  // 日期/时间
        sb.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");  // 参考号

        sb.append("!hz l\n!asc l\n");  // 设置为大号字体
        sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");  // 交易金额
        // "CNY " is added only when an amount exists: "12.50" prints "CNY 12.50", and an empty
        // amount prints a blank line under the label.
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : ("CNY " + receipt.getTransAmt())).append("\n");  // 交易金额

        // The transaction code must not be null here, because a switch on a null String throws
        // NullPointerException.
        switch (receipt.getTransCode()) {
            // Only these four codes add the TIPS label, which is printed with no value; every
            // other code adds nothing.
            case "PER":
            case "ACR":
            case "PER2EDC":
            case "ACR2EDC":
                // 显示TIPS
                sb.append("*text l ").append("TIPS(CNY)：").append("\n");
                break;
            default:
                break;
        }

        // Without hasSignMsg the slip ends after the amount, with no signature or remark area and
        // the large font still in effect.
        if (hasSignMsg) {
            sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
            sb.append("*text l ").append("消费者签名:").append("\n");  // 消费者签名
            // A text command holding only spaces leaves an empty row above the rule, giving space
            // for the handwritten signature.
            sb.append("*text l      \n");
            sb.append("*line\n");
            sb.append("*text l ").append("备注(REFERENCE):").append("\n");  // 备注
            sb.append("*line\n");
        }

        // GBK gives the Chinese labels a byte form; the charset name is looked up at run time,
        // which is why UnsupportedEncodingException is declared.
        return sb.toString().getBytes("gbk");
    }

    public byte[] setQRStyle(Receipt receipt) throws UnsupportedEncodingException {
        // Has the same header as the general slip but no card number, validity or auth code, and
        // adds the order number; the remark block is always printed because there is no signature
        // flag.
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("!yspace 20\n");  // 设置行间距为20

        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");  // 居中显示标题
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("!yspace 4\n");  // 设置行间距为4

        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");  // 居左显示副标题
        sb.append("*line\n");  // 划线

        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");  // 显示商户名称
        sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");  // 显示商户编号
        sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");  // 显示终端编号
        sb.append("*line\n");  // 划线

        // Unlike the other slips, the type line stays in the 12 size set after the title, because
        // no larger size is selected before it.
        sb.append("*text l ").append("交易类型:").append(ReceiptFormatUtils.getTransType(receipt.getTransCode())).append("\n");  // 交易类型
        // Density 5 stays in effect for the rest of this slip; the card-transaction and
        // cash-detail slips send no density command at all.
        sb.append("!gray 5\n");  // 设置打印深度为5

        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("*line\n");  // 划线
        sb.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");  // 批次号
        sb.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");  // 凭证号
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");  // 日期/时间
        sb.append("*text l ").append("订单号(ORDER NO):").append(TextUtils.isEmpty(receipt.getRevOrderNum()) ? "" : receipt.getRevOrderNum()).append("\n");  // 订单号
        sb.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");  // 参考号

        sb.append("!hz l\n!asc l\n");  // 设置为大号字体
        sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");  // 交易金额
        // Same rule as the other slips: an empty amount leaves the line under the label blank.
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : ("CNY " + receipt.getTransAmt())).append("\n");  // 交易金额

        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("*line\n");  // 划线
        sb.append("*text l ").append("备注:").append("\n");
        sb.append("*line\n");  // 划线

        return sb.toString().getBytes("gbk");
    }

    /**
     * 生成IC卡交易的样式
     */
    public byte[] setICTransStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        // Produces the same lines as setCommonStyle, except that the TIPS switch is absent, so a
        // null transaction code is not used as a switch value here.
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("!yspace 20\n");  // 设置行间距为20

        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");  // 居中显示标题
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("!yspace 4\n");  // 设置行间距为4

        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");  // 居左显示副标题
        sb.append("*line\n");  // 划线

        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");  // 显示商户名称
        sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");  // 显示商户编号
        sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");  // 显示终端编号
        sb.append("*line\n");  // 划线

        sb.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");  // 显示卡号
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n"); // 显示有效期
        }

        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("*text l ").append("交易类型:").append(type).append("\n");  // 交易类型
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体

        sb.append("*line\n");  // 划线
        sb.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");  // 批次号
        sb.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");  // 凭证号
        sb.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");  // 授权码
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");  // 日期/时间
        sb.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");  // 参考号

        sb.append("!hz l\n!asc l\n");  // 设置为大号字体
        sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");  // 交易金额
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : ("CNY " + receipt.getTransAmt())).append("\n");  // 交易金额

        // The signature block resets to the 12 size first, because the amount before it was
        // printed in the large size.
        if (hasSignMsg) {
            sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
            sb.append("*text l ").append("消费者签名:").append("\n");  // 消费者签名
            sb.append("*text l      \n");
            sb.append("*line\n");
            sb.append("*text l ").append("备注(REFERENCE):").append("\n");  // 备注
            sb.append("*line\n");
        }

        return sb.toString().getBytes("gbk");
    }

    /**
     * 生成DCC交易的样式
     */
    public byte[] setDCCPayStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        // Follows the general slip up to the reference number; the amount section appears only
        // inside the DCC branch below.
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("!yspace 20\n");  // 设置行间距为20

        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");  // 居中显示标题
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("!yspace 4\n");  // 设置行间距为4

        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");  // 居左显示副标题
        sb.append("*line\n");  // 划线

        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");  // 显示商户名称
        sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");  // 显示商户编号
        sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");  // 显示终端编号
        sb.append("*line\n");  // 划线

        sb.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");  // 显示卡号
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n"); // 显示有效期
        }

        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("*text l ").append("交易类型:").append(type).append("\n");  // 交易类型
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体

        sb.append("*line\n");  // 划线
        sb.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");  // 批次号
        sb.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");  // 凭证号
        sb.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");  // 授权码
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");  // 日期/时间
        sb.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");  // 参考号

        // 计费货币不为空时，则是DCC交易
        if (!TextUtils.isEmpty(receipt.getBillingCurr())) {
            // These four values are appended without the empty checks used elsewhere, so a null
            // value prints as the text "null" through StringBuffer.append.
            String f06, f10, f49, f51;
            f06 = receipt.getBillingAmt();
            f10 = receipt.getTransRate();
            f49 = receipt.getTransCurr();
            f51 = receipt.getBillingCurr();

            sb.append("!hz l\n!asc l\n");  // 设置为大号字体
            sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");  // 交易金额
            // The transaction currency replaces the fixed "CNY" prefix used by the other slips.
            sb.append("*text l ").append(f49).append(" ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : receipt.getTransAmt()).append("\n");  // 交易金额
            sb.append("*text l ").append("TIPS(").append(f49).append("):").append("\n");  // 显示tips

            sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
            sb.append("*line\n");  // 划线

            sb.append("*text l ").append("Sale Amount:").append("\n");  // 交易金额
            // An empty amount yields a single space after the currency code, so the line keeps its
            // shape.
            sb.append("*text l ").append(" ").append(f49).append(TextUtils.isEmpty(receipt.getTransAmt()) ? " " : (" " + receipt.getTransAmt())).append(" ").append("\n");  // 交易金额
            // With rate "0.92", transaction currency "CNY" and billing currency "USD", the line
            // reads "Exchange Rate: 1 CNY = 0.92 USD".
            sb.append("*text l ").append("Exchange Rate: ").append("1 ").append(f49).append(" = ").append(f10).append(" ").append(f51).append("\n");  // EXchange Rate
            // The mark-up text is fixed and does not come from the receipt.
            sb.append("*text l ").append("mark up 3.0%").append("\n");  // mark up
            sb.append("*text l ").append("Transaction Currency:").append(" ").append(f51).append(" ").append("\n");  // Transaction Currency
            // Reuses the merchant name with the usual empty fallback.
            sb.append("*text l ").append("This currency conversion service is provided by the ").append(" ").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append(" .").append("\n");  // description
            sb.append("*text l ").append("I have been offered the choice to pay in").append(" ").append(f51).append(" or ").append(f49).append(" .").append("I choose the transaction currency by checking one of the boxes below:").append("\n");  // description

            sb.append("!hz l\n!asc l\n");  // 设置为大号字体
            // The two boxes are printed in the large size so there is room to tick them by hand;
            // the 12 size is restored before the amounts under them.
            sb.append("*text l ").append("  □").append("       OR       ").append("□").append("\n");

            sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
            // The run of spaces places the billing amount under the left box and the transaction
            // amount under the right box; getTransAmt is not checked for empty here.
            sb.append("*text l ").append("  ").append(f06).append(" ").append(f51).append("                          ").append(receipt.getTransAmt()).append(" ").append(f49).append("\n");
            // The caption rows use the same fixed spacing, so changing the widths means adjusting
            // all of these lines together.
            sb.append("*text l ").append("Total Transaction         Total Transaction").append("\n");
            sb.append("*text l ").append("    Amount").append("                 Amount").append("\n");
            sb.append("*text l ").append(f51).append(" Transaction Currency ").append(f49).append(" ").append("Transaction Currency").append("\n");
        }

        // Both the DCC and non-DCC paths leave the 12 size in effect at this point, so no size
        // command is needed here, unlike the other slips.
        if (hasSignMsg) {
            sb.append("*text l ").append("消费者签名:").append("\n");  // 消费者签名
            sb.append("*text l      \n");
            sb.append("*line\n");
            // Adds a cardholder confirmation line that the other slips do not print.
            sb.append("*text l ").append("本人确认以上交易，同意将其记入本账户").append("\n");  // description
            sb.append("*text l ").append("备注(REFERENCE):").append("\n");  // 备注
            sb.append("*line\n");
        }

        return sb.toString().getBytes("gbk");
    }

    /**
     * 生成结算明细单样式
     */
    public List<byte[]> setSettleDetailStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        // Each command is kept as its own string, so that splitList can cut only between commands
        // and never inside one.
        List<String> contents = new LinkedList<>();

        // Three space-only text lines feed blank paper before the title.
        contents.add("*text l       \n*text l       \n*text l       \n");  // 先打印三行空行
        contents.add("!hz n\n!asc n\n!yspace 20\n!gray 8\n");  // 设置为16号字体,设置行间距为20,设置打印深度为8
        contents.add("*text c 结算明细单" + "\n");  // 居中显示标题
        contents.add("!hz sn\n!asc sn\n");  // 设置为12号字体
        contents.add("!yspace 4\n");  // 设置行间距为4

        contents.add("*text l 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");  // 商户名称
        contents.add("*text l 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");  // 商户编号
        contents.add("*text l 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");  // 终端编号
        contents.add("*text l 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");  // 批次号
        contents.add("*text l 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");  // 日期/时间

        // The rule is drawn in the small size, and the 12 size is restored for the header text.
        contents.add("!hz s\n!asc s\n!yspace 4\n");  // 设置为小号字体，设置行间距为4
        contents.add("*line\n");  // 划线
        contents.add("!hz sn\n!asc sn\n");  // 设置为12号字体
        contents.add("!yspace 4\n");  // 设置行间距为4
        // The column spacing in the header matches the widths passed to addSpace for each row
        // below.
        contents.add("*text l 凭证号   类型   授权码     金额     卡号／帐户\n");  // 表头
        contents.add("!hz s\n!asc s\n!yspace 4\n");  // 设置为小号字体，设置行间距为4
        contents.add("*line\n");  // 划线

        // The list must not be null, because size() is called on it directly; an empty list prints
        // the header and closing rule with no rows.
        for (int i = 0; i < extraInfoList.size(); i++) {
            ExtraInfo extraInfo = extraInfoList.get(i);
            String line = null;
            // Each row is the trace number, three spaces, then the transaction code, auth code and
            // amount padded by ReceiptFormatUtils.addSpace to widths 4, 6 and 13, and finally the
            // account number as formatted by handleCardNum.
            line = "*text l " + extraInfo.getTermTraceNum() + "   " + ReceiptFormatUtils.addSpace(extraInfo.getBeforeTransCode(), 4, 0) + ReceiptFormatUtils.addSpace(extraInfo.getRespAuthCode(), 6, 0) + ReceiptFormatUtils.addSpace(extraInfo.getTransAmt(), 13, 2) + ReceiptFormatUtils.handleCardNum(extraInfo.getAcctNum()) + "\n";  // 显示结算流水
            contents.add(line);
        }

        contents.add("!hz sn\n!asc sn\n!yspace 4\n");  // 设置为12号字体，设置行间距为4
        contents.add("*line\n");  // 划线

        // The result is a list of chunks; a caller must send them in list order to reproduce the
        // page.
        return splitList(contents);
    }

    /**
     * 生成结算总计单样式
     */
    public List<byte[]> setSettleTotalStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        // Commands are collected as separate strings, as on the detail page, so that splitList can
        // chunk them.
        List<String> contents = new LinkedList<>();

        contents.add("!hz n\n!asc n\n!yspace 20\n!gray 8\n");  // 设置为16号字体,设置行间距为20,设置打印深度为8
        contents.add("*text c 结算总计单" + "\n");  // 居中显示标题
        contents.add("!hz sn\n!asc sn\n!yspace 4\n");  // 设置为12号字体，设置行间距为4

        contents.add("*text l 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");  // 商户名称
        contents.add("*text l 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");  // 商户编号
        contents.add("*text l 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");  // 终端编号
        contents.add("*text l 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");  // 批次号
        contents.add("*text l 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");  // 日期/时间

        contents.add("!hz n\n!asc n\n !yspace 4\n !gray 8\n");  //  设置为16号字体，设置行间距为4,设置打印深度为8
        contents.add("*line\n");  // 划线
        // The header is right-aligned, and the 10, 6 and 13 column widths used in the rows below
        // keep the figures under it.
        contents.add("*text r 类型    笔数    金额\n");  // 表头
        contents.add("*line\n");  // 划线

        // Card-group sections are added in the same order as the rows in the list.
        setUpTotal(contents, extraInfoList);

        contents.add("!hz sn\n!asc sn\n!yspace 4\n");  // 设置为12号字体，设置行间距为4

        // The totals cover every row in the list, including rows that setUpTotal skipped for a
        // blank brand, so they can exceed the sum of the printed subtotals; every row must be
        // non-null here.
        contents.add("*text r " + ReceiptFormatUtils.addSpace("总计", 10, 2) + ReceiptFormatUtils.addSpace(getTransCountSum(extraInfoList), 6, 2) + ReceiptFormatUtils.addSpace(getTransAmtSum(extraInfoList), 13, 2) + "\n");  // 总计

        contents.add("!hz sn\n!asc sn\n!yspace 4\n");  // 设置为12号字体，设置行间距为4
        contents.add("*line\n");  // 划线

        return splitList(contents);
    }

    /**
     * Each flag starts true and is cleared by every branch of its brand after the first row, so
     * each group heading prints once, at that brand's first row, even if rows of the same brand
     * are not adjacent.
     */
    private void setUpTotal(List<String> contents, List<ExtraInfo> extraInfoList) {

        boolean flag_cup = true;
        boolean flag_upi = true;
        boolean flag_foreign = true;
        boolean flag_qr = true;

        // For a brand that matches no case, card keeps the label from the previous row (empty for
        // the first row), and that label is still printed above the row's figures.
        String card = "";

        for (ExtraInfo extraInfo : extraInfoList) {
            // Null rows and rows with a blank brand add no section at all.
            if (extraInfo == null || TextUtils.isEmpty(extraInfo.getSubCardBrand())) {
                continue;
            }

            // The brand is lower-cased, so "CUP" and "cup" fall into the same group.
            switch (extraInfo.getSubCardBrand().toLowerCase()) {
                case "cup":
                    if (flag_cup == true) {
                        contents.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");  // 设置为12号字体，设置行间距为4,设置打印深度为8
                        contents.add("*text l 银联境内卡(CUP):" + "\n");  // 卡组标题
                    }

                    // A switch on a null subtype throws NullPointerException; the codes "0" and
                    // unmatched values both give "未知".
                    switch (extraInfo.getSubCardType()) {
                        case "0":
                            flag_cup = false;
                            card = "未知";
                            break;
                        case "1":
                            flag_cup = false;
                            card = "借记卡";
                            break;
                        case "2":
                            card = "贷记卡";
                            flag_cup = false;
                            break;
                        case "4":
                            flag_cup = false;
                            card = "私有预付卡";
                            break;
                        case "#":
                            flag_cup = false;
                            card = "基本";
                            break;
                        default:
                            flag_cup = false;
                            card = "未知";
                            break;
                    }
                    break;
                case "upi":
                    if (flag_upi == true) {
                        contents.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");  // 设置为12号字体，设置行间距为4,设置打印深度为8
                        contents.add("*text l 银联境外卡(CUP):" + "\n");  // 卡组标题
                    }

                    // Uses the same subtype codes and labels as the group above, but clears its
                    // own flag.
                    switch (extraInfo.getSubCardType()) {
                        case "0":
                            flag_upi = false;
                            card = "未知";
                            break;
                        case "1":
                            flag_upi = false;
                            card = "借记卡";
                            break;
                        case "2":
                            flag_upi = false;
                            card = "贷记卡";
                            break;
                        case "4":
                            flag_upi = false;
                            card = "私有预付卡";
                            break;
                        case "#":
                            flag_upi = false;
                            card = "基本";
                            break;
                        default:
                            flag_upi = false;
                            card = "未知";
                            break;
                    }
                    break;
                case "foreign":
                    if (flag_foreign == true) {
                        contents.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");  // 设置为12号字体，设置行间距为4,设置打印深度为8
                        contents.add("*text l 外卡:" + "\n");  // 卡组标题
                    }

                    // Unmatched three-letter codes, including new networks, fall under "其他外卡"
                    // instead of failing.
                    switch (extraInfo.getSubCardType()) {
                        case "VIS":
                            card = "维萨卡(VISA)";
                            flag_foreign = false;
                            break;
                        case "MCC":
                            card = "万事达卡(MASTER)";
                            flag_foreign = false;
                            break;
                        case "AME":
                            card = "美国运通卡(AE)";
                            flag_foreign = false;
                            break;
                        case "DNC":
                            card = "大莱卡";
                            flag_foreign = false;
                            break;
                        case "JCB":
                            card = "JCB卡";
                            flag_foreign = false;
                            break;
                        case "DFS":
                            card = "发现卡";
                            flag_foreign = false;
                            break;
                        case "PRP":
                            card = "预付卡";
                            flag_foreign = false;
                            break;
                        default:
                            card = "其他外卡";
                            flag_foreign = false;
                            break;
                    }
                    break;
                case "qr":
                    if (flag_qr == true) {
                        contents.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");  // 设置为12号字体，设置行间距为4,设置打印深度为8
                        contents.add("*text l 扫码类交易" + "\n");  // 扫码类交易
                    }

                    // equals is called on the constant, so a null subtype safely falls through to
                    // "未知", unlike the switches above.
                    if ("WXP".equals(extraInfo.getSubCardType())) {
                        card = "微信(WeChat)";
                        flag_qr = false;
                    } else if ("ALP".equals(extraInfo.getSubCardType())) {
                        card = "支付宝(alipay)";
                        flag_qr = false;
                    } else {
                        card = "未知";
                        flag_qr = false;
                    }
                    break;
                default:
                    break;
            }

            // The card label line is indented by two spaces under its group heading, and
            // itemTotalStyle then adds four figure rows and a rule.
            contents.add("*text l " + "  " + card + ":" + "\n");  // 卡类

            itemTotalStyle(contents, extraInfo);
        }
    }

    /**
     * Adds up each row's total count as an int and returns it as text.
     */
    private String getTransCountSum(List<ExtraInfo> extraInfoList) {
        int sum = 0;

        // A null or empty list gives "0".
        if (extraInfoList == null || extraInfoList.isEmpty()) {
            return String.valueOf(sum);
        }

        for (ExtraInfo extraInfo : extraInfoList) {
            // A null or non-numeric count makes parseInt throw; the exception is printed and that
            // row adds 0, so "3", "abc", "2" give "5". A null row throws before the try.
            String num = extraInfo.getSubCountSum();
            try {
                sum += Integer.parseInt(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return String.valueOf(sum);
    }

    /**
     * Adds up each row's total amount with BigDecimal, so decimal amounts such as "0.10" add
     * exactly, with no binary rounding.
     */
    private String getTransAmtSum(List<ExtraInfo> extraInfoList) {
        BigDecimal amount = new BigDecimal("0");

        // A null or empty list gives "0.00".
        if (extraInfoList == null || extraInfoList.isEmpty()) return amount.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();

        for (ExtraInfo extraInfo : extraInfoList) {
            String subAmt = extraInfo.getSubAmtSum();
            try {
                // A null or malformed amount throws inside the try; it is printed and skipped, so
                // that row adds nothing.
                BigDecimal subAmount = new BigDecimal(subAmt);
                amount = amount.add(subAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result has two decimals with HALF_DOWN rounding: "10.5" plus "2.255" is 12.755, and
        // an exact half rounds down to "12.75".
        return amount.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
    }

    // 每个卡类下的汇总统计
    private void itemTotalStyle(List<String> contents, ExtraInfo extraInfo) {
        // A null list is ignored; extraInfo itself is not checked, but setUpTotal only passes
        // non-null rows.
        if (contents == null) {
            return;
        }
        contents.add("!hz sn\n!asc sn\n!yspace 4\n");  // 设置为12号字体，设置行间距为4
        // Sale, refund, pre-authorisation completion and subtotal rows use the same 10, 6 and 13
        // widths as the total page's header and grand total.
        contents.add("*text r " + ReceiptFormatUtils.addSpace("消费", 10, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubSaleCountSum(), 6, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubSaleAmtSum(), 13, 2) + "\n");  // 消费
        contents.add("*text r " + ReceiptFormatUtils.addSpace("退货", 10, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSunRefundCountSum(), 6, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubRefundAmtSum(), 13, 2) + "\n");  // 退货
        contents.add("*text r " + ReceiptFormatUtils.addSpace("预授权完成", 10, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteCountSum(), 6, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteAmtSum(), 13, 2) + "\n");  // 预授权完成
        contents.add("*text r " + ReceiptFormatUtils.addSpace("小计", 10, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubCountSum(), 6, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubAmtSum(), 13, 2) + "\n");  // 小计
        contents.add("*line\n");  // 划线
    }

    public byte[] setCashDetailStyle(Receipt receipt) throws UnsupportedEncodingException {
        // Contains no card, batch, voucher or reference fields, only the date and amount, and
        // always ends with a remark area.
        StringBuffer sb = new StringBuffer();

        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("!yspace 20\n");  // 设置行间距为20

        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");  // 居中显示标题
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("!yspace 4\n");  // 设置行间距为4

        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");  // 居左显示副标题
        sb.append("*line\n");  // 划线

        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");  // 显示商户名称
        sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");  // 显示商户编号
        sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");  // 显示终端编号
        sb.append("*line\n");  // 划线

        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("*text l ").append("交易类型:").append(type).append("\n");  // 交易类型

        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体

        sb.append("*line\n");  // 划线
        sb.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");  // 日期/时间

        sb.append("!hz l\n!asc l\n");  // 设置为大号字体
        sb.append("*text l ").append("交易金额(AMOUNT):").append("\n");  // 交易金额
        // Same amount rule as the card slips: "CNY " only when an amount is present.
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : ("CNY " + receipt.getTransAmt())).append("\n");  // 交易金额

        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("*line\n");  // 划线
        sb.append("*text l ").append("备注(REFERENCE):").append("\n");  // 备注
        sb.append("*line\n");  // 划线
        return sb.toString().getBytes("gbk");
    }

    public byte[] setCashTotalStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        // Builds a one-row summary of cash transactions: it counts the rows and adds up their
        // charge-up amounts.
        StringBuffer sb = new StringBuffer();
        //commonInfo
        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("!yspace 20\n");  // 设置行间距为20
        sb.append("!gray 8\n");  // 设置打印深度为8

        sb.append("*text c ").append("结算总计单" + "\n");  // 居中显示标题
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("!yspace 4\n");  // 设置行间距为4

        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");  // 商户名称
        sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");  // 商户编号
        sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");  // 终端编号
        sb.append("*text l ").append("批次号(BATCH NUM) :").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");  // 批次号
        sb.append("*text l ").append("日期/时间(DATE) :").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");  // 日期/时间

        sb.append("!hz n\n!asc n\n");  //  设置为16号字体
        sb.append("!yspace 4\n");  // 设置行间距为4
        sb.append("!gray 8\n");  // 设置打印深度为8

        sb.append("*line\n");  // 划线
        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("*text r ").append("  类型   ").append("  笔数  ").append("     金额    ").append("\n");  // 表头
        sb.append("*line\n");  // 划线

        // count and amountSum are built together in the loop below; the list must not be null.
        int count = 0;
        double amountSum = 0.00;

        for (ExtraInfo extraInfo : extraInfoList) {
            if (extraInfo == null) {
                continue;
            }

            double amount = 0.0;
            try {
                // A null or malformed amount throws inside the try and leaves 0.0 for that row.
                amount = Double.valueOf(extraInfo.getChargeUpAmount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            amountSum += amount;
            // The count still goes up when the amount fails to parse, so the count covers every
            // non-null row while the sum covers only parseable amounts.
            count++;
        }
        // NumberFormat uses the default locale; exactly two decimals are kept, and grouping commas
        // are removed, so 1234.5 prints as "1234.50" where commas are the grouping mark.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);  //  小数保留2位
        nf.setMinimumFractionDigits(2); // 不足两位小数,则补零处理
        String amountStr = nf.format(amountSum).replaceAll(",", "");

        sb.append("*text r ").append(ReceiptFormatUtils.addSpace("现金交易", 10, 2));
        sb.append(ReceiptFormatUtils.addSpace(String.valueOf(count), 6, 2));
        // The amount column is 14 wide here, where the card totals use 13.
        sb.append(ReceiptFormatUtils.addSpace(amountStr, 14, 2));
        sb.append("\n");

        sb.append("*line\n");  // 划线
        return sb.toString().getBytes("gbk");
    }

    /**
     * 现金结算明细单
     */
    public byte[] setCashSettlesDetailStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        // Starts with three blank lines like the card detail page, then prints one row per list
        // entry; the rows are not checked for null.
        StringBuffer sb = new StringBuffer();

        //commonInfo
        sb.append("*text l ").append("      \n");
        sb.append("*text l ").append("      \n");
        sb.append("*text l ").append("      \n");

        sb.append("!hz n\n!asc n\n");  // 设置为16号字体
        sb.append("!yspace 20\n");  // 设置行间距为20

        sb.append("!gray 8\n");  // 设置打印深度为8
        sb.append("*text c ").append("现金结算明细单" + "\n");  // 居中显示标题

        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("!yspace 4\n");  // 设置行间距为4
        sb.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");  // 商户名称
        sb.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");  // 商户编号
        sb.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");  // 终端编号
        sb.append("*text l ").append("批次号(BATCH NUM) :").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");  // 批次号
        sb.append("*text l ").append("日期/时间(DATE) :").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");  // 日期/时间

        sb.append("!hz n\n!asc n\n");  //  设置为16号字体
        sb.append("!yspace 4\n");  // 设置行间距为4
        sb.append("!gray 8\n");  // 设置打印深度为8

        sb.append("!hz sn\n!asc sn\n");  // 设置为12号字体
        sb.append("*line\n");  // 划线
        sb.append("*text l ").append("       交易时间        ").append("  类型  ").append("      金额       ").append("\n");  // 表头
        sb.append("*line\n");  // 划线

        for (ExtraInfo extraInfo : extraInfoList) {
            // The datetime is padded to 22, the fixed label to 6 and the amount to 14, to match
            // the spacing in the header.
            sb.append("*text l ").append(ReceiptFormatUtils.addSpace(extraInfo.getChargeUpDatetime(), 22, 2));
            sb.append(ReceiptFormatUtils.addSpace("现金交易", 6, 2));
            sb.append(ReceiptFormatUtils.addSpace(extraInfo.getChargeUpAmount(), 14, 2));
            sb.append("\n");
        }

        sb.append("*line\n");  // 划线

        return sb.toString().getBytes("gbk");
    }

    public byte[] setQRCodeStyle(String str, int alignType, int moduleSize) throws UnsupportedEncodingException {
        // alignType 0, 1 and 2 select l, c and r; any other value leaves s empty, so the method
        // returns a zero-length array.
        String s = "";
        switch (alignType) {
            case 0:
                // The first command sets the size from moduleSize, with a fixed second value of 2,
                // before the text is printed as a QR code.
                s = "!qrcode " + moduleSize + " 2\n *qrcode l " + str + "\n";
                break;
            case 1:
                s = "!qrcode " + moduleSize + " 2\n *qrcode c " + str + "\n";
                break;
            case 2:
                s = "!qrcode " + moduleSize + " 2\n *qrcode r " + str + "\n";
                break;

        }
        return s.getBytes("gbk");
    }

    /**
     * @param alignType align type 0:l(left) 1:c(center) 2:r(right)
     */
    public byte[] setBarCodeStyle(String str, int alignType) throws UnsupportedEncodingException {
        // Uses the same alignment mapping as setQRCodeStyle, with no size command; an unknown
        // alignType also returns an empty array.
        String s = "";
        switch (alignType) {
            case 0:
                s = "*barcode l " + str + "\n";
                break;
            case 1:
                s = "*barcode c " + str + "\n";
                break;
            case 2:
                s = "*barcode r " + str + "\n";
                break;

        }
        return s.getBytes("gbk");
    }

    public static List<byte[]> splitList(List<String> contents) throws UnsupportedEncodingException {
        // Packs the command strings in order into chunks, each encoded to GBK separately; a null
        // or empty input gives an empty list.
        List<byte[]> splits = new LinkedList<>();

        if (contents == null || contents.isEmpty()) {
            return splits;
        }

        // Logs the whole list under the tag "splitList" before packing.
        Log.d("splitList", contents.toString());

        // Holds the chunk being built; it is replaced with a new buffer after each flush.
        StringBuffer sb = new StringBuffer();

        // 按每段不超过约2000字符分包
        for (int i = 0; i < contents.size(); ++i) {
            sb.append(contents.get(i));

            // Flushes before the next entry would push the chunk past 2000 characters; with
            // lengths 1500, 400 and 300, the first two make a 1900 chunk and the last makes its
            // own.
            if ((i+1) < contents.size() && sb.length() + contents.get(i + 1).length() > 2000) {
                String str = sb.toString();
                // The limit counts chars, not bytes, so a chunk full of Chinese text can be larger
                // than 2000 bytes once encoded; a single entry longer than 2000 is never split.
                byte[] subPoint = str.getBytes("gbk");

                splits.add(subPoint);

                sb = new StringBuffer();
            } else if ((i+1) == contents.size()) {
                String str = sb.toString();
                byte[] subPoint = str.getBytes("gbk");

                splits.add(subPoint);
            }
        }

        return splits;
    }
}
