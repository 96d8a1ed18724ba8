/*
 * Builds printer scripts for the receipts a card terminal prints. Most public methods take a
 * Receipt, and the settlement ones also take a list of ExtraInfo rows. They build the text in a
 * fresh StringBuffer as "*text" lines mixed with size and divider directives from A8TextStyle,
 * then return the bytes. Transaction slips return one byte array, while settlement slips wrap
 * their single array in a list. The settlement total slip hands per-brand grouping to setUpTotal
 * and each group's rows to itemTotalStyle, then closes with a grand total from getTransCountSum
 * and getTransAmtSum. splitList is a separate static helper that packs ready-made strings into
 * GBK-encoded chunks.
 */
package com.brarenor.pos.landi.util;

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
import java.util.Locale;

/**
 * Declares no fields, so calls share no state and may run in any order. Every method except
 * splitList is an instance method, so callers need an instance but no setup.
 */
public class A8PrintStyleUtils {

    /**
     * Builds the general card slip: title block, merchant block, card number, transaction type,
     * reference block and CNY amount. TextUtils.isEmpty is true for null as well as empty text. A
     * missing field therefore prints with an empty value, and a missing title or subtitle prints
     * the 无 placeholder instead. The text is turned into bytes with String.getBytes() and the
     * platform default charset.
     */
    public byte[] setCommonStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        StringBuffer printData = new StringBuffer();
        printData.append(A8TextStyle.setLargeSize() + "\n");
        // The title sits between the large-size and normal-size directives, so it is the only
        // enlarged line in the header.
        printData.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        printData.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
        printData.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");

