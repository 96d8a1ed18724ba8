/*
 * Turns a Receipt, and for settlement slips a list of ExtraInfo entries, into a line-based printer
 * script and returns it encoded as GBK bytes. Each public method starts a fresh StringBuffer and
 * appends directive lines: those starting with "!" set styles such as hz, asc, yspace, gray and
 * qrcode, and those starting with "*" produce output such as text, line, barcode and qrcode. It
 * then encodes the result, so nothing is kept between calls. Settings are appended once per
 * section rather than per line, so the order of appends decides which setting is the last one
 * before each output line. ReceiptFormatUtils supplies the transaction type label, padding and
 * card number handling, while the private helpers build the per-brand rows and the grand totals
 * for setSettleTotalStyle.
 */
package com.brarenor.pos.newland.util;

import android.text.TextUtils;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.util.ReceiptFormatUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * Has no fields; every method works only on its arguments and a local buffer, so one instance can
 * be reused for any number of slips.
 */
public class PrintStyleUtils {
  /**
   * 打印凭条通用方法
   */
  public byte[] setCommonStyle(Receipt receipt, boolean isTransFlag) throws UnsupportedEncodingException {
    // Builds the card slip in a fixed order: title, subtitle, merchant block, card block, type
    // line, transaction block, amount, then an optional TIPS line and an optional signature block.
    StringBuffer buffer = new StringBuffer();
    // The title prints with the 'n' pair and yspace 20; the subtitle and every body line after it
    // use the 'sn' pair with yspace 4.
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 20\n");
    // TextUtils.isEmpty is true for both null and "", so a missing title prints "无"; the subtitle
    // does the same, while the fields below print only their label with an empty value.
    buffer.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");

    buffer.append("*line\n");

    // Merchant name, merchant code and terminal code are read from the Receipt unchanged; a
    // missing value leaves the label alone on the line.
    buffer.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");

    buffer.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");

    buffer.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");

    buffer.append("*line\n");

    // The card number is appended exactly as getCardNo returns it; this method does not alter it.
    buffer.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");

    if (!TextUtils.isEmpty(receipt.getValidateTime())) {
      // Receipt信息中是否有有效期字段
      buffer.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n");
    }

    // The raw code is kept in the Receipt because the TIPS switch below needs it again; only the
    // label returned by getTransType is printed here.
    String transCode = ReceiptFormatUtils.getTransType(receipt.getTransCode()); // transType取单据头部的交易类型
    // The type line alone switches to the 'n' pair, and the 'sn' pair that follows returns the
    // body to its usual setting before the next rule.
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("*text l ").append("交易类型:").append(transCode).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");

    buffer.append("*line\n");

    // Batch, voucher, auth code, date/time and reference lines always print, even when the value
    // is empty.
    buffer.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");

    buffer.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");

    buffer.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");

    buffer.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");

    buffer.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");

    // Label and value both use the 'l' pair; an empty amount prints an empty line rather than "CNY
    // " with nothing after it.
    buffer.append("!hz l\n" + "!asc l\n");
    buffer.append("*text l ").append("交易金额(AMOUNT):").append("\n");
    buffer.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : ("CNY " + receipt.getTransAmt())).append("\n");
    // A switch on a String throws NullPointerException when getTransCode returns null, so this
    // method needs a non-null code; only the four listed codes add a TIPS line, e.g. "PER2EDC"
    // adds it and any other code adds nothing.
    switch (receipt.getTransCode()) {
      case "PER":
      case "ACR":
      case "PER2EDC":
      case "ACR2EDC":
        buffer.append("*text l ").append("TIPS(CNY)：").append("\n");
        break;
      default:
        break;
    }
    // With the flag set, the 'sn' pair first leaves the 'l' amount setting, then the signature
    // label, a line of spaces under it, a rule, and the remarks label between rules are added;
    // without it the slip ends on the amount or TIPS line with 'l' still the last pair.
    if (isTransFlag) {
      buffer.append("!hz sn\n" + "!asc sn\n");
      buffer.append("*text l ").append("消费者签名:").append("\n");
      buffer.append("*text l      \n");
      buffer.append("*line\n");
      buffer.append("*text l ").append("备注(REFERENCE):").append("\n");
      buffer.append("*line\n");
    }
    // getBytes("gbk") throws UnsupportedEncodingException only if the runtime lacks that charset,
    // which is why every builder declares it.
    return buffer.toString().getBytes("gbk");
  }

  /**
   * 打印扫码类单据
   */
  public byte[] setQRStyle(Receipt receipt) throws UnsupportedEncodingException {
    // Scan-code slip: same title, subtitle and merchant block as the card slips, but no card
    // number, validity or auth code; it adds the order number and always ends with the remarks
    // block.
    StringBuffer buffer = new StringBuffer();
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 20\n");
    buffer.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");

    buffer.append("*line\n");

    buffer.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");

    buffer.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");

    buffer.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");

    buffer.append("*line\n");

    // Unlike the card slips, the type line is not switched to 'n' first, so it prints with the
    // 'sn' pair still active from the subtitle.
    String transCode = ReceiptFormatUtils.getTransType(receipt.getTransCode());
    buffer.append("*text l ").append("交易类型:").append(transCode).append("\n");

    // gray 5 is appended once and no other gray value appears in this method, so it is the last
    // gray setting for everything after it.
    buffer.append("!gray 5\n");

    buffer.append("!hz sn\n" + "!asc sn\n");

    buffer.append("*line\n");

    buffer.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
    buffer.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
    buffer.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
    // The order number comes from getRevOrderNum and sits between the date/time and reference
    // lines.
    buffer.append("*text l ").append("订单号(ORDER NO):").append(TextUtils.isEmpty(receipt.getRevOrderNum()) ? "" : receipt.getRevOrderNum()).append("\n");
    buffer.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");
    buffer.append("!hz l\n" + "!asc l\n");
    buffer.append("*text l ").append("交易金额(AMOUNT):").append("\n");
    buffer.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : ("CNY " + receipt.getTransAmt())).append("\n");

    // The remarks block is unconditional here, whereas the card slips add it only with
    // isTransFlag; the 'sn' pair first leaves the 'l' amount setting.
    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("*line\n");
    buffer.append("*text l ").append("备注:").append("\n");
    buffer.append("*line\n");
    return buffer.toString().getBytes("gbk");
  }

  /**
   * 打印IC卡交易单据
   */
  public byte[] setICTransStyle(Receipt receipt, boolean isTransFlag) throws UnsupportedEncodingException {
    // Same layout as setCommonStyle except that no TIPS line is ever added, so the transaction
    // code is used only for the label and never in a String switch.
    StringBuffer buffer = new StringBuffer();
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 20\n");
    buffer.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");

    buffer.append("*line\n");

    buffer.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");

    buffer.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");

    buffer.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");

    buffer.append("*line\n");

    buffer.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");

    if (!TextUtils.isEmpty(receipt.getValidateTime())) {
      // Receipt信息中是否有有效期字段
      buffer.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n");
    }

    String transCode = ReceiptFormatUtils.getTransType(receipt.getTransCode()); // transType取单据头部的交易类型
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("*text l ").append("交易类型:").append(transCode).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("*line\n");
    buffer.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
    buffer.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
    buffer.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
    buffer.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
    buffer.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");
    buffer.append("!hz l\n" + "!asc l\n");
    buffer.append("*text l ").append("交易金额(AMOUNT):").append("\n");
    buffer.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : ("CNY " + receipt.getTransAmt())).append("\n");
    // Without the flag the slip ends on the amount line, with the 'l' pair as the last size
    // setting.
    if (isTransFlag) {
      // IC卡交易签名打印(根据标识判断)
      buffer.append("!hz sn\n" + "!asc sn\n");
      buffer.append("*text l ").append("消费者签名:").append("\n");
      buffer.append("*text l      \n");
      buffer.append("*line\n");
      buffer.append("*text l ").append("备注(REFERENCE):").append("\n");
      buffer.append("*line\n");
    }
    return buffer.toString().getBytes("gbk");
  }

  /**
   * 打印DCC交易单据
   */
  public byte[] setDCCPayStyle(Receipt receipt, boolean isTransFlag) throws UnsupportedEncodingException {
    // DCC slip: the card header and transaction block as in setCommonStyle, then a currency
    // section only when a billing currency is present, then the optional signature block.
    StringBuffer buffer = new StringBuffer();
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 20\n");
    buffer.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");

    buffer.append("*line\n");

    buffer.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");

    buffer.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");

    buffer.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");

    buffer.append("*line\n");

    buffer.append("*text l ").append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo()).append("\n");
    if (!TextUtils.isEmpty(receipt.getValidateTime())) {
      buffer.append("*text l ").append("有效期:").append(receipt.getValidateTime()).append("\n");
    }
    String transCode = ReceiptFormatUtils.getTransType(receipt.getTransCode()); // transType取单据头部的交易类型

    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("*text l ").append("交易类型:").append(transCode).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("*line\n");
    buffer.append("*text l ").append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
    buffer.append("*text l ").append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
    buffer.append("*text l ").append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
    buffer.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
    buffer.append("*text l ").append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");

    // The whole currency section, including the amount itself, depends on getBillingCurr being
    // non-empty; when it is empty nothing about the amount is printed and the slip goes from the
    // reference line to the signature block or ends there.
    if (!TextUtils.isEmpty(receipt.getBillingCurr())) {
      String strBillingAmt = receipt.getBillingAmt();// 持卡人账单金额
      String strTransRate = receipt.getTransRate();// rate
      String strTransCurr = receipt.getTransCurr();// 交易币种
      String strBillingCurr = receipt.getBillingCurr();// 持卡人账单币种

      buffer.append("!hz l\n" + "!asc l\n");
      buffer.append("*text l ").append("交易金额(AMOUNT):").append("\n");
      // The amount is prefixed with the transaction currency instead of the fixed "CNY" used by
      // the other slips, e.g. currency "USD" and amount "10.00" give "USD 10.00".
      buffer.append("*text l ").append(strTransCurr + " ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : receipt.getTransAmt()).append("\n");
      buffer.append("*text l ").append("TIPS(" + strTransCurr + "):").append("\n");
      buffer.append("!hz sn\n" + "!asc sn\n");
      buffer.append("*line\n");

      buffer.append("*text l ").append("Sale Amount:").append("\n");
      // Sale Amount repeats the transaction amount after its currency; an empty amount leaves only
      // the currency between spaces.
      buffer.append("*text l ").append(" " + strTransCurr + (TextUtils.isEmpty(receipt.getTransAmt()) ? " " : " " + receipt.getTransAmt()) + " ").append("\n");
      // The rate is printed as stored with no calculation, e.g. transaction currency "USD", rate
      // "7.10" and billing currency "CNY" give "1 USD = 7.10 CNY".
      buffer.append("*text l ").append("Exchange Rate: ").append("1 " + strTransCurr + " = " + strTransRate + " " + strBillingCurr).append("\n");
      // The mark-up text is a fixed literal and is not derived from the rate or any Receipt field.
      buffer.append("*text l ").append("mark up 3.0%").append("\n");
      buffer.append("*text l ").append("Transaction Currency:").append(" " + strBillingCurr + " ").append("\n");
      // The merchant name completes the provider sentence; an empty name leaves only the spaces
      // and the period.
      buffer.append("*text l ").append("This currency conversion service is provided by the ")
          .append(" " + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())).append(" .").append("\n");
      buffer.append("*text l ").append("I have been offered the choice to pay in").append(" " + strBillingCurr + " or " + strTransCurr + " .").append(
          "I choose the transaction currency by checking one of the boxes below:").append("\n");
      buffer.append("!hz l\n" + "!asc l\n");
      // The two boxes print with the 'l' pair, then the 'sn' pair returns to body size for the
      // amounts beneath them: billing amount and currency on the left, transaction amount and
      // currency on the right.
      buffer.append("*text l ").append("  □").append("       OR       ").append("□").append("\n");
      buffer.append("!hz sn\n" + "!asc sn\n");
      // e.g. billing "71.00" CNY and transaction "10.00" USD give "  71.00 CNY", a run of spaces,
      // then "10.00 USD" on the same line.
      buffer.append("*text l ").append("  " + strBillingAmt + " " + strBillingCurr + "                          ")
          .append((receipt.getTransAmt() + " " + strTransCurr)).append("\n");

      buffer.append("*text l ").append("Total Transaction         Total Transaction").append("\n");
      buffer.append("*text l ").append("    Amount").append("                 Amount").append("\n");
      buffer.append("*text l ").append(strBillingCurr + " " + "Transaction Currency " + strTransCurr + " " + "Transaction Currency").append("\n");
    }
    // DCC签名打印(根据标识判断)
    if (isTransFlag) {
      // No size reset precedes the signature because both paths leave 'sn' as the last pair, after
      // the reference line or after the currency section; this is the only slip that adds the
      // confirmation sentence before the remarks label.
      buffer.append("*text l ").append("消费者签名:").append("\n");
      buffer.append("*text l      \n");
      buffer.append("*line\n");
      buffer.append("*text l ").append("本人确认以上交易，同意将其记入本账户").append("\n");
      buffer.append("*text l ").append("备注(REFERENCE):").append("\n");
      buffer.append("*line\n");
    }
    return buffer.toString().getBytes("gbk");
  }

  /**
   * 结算明细单小票
   */
  public byte[] setSettleDetailStyle(Receipt receipt, List<ExtraInfo> extras) throws UnsupportedEncodingException {
    // Settlement detail slip: blank lines, a fixed title, the merchant and batch header, column
    // headings, then one row per ExtraInfo; extras must not be null since size() is called on it,
    // and an empty list prints the headings between rules with no rows.
    StringBuffer buffer = new StringBuffer();
    // 空行
    buffer.append("*text l ").append("      \n").append("*text l ").append("      \n").append("*text l ").append("      \n");
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 20\n");
    buffer.append("!gray 8\n");
    buffer.append("*text c ").append("结算明细单\n");
    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
    buffer.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
    buffer.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
    buffer.append("*text l ").append("批次号(BATCH NUM) :").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
    buffer.append("*text l ").append("日期/时间(DATE) :").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");

    // The 's' pair covers the first rule, then 'sn' covers the column heading, and the 's' pair
    // set again below stays active for the second rule and every detail row until the closing 'sn'
    // rule.
    buffer.append("!hz s\n" + "!asc s\n");
    buffer.append("!yspace 4\n");
    buffer.append("*line\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append("凭证号   类型   授权码     金额     卡号／帐户").append("\n");

    buffer.append("!hz s\n" + "!asc s\n");
    buffer.append("!yspace 4\n");
    buffer.append("*line\n");
    // Each row holds the trace number plus three spaces, then the original transaction code, auth
    // code and amount passed through addSpace with the arguments shown, then the account number as
    // handleCardNum returns it; the trace number is appended unpadded, so a null value prints as
    // "null".
    for (int i = 0; i < extras.size(); i++) {
      ExtraInfo settle = extras.get(i);
      buffer.append("*text l ").append(settle.getTermTraceNum()).append("   ");
      String l1 = settle.getBeforeTransCode();
      String l2 = settle.getRespAuthCode();
      String l3 = settle.getTransAmt();
      String l4 = settle.getAcctNum();
      String str1 = ReceiptFormatUtils.addSpace(l1, 4, 0);
      String str2 = ReceiptFormatUtils.addSpace(l2, 6, 0);
      String str3 = ReceiptFormatUtils.addSpace(l3, 13, 2);
      String str4 = ReceiptFormatUtils.handleCardNum(l4);
      buffer.append(str1).append(str2).append(str3).append(str4).append("\n");
    }

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*line\n");

    return buffer.toString().getBytes("gbk");
  }

  /**
   * 结算总计小票
   */
  public byte[] setSettleTotalStyle(Receipt receipt, List<ExtraInfo> extras) throws UnsupportedEncodingException {
    // Settlement totals slip: merchant and batch header, a type, count and amount heading, one
    // section per card brand built from the entries, then a grand total row computed from every
    // entry.
    StringBuffer buffer = new StringBuffer();
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 20\n");
    buffer.append("!gray 8\n");
    buffer.append("*text c ").append("结算总计单\n");
    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
    buffer.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
    buffer.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
    buffer.append("*text l ").append("批次号(BATCH NUM) :").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
    buffer.append("*text l ").append("日期/时间(DATE) :").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");

    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 4\n");
    buffer.append("!gray 8\n");
    buffer.append("*line\n");
    // The heading uses right-aligned text like every row that itemTotalStyle and the total row
    // append below it.
    buffer.append("*text r ").append("类型").append("    ").append("笔数").append("    ").append("金额").append("\n");
    buffer.append("*line\n");

    // 每个卡品牌的标题只打印一次
    boolean isFirstCup = true;
    // isFirstCup and isFirstForeign are cleared after every entry of their brand whatever the sub
    // type, while isFirstUpi and isFirstQr are cleared only inside the branches for their listed
    // sub types.
    boolean isFirstUpi = true;
    boolean isFirstForeign = true;
    boolean isFirstQr = true;
    for (int i = 0; i < extras.size(); i++) {
      ExtraInfo settle = extras.get(i);
      // Entries with a null or empty brand get no section, yet the grand total still includes
      // their counts and amounts because both sum helpers walk the whole list.
      if (TextUtils.isEmpty(settle.getSubCardBrand())) {
        continue;
      }
      // The brand is lower-cased before matching, so "CUP" and "cup" both select the CUP section;
      // the sub type is then compared by calling equals on it, so a null sub type throws
      // NullPointerException for cup, upi and foreign entries.
      switch (settle.getSubCardBrand().toLowerCase()) {// 卡品牌
        case "cup":
          // 银联境内卡
          if (isFirstCup) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("银联境内卡(CUP):").append("\n");
          }
          // Sub types "1", "2", "4" and "#" get their own labels, "0" and any other value print
          // 未知, and every CUP entry therefore gets a label and the four-row block.
          if (settle.getSubCardType().equals("1")) {
            buffer.append("*text l ").append("  借记卡:").append("\n");
            itemTotalStyle(buffer, settle);
          } else if (settle.getSubCardType().equals("2")) {
            buffer.append("*text l ").append("  贷记卡:").append("\n");
            itemTotalStyle(buffer, settle);
          } else if (settle.getSubCardType().equals("4")) {
            buffer.append("*text l ").append("  私有预付卡:").append("\n");
            itemTotalStyle(buffer, settle);
          } else if (settle.getSubCardType().equals("#")) {
            buffer.append("*text l ").append("  基本:").append("\n");
            itemTotalStyle(buffer, settle);
          } else if (settle.getSubCardType().equals("0")) {
            buffer.append("*text l ").append("  未知:").append("\n");
            itemTotalStyle(buffer, settle);
          } else {
            buffer.append("*text l ").append("  未知:").append("\n");
            itemTotalStyle(buffer, settle);
          }
          isFirstCup = false;
          break;
        case "upi":
          // 银联境外卡
          if (isFirstUpi) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("银联境外卡(UPI):").append("\n");
          }
          // Same labels as CUP but with no fallback branch, so a UPI entry whose sub type is none
          // of the five listed prints no rows.
          if (settle.getSubCardType().equals("1")) {
            buffer.append("*text l ").append("  借记卡:").append("\n");
            itemTotalStyle(buffer, settle);
            isFirstUpi = false;
          } else if (settle.getSubCardType().equals("2")) {
            buffer.append("*text l ").append("  贷记卡:").append("\n");
            itemTotalStyle(buffer, settle);
            isFirstUpi = false;
          } else if (settle.getSubCardType().equals("4")) {
            buffer.append("*text l ").append("  私有预付卡:").append("\n");
            itemTotalStyle(buffer, settle);
            isFirstUpi = false;
          } else if (settle.getSubCardType().equals("#")) {
            buffer.append("*text l ").append("  基本:").append("\n");
            itemTotalStyle(buffer, settle);
            isFirstUpi = false;
          } else if (settle.getSubCardType().equals("0")) {
            buffer.append("*text l ").append("  未知:").append("\n");
            itemTotalStyle(buffer, settle);
            isFirstUpi = false;
          }
          break;
        case "foreign":
          // 外卡交易
          if (isFirstForeign) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("外卡:").append("\n");
          }
          // Each foreign label repeats the sn, yspace and gray settings before it; sub types other
          // than the six listed go to 其他外卡, so every foreign entry prints a block.
          if (settle.getSubCardType().equals("VIS")) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("维萨卡(VISA):").append("\n");
            itemTotalStyle(buffer, settle);
          } else if (settle.getSubCardType().equals("MCC")) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("万事达卡(MASTER):").append("\n");
            itemTotalStyle(buffer, settle);
          } else if (settle.getSubCardType().equals("AME")) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("美国运通卡(AE):").append("\n");
            itemTotalStyle(buffer, settle);
          } else if (settle.getSubCardType().equals("DNC")) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("大莱卡:").append("\n");
            itemTotalStyle(buffer, settle);
          }else if(settle.getSubCardType().equals("JCB")){
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("JCB卡:").append("\n");
            itemTotalStyle(buffer, settle);
          } else if (settle.getSubCardType().equals("DFS")) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("发现卡:").append("\n");
            itemTotalStyle(buffer, settle);
          } else if (settle.getSubCardType().equals("PRP")) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("预付卡:").append("\n");
            itemTotalStyle(buffer, settle);
          } else {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("其他外卡:").append("\n");
            itemTotalStyle(buffer, settle);
          }
          isFirstForeign = false;
          break;
        case "qr":
          // The QR heading is followed by its own rule, which the card brand headings do not have.
          if (isFirstQr) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("扫码类交易:").append("\n");
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("*line\n");
          }
          // The constants sit on the left of equals, so a null sub type does not throw here; it
          // matches neither WXP nor ALP and the entry prints nothing.
          if ("WXP".equals(settle.getSubCardType())) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("微信(WeChat):").append("\n");
            itemTotalStyle(buffer, settle);
            isFirstQr = false;
          } else if ("ALP".equals(settle.getSubCardType())) {
            buffer.append("!hz sn\n" + "!asc sn\n");
            buffer.append("!yspace 4\n");
            buffer.append("!gray 8\n");
            buffer.append("*text l ").append("支付宝(alipay):").append("\n");
            itemTotalStyle(buffer, settle);
            isFirstQr = false;
          }
          break;
        default:
          break;
      }

    }

    // 总计
    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    // The total row reuses the addSpace arguments of the itemTotalStyle rows (10, 6 and 13, each
    // with 2), so it is formatted like them; e.g. count sums "3" and "2" with amount sums "100.50"
    // and "20.00" give 5 and 120.50.
    String billShowLeft = "总计";
    String billStr1 = ReceiptFormatUtils.addSpace(billShowLeft, 10, 2);
    String transTotal = getTransCountSum(extras);
    String billStr2 = ReceiptFormatUtils.addSpace(transTotal, 6, 2);
    String transSum = getTransAmtSum(extras);
    String billStr3 = ReceiptFormatUtils.addSpace(transSum, 13, 2);
    buffer.append("*text r ").append(billStr1).append(billStr2).append(billStr3).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*line\n");
    return buffer.toString().getBytes("gbk");
  }

  /**
   * 统计交易总笔数
   */
  private String getTransCountSum(List<ExtraInfo> extras) {
    // Adds getSubCountSum over every entry, brand or not. A null, empty or non-numeric value makes
    // parseInt throw NumberFormatException, which is printed and skipped, so "3", "abc", "2" total
    // "5"; a null or empty list gives "0".
    int r = 0;
    if ((extras == null) || (extras.isEmpty())) {
      return r + "";
    }
    for (ExtraInfo extra : extras) {
      String subSum = extra.getSubCountSum();
      try {
        int subI = Integer.parseInt(subSum);
        r += subI;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return r + "";
  }

  /**
   * 统计交易总金额
   */
  private String getTransAmtSum(List<ExtraInfo> extras) {
    // Adds getSubAmtSum of every entry as BigDecimal, so "0.10" plus "0.20" is exactly 0.30; new
    // BigDecimal throws NullPointerException on null and NumberFormatException on bad text, both
    // caught so that entry is skipped.
    BigDecimal r = new BigDecimal("0");
    if ((extras == null) || (extras.isEmpty())) {
      // The mode 5 is BigDecimal.ROUND_HALF_DOWN: "1.005" becomes "1.00", "1.006" becomes "1.01",
      // and a null or empty list returns "0.00".
      return r.setScale(2, 5).toString();
    }
    for (ExtraInfo extra : extras) {
      String subSum = extra.getSubAmtSum();
      try {
        BigDecimal subI = new BigDecimal(subSum);
        r = r.add(subI);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The same scale and rounding apply to the sum, e.g. "12" plus "3.5" gives "15.50".
    return r.setScale(2, 5).toString();
  }

  /**
   * Appends one brand or sub-type block under the label the caller has just appended: sale, refund
   * and pre-authorization completion rows from the entry's own count and amount fields, a subtotal
   * row after gray 8, and a closing rule. The subtotal prints getSubCountSum and getSubAmtSum as
   * stored; it is not computed from the three rows above it.
   */
  private void itemTotalStyle(StringBuffer buffer, ExtraInfo settle) {
    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text r ").append(ReceiptFormatUtils.addSpace("消费", 10, 2))
        .append(ReceiptFormatUtils.addSpace(settle.getSubSaleCountSum(), 6, 2))
        .append(ReceiptFormatUtils.addSpace(settle.getSubSaleAmtSum(), 13, 2)).append("\n");

    buffer.append("*text r ").append(ReceiptFormatUtils.addSpace("退货", 10, 2))
        .append(ReceiptFormatUtils.addSpace(settle.getSunRefundCountSum(), 6, 2))
        .append(ReceiptFormatUtils.addSpace(settle.getSubRefundAmtSum(), 13, 2)).append("\n");

    buffer.append("*text r ").append(ReceiptFormatUtils.addSpace("预授权完成", 10, 2))
        .append(ReceiptFormatUtils.addSpace(settle.getSubCompleteCountSum(), 6, 2))
        .append(ReceiptFormatUtils.addSpace(settle.getSubCompleteAmtSum(), 13, 2)).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("!gray 8\n");
    buffer.append("*text r ").append(ReceiptFormatUtils.addSpace("小计", 10, 2))
        .append(ReceiptFormatUtils.addSpace(settle.getSubCountSum(), 6, 2))
        .append(ReceiptFormatUtils.addSpace(settle.getSubAmtSum(), 13, 2)).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*line\n");
  }

  /**
   * 现金交易明细小票
   */
  public byte[] setCashDetailStyle(Receipt receipt) throws UnsupportedEncodingException {
    // Cash slip: same title, subtitle and merchant block as the card slips, but no card, batch,
    // voucher or reference lines; only date/time and the amount, then a remarks block that is
    // always printed.
    StringBuffer buffer = new StringBuffer();
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 20\n");
    buffer.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");

    buffer.append("*line\n");

    buffer.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");

    buffer.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");

    buffer.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");

    buffer.append("*line\n");

    // The code is used only for its label here; no switch on it follows, so the TIPS rule of
    // setCommonStyle does not apply.
    String transCode = ReceiptFormatUtils.getTransType(receipt.getTransCode()); // transType取单据头部的交易类型

    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("*text l ").append("交易类型:").append(transCode).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("*line\n");
    buffer.append("*text l ").append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");

    buffer.append("!hz l\n" + "!asc l\n");
    buffer.append("*text l ").append("交易金额(AMOUNT):").append("\n");
    buffer.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : ("CNY " + receipt.getTransAmt())).append("\n");

    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("*line\n");
    buffer.append("*text l ").append("备注(REFERENCE):").append("\n");
    buffer.append("*line\n");

    return buffer.toString().getBytes("gbk");
  }

  /**
   * 现金交易结算总计小票
   */
  public byte[] setCashTotalStyle(Receipt receipt, List<ExtraInfo> extras) throws UnsupportedEncodingException {
    // Cash totals slip: merchant and batch header, a column heading, then a single summary row
    // that counts and adds every non-null entry.
    StringBuffer buffer = new StringBuffer();
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 20\n");
    buffer.append("!gray 8\n");
    buffer.append("*text c ").append("结算总计单\n");
    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
    buffer.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
    buffer.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
    buffer.append("*text l ").append("批次号(BATCH NUM) :").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
    buffer.append("*text l ").append("日期/时间(DATE) :").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");

    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 4\n");
    buffer.append("!gray 8\n");
    buffer.append("*line\n");
    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("*text r ").append("  类型   ").append("  笔数  ").append("     金额    ").append("\n");
    buffer.append("*line\n");
    // The count here is not read from any field: each non-null entry adds one, and its
    // getChargeUpAmount is parsed as a double.
    double transSumAmt = 0;
    int transSumCount = 0;
    for (ExtraInfo extra : extras) {
      if (extra == null)
        continue;

      double tsAmt = 0;
      try {
        // Double.valueOf throws NullPointerException on null and NumberFormatException on
        // non-numeric text; that entry then adds 0.0 but is still counted, so "10.5" and "abc"
        // give count 2 and amount 10.5.
        tsAmt = Double.valueOf(extra.getChargeUpAmount());
      } catch (Exception e) {
        e.printStackTrace();
      }
      transSumAmt += tsAmt;
      transSumCount++;
    }

    // getInstance uses the default locale; pinning both fraction limits to 2 turns 1234.5 into
    // "1,234.50", and removing the commas leaves "1234.50". A double sum such as 0.1 plus 0.2,
    // which is not exactly 0.3, still prints "0.30".
    NumberFormat formater = NumberFormat.getInstance();
    formater.setMaximumFractionDigits(2);
    formater.setMinimumFractionDigits(2);
    String transSumAmtFormat = formater.format(transSumAmt);
    String amtStr = transSumAmtFormat.replaceAll(",", "");

    // The amount column passes 14 to addSpace, one more than the 13 used by the card totals rows.
    String billStr1 = ReceiptFormatUtils.addSpace("现金交易", 10, 2);
    String billStr2 = ReceiptFormatUtils.addSpace(String.valueOf(transSumCount), 6, 2);
    String billStr3 = ReceiptFormatUtils.addSpace(amtStr, 14, 2);
    buffer.append("*text r ").append(billStr1).append(billStr2).append(billStr3).append("\n");

    buffer.append("*line\n");
    return buffer.toString().getBytes("gbk");
  }

  /**
   * 现金结算明细单
   */
  public byte[] setCashSettlesDetailStyle(Receipt receipt, List<ExtraInfo> extras) throws UnsupportedEncodingException {
    // Cash settlement detail slip: blank lines, a title, the merchant and batch header, a time,
    // type and amount heading, then one row per entry; each entry is read directly, so the list
    // must be non-null and hold no null entries.
    StringBuffer buffer = new StringBuffer();
    // 空行
    buffer.append("*text l ").append("      \n").append("*text l ").append("      \n").append("*text l ").append("      \n");
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 20\n");
    buffer.append("!gray 8\n");
    buffer.append("*text c ").append("现金结算明细单\n");
    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("!yspace 4\n");
    buffer.append("*text l ").append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
    buffer.append("*text l ").append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
    buffer.append("*text l ").append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
    buffer.append("*text l ").append("批次号(BATCH NUM) :").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
    buffer.append("*text l ").append("日期/时间(DATE) :").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");

    // The 'n' pair is replaced by 'sn' before any output, so the rules, heading and rows all print
    // with 'sn' and gray 8.
    buffer.append("!hz n\n" + "!asc n\n");
    buffer.append("!yspace 4\n");
    buffer.append("!gray 8\n");
    buffer.append("!hz sn\n" + "!asc sn\n");
    buffer.append("*line\n");
    buffer.append("*text l ").append("       交易时间        ").append("  类型  ").append("      金额       ").append("\n");
    buffer.append("*line\n");
    for (int i = 0; i < extras.size(); i++) {
      ExtraInfo settle = extras.get(i);
      // Each row is the charge-up date/time, the fixed label 现金交易 and the charge-up amount, each
      // passed through addSpace with the arguments shown, so every row carries the same type
      // label.
      buffer.append("*text l ").append(ReceiptFormatUtils.addSpace(settle.getChargeUpDatetime(), 22, 2));
      buffer.append(ReceiptFormatUtils.addSpace("现金交易", 6, 2));
      buffer.append(ReceiptFormatUtils.addSpace(settle.getChargeUpAmount(), 14, 2));
      buffer.append("\n");
    }
    buffer.append("*line\n");

    return buffer.toString().getBytes("gbk");
  }

  /**
   * 二维码打印
   * @param property 0左,1中,2右
   */
  public byte[] setQRCodeStyle(String barcode, int property, int width) throws UnsupportedEncodingException {
    // Emits two lines: a !qrcode setting with the given width, then a *qrcode line aligned l, c or
    // r for property 0, 1 or 2; e.g. "ABC", 1 and 200 give "!qrcode 200 2\n *qrcode c ABC\n", and
    // any other property returns an empty array.
    String barstr = "";
    switch (property) {
      case 0:
        barstr = "!qrcode " + width + " 2\n *qrcode l " + barcode + "\n";
        break;
      case 1:
        barstr = "!qrcode " + width + " 2\n *qrcode c " + barcode + "\n";
        break;
      case 2:
        barstr = "!qrcode " + width + " 2\n *qrcode r " + barcode + "\n";
        break;
      default:
        break;
    }
    return barstr.getBytes("gbk");
  }

  /**
   * 条形码打印
   * @param property 0左,1中,2右
   */
  public byte[] setBarCodeStyle(String barcode, int property) throws UnsupportedEncodingException {
    // Emits a single *barcode line aligned l, c or r for property 0, 1 or 2, e.g. "12345" with 2
    // gives "*barcode r 12345\n"; any other property leaves barstr empty and returns a zero-length
    // array.
    String barstr = "";
    switch (property) {
      case 0:
        barstr = "*barcode l " + barcode + "\n";
        break;
      case 1:
        barstr = "*barcode c " + barcode + "\n";
        break;
      case 2:
        barstr = "*barcode r " + barcode + "\n";
        break;
      default:
        break;
    }
    return barstr.getBytes("gbk");
  }
}