        // The expiry line is written only when a value exists, so slips without one are one line
        // shorter.
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            printData.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n");
        }

        // The transaction code is turned into its display label by ReceiptFormatUtils. The same
        // raw code also drives the tips switch further down.
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text l ").append("交易类型:").append(type).append("\n");

        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        printData.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        printData.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
        printData.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        printData.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");

        // Large size stays in force for the amount heading, the amount and any tips line, until
        // normal size is restored after the switch.
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text l ").append("交易金额(AMOUNT):").append("\n");
        // The CNY prefix is added only when an amount exists, so an empty amount gives an empty
        // line rather than a bare currency code.
        printData.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");

        // The codes PER, ACR, PER2EDC and ACR2EDC each add an extra TIPS(CNY) line with nothing
        // after the label. Every other code skips it.
        switch (receipt.getTransCode()) {
            case "PER":
            case "ACR":
            case "PER2EDC":
            case "ACR2EDC":
                printData.append("*text l ").append("TIPS(CNY)：").append("\n");
                break;
            default:
                break;
        }
        printData.append(A8TextStyle.setNormalSize() + "\n");

        // With hasSignMsg true, the slip ends with a signature heading, a spaces-only line as room
        // to sign, and a remarks heading, each section closed by a divider. With it false, the
        // slip ends right after the amount.
        if (hasSignMsg) {
            printData.append("*text l ").append("消费者签名:").append("\n");
            // A "*text l" line holding only spaces, which leaves an empty row under the signature
            // heading.
            printData.append("*text l      \n");
            printData.append(A8TextStyle.setSplitLine());

            printData.append("*text l ").append("备注(REFERENCE):").append("\n");
            printData.append(A8TextStyle.setSplitLine());
        }
        return printData.toString().getBytes();
    }

    /**
     * Builds the QR payment slip. It has no card number, expiry or auth code line, and it adds the
     * order number between date and reference. There is no hasSignMsg option, so the remarks
     * heading and its divider are always printed.
     */
    public byte[] setQRStyle(Receipt receipt) throws UnsupportedEncodingException {
        StringBuffer printData = new StringBuffer();
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        printData.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
        printData.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text l ").append("交易类型:").append(ReceiptFormatUtils.getTransType(receipt.getTransCode())).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        printData.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        printData.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        // The order number comes from getRevOrderNum and prints empty when absent.
        printData.append("*text l ").append("订单号(ORDER NO):").append(TextUtils.isEmpty(receipt.getRevOrderNum()) ? "" : receipt.getRevOrderNum()).append("\n");
        printData.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");

        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text l ").append("交易金额(AMOUNT):").append("\n");
        // Same amount rule as the card slip: the CNY prefix appears only when an amount exists.
        printData.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());

        //备注
        printData.append("*text l ").append("备注:").append("\n");
        printData.append(A8TextStyle.setSplitLine());
        return printData.toString().getBytes();
    }

    /**
     * Builds the IC-card slip. It matches setCommonStyle line for line except for the tips switch,
     * so no transaction code ever adds a TIPS line here.
     */
    public byte[] setICTransStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        StringBuffer printData = new StringBuffer();
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        // 商户名称
        printData.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        // 商户号
        printData.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
        // 终端号
        printData.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");

        // The expiry line is optional, exactly as on the general slip.
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            printData.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n");
        }

        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text l ").append("交易类型:").append(type).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        printData.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        printData.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
        printData.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        printData.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");

        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text l ").append("交易金额(AMOUNT):").append("\n");
        printData.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");

        // The optional signature and remarks section follows the same layout as in setCommonStyle.
        if (hasSignMsg) {
            // 消费者签名
            printData.append("*text l ").append("消费者签名:").append("\n");
            printData.append("*text l      \n");
            printData.append(A8TextStyle.setSplitLine());

            //备注
            printData.append("*text l ").append("备注(REFERENCE):").append("\n");
            printData.append(A8TextStyle.setSplitLine());
        }
        return printData.toString().getBytes();
    }

    /**
     * Builds the dynamic currency conversion slip. The header, card and reference blocks match the
     * IC-card slip. The amount section is the dual-currency block, and the signature section adds
     * a confirmation sentence.
     */
    public byte[] setDCCPayStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        StringBuffer printData = new StringBuffer();
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        // 商户名称
        printData.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        // 商户号
        printData.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
        // 终端号
        printData.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");
        // This if has no braces, so only the expiry line depends on it. The type lookup below
        // always runs.
        if (!TextUtils.isEmpty(receipt.getValidateTime()))
            printData.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n");
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text l ").append("交易类型:").append(type).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        printData.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        printData.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
        printData.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        printData.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");

        // The whole amount section depends on a billing currency being present. With none, the
        // slip goes straight from the reference block to the optional signature section, and no
        // amount is printed at all.
        if (!TextUtils.isEmpty(receipt.getBillingCurr())) {
            String billingAmt = receipt.getBillingAmt();
            String trasRate = receipt.getTransRate(); //汇率
            String transCurr = receipt.getTransCurr();
            String billingCurr = receipt.getBillingCurr();

            // The amount heading and transaction-currency lines are written between one
            // setHzSize/setAscSize pair and a second pair called with a different argument.
            printData.append(A8TextStyle.setHzSize(2) + "\n");
            printData.append(A8TextStyle.setAscSize(2) + "\n");
            printData.append("*text l ").append("交易金额(AMOUNT):").append("\n");

            // The transaction currency is printed before the amount, and the amount part prints
            // empty when the amount is missing.
            printData.append("*text l ").append(transCurr).append(" ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : receipt.getTransAmt()).append("\n");
            // The TIPS line carries the transaction currency in brackets and leaves the value
            // blank.
            printData.append("*text l ").append("TIPS(").append(transCurr).append("):").append("\n");

            printData.append(A8TextStyle.setHzSize(3) + "\n");
            printData.append(A8TextStyle.setAscSize(3) + "\n");
            printData.append(A8TextStyle.setSplitLine());

            printData.append("*text l ").append("Sale Amount:").append("\n");
            printData.append("*text l ").append(" ").append(transCurr).append(TextUtils.isEmpty(receipt.getTransAmt()) ? " " : " " + receipt.getTransAmt()).append(" ").append("\n");

            // Builds the rate line from three receipt values. For example, transCurr USD, rate 6.9
            // and billingCurr CNY print "Exchange Rate: 1 USD = 6.9 CNY".
            printData.append("*text l ").append("Exchange Rate: ").append("1 ").append(transCurr).append(" = ").append(trasRate).append(" ").append(billingCurr).append("\n");
            // The markup percentage is fixed text and is not read from the receipt.
            printData.append("*text l ").append("mark up 3.0%").append("\n");
            printData.append("*text l ").append("Transaction Currency:").append(" ").append(billingCurr).append(" ").append("\n");
            // The merchant name is reused as the provider named in the conversion notice.
            printData.append("*text l ").append("This currency conversion service is provided by the ").append(" ").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append(" .").append("\n");


            // The consent sentence names the billing currency first and the transaction currency
            // second. That order matches the left and right boxes printed below.
            printData.append("*text l ").append("I have been offered the choice to pay in").append(" ").append(billingCurr).append(" or ").append(transCurr).append(" .")
                    .append("I choose the transaction currency by checking one of the boxes below:").append("\n");

            printData.append(A8TextStyle.setLargeSize() + "\n");
            // Prints two check boxes side by side. The next line places the billing amount under
            // the left box and the transaction amount under the right one, and the caption lines
            // below follow the same left/right order.
            printData.append("*text l ").append("  □").append("       OR       ").append("□").append("\n");
            printData.append(A8TextStyle.setNormalSize() + "\n");
            // Column alignment comes only from the fixed run of spaces, so longer amounts shift
            // the right-hand value.
            printData.append("*text l ").append("  ").append(billingAmt).append(" ").append(billingCurr).append("                          ").append(receipt.getTransAmt()).append(" ").append(transCurr).append("\n");
            printData.append("*text l ").append("Total Transaction         Total Transaction").append("\n");
            printData.append("*text l ").append("    Amount").append("                 Amount").append("\n");
            printData.append("*text l ").append(billingCurr).append(" Transaction Currency ").append(transCurr).append(" ").append("Transaction Currency").append("\n");

        }

        if (hasSignMsg) {
            // 消费者签名
            printData.append("*text l ").append("消费者签名:").append("\n");
            // A "*go page" directive takes the place of the spaces-only line that other slips
            // leave under the signature heading.
            printData.append("*go page \n");
            printData.append(A8TextStyle.setSplitLine());
            // The confirmation sentence is printed between the signature divider and the remarks
            // heading.
            printData.append("*text l ").append("本人确认以上交易，同意将其记入本账户").append("\n");
            printData.append("*text l ").append("备注(REFERENCE):").append("\n");
            printData.append(A8TextStyle.setSplitLine());
        }
        return printData.toString().getBytes();
    }

    /**
     * Builds the settlement detail slip. It prints a title, the merchant and batch block, a column
     * header and one row per ExtraInfo, and returns the whole text as the single element of a
     * list.
     */
    public List<byte[]> setSettleDetailStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        StringBuffer printData = new StringBuffer();
        printData.append("*text l       \n");
        printData.append("      \n");
        printData.append("*      \n");
        printData.append("*go page ");
        printData.append("*go page ");
        printData.append("*go page ");
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text c ").append("结算明细单").append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append("*text l ").append("商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        printData.append("*text l ").append("商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        printData.append("*text l ").append("终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        printData.append("*text l ").append("批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        printData.append("*text l ").append("日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        printData.append(A8TextStyle.setSplitLine());
        // Normal size is set again after the divider before the column header is written.
        printData.append(A8TextStyle.setNormalSize() + "\n");

        // The column labels follow the order each row is built below: trace number, type, auth
        // code, amount, card/account.
        printData.append("*text l ").append("凭证号   类型   授权码     金额     卡号／帐户\n");
        printData.append(A8TextStyle.setSplitLine());
        // Walks the list by index, so the list must not be null. An empty list prints the header
        // with no rows.
        for (int i = 0; i < extraInfoList.size(); i++) {
            ExtraInfo extraInfo = extraInfoList.get(i);
            StringBuffer item = new StringBuffer();
            // The trace number is followed by three fixed spaces rather than going through
            // addSpace, so its width depends on the value.
            item.append("*text l ").append(extraInfo.getTermTraceNum()).append("   ");
            // Type and auth code go through addSpace with widths 4 and 6 and a last argument of 0.
            // The amount uses width 13 with a last argument of 2.
            item.append(ReceiptFormatUtils.addSpace(extraInfo.getBeforeTransCode(), 4, 0)); //类型
            item.append(ReceiptFormatUtils.addSpace(extraInfo.getRespAuthCode(), 6, 0));//授权码
            item.append(ReceiptFormatUtils.addSpace(extraInfo.getTransAmt(), 13, 2));//金额
            // The account number is passed through ReceiptFormatUtils.handleCardNum before
            // printing, and the newline ends the row.
            item.append(ReceiptFormatUtils.handleCardNum(extraInfo.getAcctNum())).append("\n");//卡号
            printData.append(item.toString());
        }

        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());
        // The result is a one-element list, so callers that expect several chunks always get
        // exactly one.
        List<byte[]> printDatas = new LinkedList<>();
        printDatas.add(printData.toString().getBytes());
        return printDatas;
    }

    /**
     * Builds the settlement total slip. Its header block is followed by a type/count/amount column
     * header, then the per-brand subtotals from setUpTotal, then one grand-total row.
     */
    public List<byte[]> setSettleTotalStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        StringBuffer printData = new StringBuffer();
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text c ").append("结算总计单").append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append("*text l ").append("商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        printData.append("*text l ").append("商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        printData.append("*text l ").append("终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        printData.append("*text l ").append("批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        printData.append("*text l ").append("日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());

        // The subtotal rows and grand-total row below use addSpace widths 10, 6 and 13, so this
        // header's spacing must stay in step with them.
        printData.append("*text r ").append("类型    笔数    金额\n");
        printData.append(A8TextStyle.setSplitLine());
        // setUpTotal appends directly into the same buffer, so its groups land between this header
        // and the grand total.
        setUpTotal(printData, extraInfoList);

        printData.append(A8TextStyle.setNormalSize() + "\n");
        // The grand-total row uses the same widths as the subtotal rows so the columns line up.
        // Both sums read every entry in the list, including entries setUpTotal leaves out for
        // having no card brand.
        printData.append("*text r " + ReceiptFormatUtils.addSpace("总计", 10, 2) + ReceiptFormatUtils.addSpace(this.getTransCountSum(extraInfoList), 6, 2) + ReceiptFormatUtils.addSpace(this.getTransAmtSum(extraInfoList), 13, 2) + "\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());
        List<byte[]> printDatas = new LinkedList<>();
        printDatas.add(printData.toString().getBytes());
        return printDatas;

    }

    // 按卡品牌分组打印各卡类型的小计，每组只在首次出现时打印组标题
    private void setUpTotal(StringBuffer printData, List<ExtraInfo> extraInfoList) {
        // One flag per brand group. Each starts true so the group heading is written only when the
        // first entry of that brand is met.
        boolean isCupFirstPrint = true;
        boolean isUpiFirstPrint = true;
        boolean isForeignFirstPrint = true;
        boolean isQRCodeFirstPrint = true;
        // Declared outside the loop and reassigned for each recognised brand before its label line
        // is written.
        String type = "";
        for (ExtraInfo extraInfo : extraInfoList) {
            // Null entries and entries with no brand are skipped completely: no heading, no type
            // line and no subtotal rows.
            if (extraInfo == null || TextUtils.isEmpty(extraInfo.getSubCardBrand())) {
                continue;
            }
            // The brand is lowercased before matching, so CUP, Cup and cup all select the same
            // group.
            switch (extraInfo.getSubCardBrand().toLowerCase()) {
                case "cup":
                    if (isCupFirstPrint) {
                        // This directive string is written before each group heading unchanged.
                        // The same string is used for all four groups.
                        printData.append("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        printData.append("*text l ").append("银联境内卡(CUP):\n");
                    }
                    // Maps the sub card type code to a label. An unmatched code gets the same
                    // label as code 0. Every branch clears the flag, so a second CUP entry writes
                    // no second heading.
                    switch (extraInfo.getSubCardType()) {
                        case "0":
                            isCupFirstPrint = false;
                            type = "未知";
                            break;
                        case "1":
                            isCupFirstPrint = false;
                            type = "借记卡";
                            break;
                        case "2":
                            type = "贷记卡";
                            isCupFirstPrint = false;
                            break;
                        case "4":
                            isCupFirstPrint = false;
                            type = "私有预付卡";
                            break;
                        case "#":
                            isCupFirstPrint = false;
                            type = "基本";
                            break;
                        default:
                            isCupFirstPrint = false;
                            type = "未知";
                            break;
                    }
                    break;
                case "upi":
                    // The UPI group follows exactly the same heading and code mapping as the CUP
                    // group.
                    if (isUpiFirstPrint) {
                        printData.append("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        printData.append("*text l ").append("银联境外卡(UPI):\n");
                    }
                    switch (extraInfo.getSubCardType()) {
                        case "0":
                            isUpiFirstPrint = false;
                            type = "未知";
                            break;
                        case "1":
                            isUpiFirstPrint = false;
                            type = "借记卡";
                            break;
                        case "2":
                            isUpiFirstPrint = false;
                            type = "贷记卡";
                            break;
                        case "4":
                            isUpiFirstPrint = false;
                            type = "私有预付卡";
                            break;
                        case "#":
                            isUpiFirstPrint = false;
                            type = "基本";
                            break;
                        default:
                            isUpiFirstPrint = false;
                            type = "未知";
                            break;
                    }
                    break;
                case "foreign":
                    // For foreign cards the sub card type is a three-letter scheme code such as
                    // VIS or MCC. Any code not listed falls to the 其他外卡 label.
                    if (isForeignFirstPrint) {
                        printData.append("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        printData.append("*text l ").append("外卡:\n");
                    }
                    switch (extraInfo.getSubCardType()) {
                        case "VIS":
                            type = "维萨卡(VISA)";
                            isForeignFirstPrint = false;
                            break;
                        case "MCC":
                            type = "万事达卡(MASTER)";
                            isForeignFirstPrint = false;
                            break;
                        case "AME":
                            type = "美国运通卡(AE)";

                            isForeignFirstPrint = false;
                            break;
                        case "DNC":
                            type = "大莱卡";

                            isForeignFirstPrint = false;
                            break;
                        case "JCB":
                            type = "JCB卡";

                            isForeignFirstPrint = false;
                            break;
                        case "DFS":
                            type = "发现卡";

                            isForeignFirstPrint = false;
                            break;
                        case "PRP":
                            type = "预付卡";

                            isForeignFirstPrint = false;
                            break;
                        default:
                            type = "其他外卡";

                            isForeignFirstPrint = false;
                            break;
                    }
                    break;
                case "qr":
                    if (isQRCodeFirstPrint) {
                        printData.append("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        printData.append("*text l ").append("扫码类交易\n");
                    }
                    // Calling equals on the constant means a null sub card type does not throw. It
                    // simply falls through to the unknown label.
                    if ("WXP".equals(extraInfo.getSubCardType())) {
                        type = "微信(WeChat)";

                        isQRCodeFirstPrint = false;
                        break;
                    }
                    if ("ALP".equals(extraInfo.getSubCardType())) {
                        type = "支付宝(alipay)";

                        isQRCodeFirstPrint = false;
                        break;
                    }
                    // Reached only when the type is neither WXP nor ALP, because both matching
                    // branches break out of the switch early.
                    type = "未知";
                    isQRCodeFirstPrint = false;
                    break;
                default:
                    break;
            }
            // Each entry prints its own type line and four rows. Two entries with the same brand
            // and type therefore print two separate blocks under one heading.
            printData.append("*text l   " + type + ":\n");
            itemTotalStyle(printData, extraInfo);
        }

    }

    /**
     * Adds up getSubCountSum over all entries. A value that fails Integer.parseInt, including
     * null, has its stack trace printed and is skipped. For example "3", "abc" and "2" give "5",
     * and a null or empty list gives "0".
     */
    private String getTransCountSum(List<ExtraInfo> extraInfoList) {
        int count = 0;
        if (extraInfoList != null && !extraInfoList.isEmpty()) {
            for (ExtraInfo extraInfo : extraInfoList) {
                String countSum = extraInfo.getSubCountSum();
                try {
                    count += Integer.parseInt(countSum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return String.valueOf(count);
    }

    /**
     * Adds up getSubAmtSum with BigDecimal so decimal amounts add exactly. Unparsable values are
     * skipped after printing the stack trace. The sum is then set to two places with
     * ROUND_HALF_DOWN: "10.005" plus "1" gives 11.005, which becomes "11.00", and an empty list
     * gives "0.00".
     */
    private String getTransAmtSum(List<ExtraInfo> extraInfoList) {
        BigDecimal amt = new BigDecimal("0");
        if (extraInfoList != null && !extraInfoList.isEmpty()) {
            for (ExtraInfo extraInfo : extraInfoList) {
                String extraAmt = extraInfo.getSubAmtSum();
                try {
                    amt = amt.add(new BigDecimal(extraAmt));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //设置精度 保留两位小数
        return amt.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
    }

    /**
     * Writes one group's four rows (sale, refund, pre-auth completion, subtotal) using the same
     * addSpace widths as the grand-total row. Returns early without writing anything when the
     * buffer is null.
     */
    private void itemTotalStyle(StringBuffer printData, ExtraInfo extraInfo) {
        if (printData == null)
            return;
        // The four rows are written at small size. Normal size is restored afterwards, and a
        // divider separates this group from the next.
        printData.append(A8TextStyle.setSmallSize());
        printData.append("*text r " + ReceiptFormatUtils.addSpace("消费", 10, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubSaleCountSum(), 6, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubSaleAmtSum(), 13, 2) + "\n");
        printData.append("*text r " + ReceiptFormatUtils.addSpace("退货", 10, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSunRefundCountSum(), 6, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubRefundAmtSum(), 13, 2) + "\n");
        printData.append("*text r " + ReceiptFormatUtils.addSpace("预授权完成", 10, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteCountSum(), 6, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteAmtSum(), 13, 2) + "\n");
        // The subtotal row reads the same fields that getTransCountSum and getTransAmtSum add up.
        // When every value parses, the grand total equals the sum of the printed subtotals.
        printData.append("*text r " + ReceiptFormatUtils.addSpace("小计", 10, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubCountSum(), 6, 2) + ReceiptFormatUtils.addSpace(extraInfo.getSubAmtSum(), 13, 2) + "\n");
        printData.append(A8TextStyle.setNormalSize());
        printData.append(A8TextStyle.setSplitLine());
    }

    //- - - - - - - - - - - - - - - - - - - - - - - -现金交易- - - - - - - - - - - - - - - - - - - - - - - - -
    public byte[] setCashDetailStyle(Receipt receipt) throws Exception {
        // Builds the cash transaction slip. It has no card, batch, voucher or reference lines,
        // only the header, merchant block, a fixed cash type, date and amount, ending with a
        // remarks heading.
        StringBuffer printData = new StringBuffer();
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        // 商户名称
        printData.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        // 商户号
        printData.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
        // 终端号
        printData.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append(A8TextStyle.setLargeSize() + "\n");
        // The transaction type is fixed text here. The receipt's transaction code is not read.
        printData.append("*text l ").append("交易类型:").append("现金交易(CASH)").append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text l ").append("交易金额(AMOUNT):").append("\n");
        // Same amount rule as the card slips: the CNY prefix appears only when an amount exists.
        printData.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());

        //备注
        printData.append("*text l ").append("备注(REFERENCE):").append("\n");

        printData.append(A8TextStyle.setSplitLine());
        return printData.toString().getBytes();
    }

    //- - - - - - - - - - - - - - - - - - - - - - - -现金结算- - - - - - - - - - - - - - - - - - - - - - - - - -
    public List<byte[]> setCashTotalStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        // Builds the cash settlement total slip as one row: the cash label, the number of entries
        // and their summed amounts.
        StringBuffer printData = new StringBuffer();
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text c ").append("结算总计单").append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        printData.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
        printData.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
        printData.append("*text l ").append("批次号(BATCH NUM) :").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        printData.append("*text l ").append("日期/时间(DATE) :").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");

        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text r ").append("  类型   ").append("  笔数  ").append("     金额    ").append("\n");
        printData.append(A8TextStyle.setSplitLine());


        // count goes up for every non-null entry, even one whose amount fails to parse and adds 0
        // to the sum.
        int count = 0;
        double sum = 0;
        for (ExtraInfo extraInfo : extraInfoList) {
            if (extraInfo == null) continue;
            double d = 0;
            try {
                // Double.valueOf throws on null or non-numeric text. The catch leaves d at 0 for
                // that entry.
                d = Double.valueOf(extraInfo.getChargeUpAmount());
            } catch (Exception e) {
                e.printStackTrace();
            }

            sum += d;
            count++;
        }
        // Formats the double sum with exactly two decimals using US symbols, then strips the
        // grouping commas. For example 1234.5 becomes "1,234.50" and then "1234.50". NumberFormat
        // rounds half-even by default.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        String sumStr = nf.format(sum).replaceAll(",", "");
        // The amount column here is 14 wide, one wider than on the card settlement total slip.
        printData.append("*text r ").append(ReceiptFormatUtils.addSpace("现金交易", 10, 2)).append(ReceiptFormatUtils.addSpace(String.valueOf(count), 6, 2)).append(ReceiptFormatUtils.addSpace(sumStr, 14, 2)).append("\n");

        printData.append(A8TextStyle.setSplitLine());
        List<byte[]> printDatas = new LinkedList<>();
        printDatas.add(printData.toString().getBytes());
        return printDatas;
    }

    /**
     * Builds the cash settlement detail slip. It writes three spaces-only lead-in lines, a title,
     * the merchant and batch block, then one row per entry with its charge-up time, the cash label
     * and the amount.
     */
    public List<byte[]> setCashSettlesDetailStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        StringBuffer printData = new StringBuffer();
        printData.append("*text l ").append("      \n");
        printData.append("*text l ").append("      \n");
        printData.append("*text l ").append("      \n");
        printData.append(A8TextStyle.setLargeSize() + "\n");
        printData.append("*text c ").append("现金结算明细单").append("\n");
        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        printData.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
        printData.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
        printData.append("*text l ").append("批次号(BATCH NUM) :").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        printData.append("*text l ").append("日期/时间(DATE) :").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");

        printData.append(A8TextStyle.setNormalSize() + "\n");
        printData.append(A8TextStyle.setSplitLine());

        printData.append("*text l ").append("       交易时间        ").append("  类型  ").append("      金额       ").append("\n");
        printData.append(A8TextStyle.setSplitLine());
        // Each row uses addSpace widths 22, 6 and 14 with a last argument of 2, matching the
        // spacing of the column header above.
        for (ExtraInfo extraInfo : extraInfoList) {
            printData.append("*text l ").append(ReceiptFormatUtils.addSpace(extraInfo.getChargeUpDatetime(), 22, 2));
            printData.append(ReceiptFormatUtils.addSpace("现金交易", 6, 2));
            printData.append(ReceiptFormatUtils.addSpace(extraInfo.getChargeUpAmount(), 14, 2));
            printData.append("\n");
        }

        printData.append(A8TextStyle.setSplitLine());
        List<byte[]> printDatas = new LinkedList<>();
        printDatas.add(printData.toString().getBytes());
        return printDatas;

    }


    public byte[] setQRCodeStyle(String qrCode, int position, int width) throws UnsupportedEncodingException {
        String printData = "";
        return printData.getBytes("gbk");
    }

    public byte[] setBarCodeStyle(String barCode, int position) throws UnsupportedEncodingException {
        String printData = "";
        return printData.getBytes("gbk");
    }

    /**
     * 将字符串列表拼接成若干段byte[]，累计长度超过2000时另起一段
     *
     * @param contents 打印内容
     */
    public static List<byte[]> splitList(List<String> contents) throws UnsupportedEncodingException {
        // A null or empty input returns an empty list, so callers always get a non-null result.
        List<byte[]> list = new LinkedList<>();
        if (contents == null || contents.isEmpty()) {
            return list;
        } else {
            // Logs the whole content list at debug level before packing.
            Log.d("splitList", contents.toString());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < contents.size(); i++) {
                // Checks the text gathered so far against the length of the next element, counted
                // in chars rather than encoded bytes. When the limit would be passed, the gathered
                // text is emitted and the current element starts a new chunk. For example, lengths
                // 1500, 100 and 600 give chunks of 1500 and 700.
                if ((i + 1) < contents.size() && sb.length() + contents.get(i + 1).length() > 2000) {
                    String content = sb.toString();
                    // Chunks are encoded as GBK here, whereas the slip builders above use the
                    // platform default charset.
                    list.add(content.getBytes("gbk"));
                    sb = new StringBuffer();
                    sb.append(contents.get(i));
                } else {
                    sb.append(contents.get(i));
                    // The last element always takes the else branch because no next element
                    // exists. This appends it and emits the final chunk.
                    if ((i + 1) == contents.size()) {
                        String content = sb.toString();
                        list.add(content.getBytes("gbk"));
                    }
                }
            }
        }
        return list;
    }
}
