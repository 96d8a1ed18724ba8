/*
 * Builds printable byte streams for a payment terminal's printer: card slips, wallet slips,
 * signature sections, settlement and cash reports. Each builder joins formatting strings from an
 * IPosPrintCommand with text lines and encodes the result as GBK. Slips for one transaction take a
 * Trans record (printCommonStyle → printTrans, getQRStyle, getSignMsg) or a Receipt bean, and
 * return one byte array. Reports collect lines in a list and pass it to splitList, which packs
 * them into chunks of at most 2000 characters. The builders share helpers for per-currency amount
 * scaling, the negative-code test, the EMV Tag line and the DCC remark, and they read the three
 * fields set once in the constructor.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.IPosPrintCommand;
import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.model.CurrencyCode;
import com.brarenor.pos.sdk.model.Record;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.util.ReceiptFormatUtils;
import com.landicorp.emvkernel.util.TLVData;
import com.landicorp.emvkernel.util.TLVDataList;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An instance keeps no per-receipt state. The three fields are fixed by the constructor, and every
 * builder starts from a new StringBuilder or list, so one instance can produce any number of slips
 * one after another.
 */
public class CILPosReceiptStyle {
    private static final String TAG = "CILPosReceiptStyle";

    /**
     * Source of every formatting step spliced into the text: init, font size, gray level, line
     * height, alignment, the imaginaryLine separator, goPage, QR codes, barcodes and images. Each
     * step arrives as a string.
     */
    private IPosPrintCommand command;

    /**
     * Stored as the application context, so an activity passed to the constructor is not retained.
     * It serves the client ID preference and the currency and bank database lookups.
     */
    private Context context;

    /**
     * Number of decimal places used to round settlement and cash totals (getTransAmtSum,
     * getCashTotalStyle). Amounts on a single slip use their own currency's exponent through
     * getFormatAmount instead.
     */
    private int exponent;

    public CILPosReceiptStyle(Context context, IPosPrintCommand command) {
        this.command = command;
        // The constructor calls getApplicationContext on the argument directly, so a null context
        // throws here.
        this.context = context.getApplicationContext();
        try {
            // Config.IsoMsg.CURR_EXPONENT is parsed once per instance. A value that does not parse
            // as an integer leaves the default of 2 decimal places, and construction still
            // succeeds.
            exponent = Integer.parseInt(Config.IsoMsg.CURR_EXPONENT);
        } catch (Exception e) {
            e.printStackTrace();
            exponent = 2;
        }
    }

    /**
     * 打印交易清单
     *
     * @param trans 交易流水记录
     * @return 交易清单字节数组
     */
    private byte[] printTrans(@NonNull Trans trans, int kind, String transCode, boolean isForeignTrans, boolean hasSignMsg) throws UnsupportedEncodingException {
        // Builds a full card slip from a Trans record in fixed order: copy subtitle, merchant
        // header, card line, domestic bank block, type, auth and batch lines, parsed date,
        // reference number, optional barcode, amount, optional currency-choice block for foreign
        // slips, tips area, optional PPA QR code, then the signature section. kind selects the
        // copy and reprint marker. isForeignTrans switches between the domestic bank lines and the
        // foreign conversion text. hasSignMsg controls everything after the signature label.
        String type = ReceiptFormatUtils.getTransType(transCode);
        String subTitle = "";
        // kind 0 and 3 give the merchant stub, 1 and 4 the cardholder stub, 2 and 5 the bank
        // (institution) stub. Kinds 3 to 5 also get the reprint marker on the version line. Any
        // other kind leaves the subtitle empty, but the line is still printed.
        switch (kind) {
            case 0:
            case 3:
                subTitle = "商户存根";
                break;
            case 1:
            case 4:
                subTitle = "持卡人存根";
                break;
            case 2:
            case 5:
                subTitle = "银行(机构)存根";
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(command.init());
        sb.append(command.fontSize(2));
        sb.append(command.fontGray(5));
        sb.append(command.left()).append(subTitle + "\n");
        sb.append(command.imaginaryLine());
        // Client ID is read from shared preferences. When no value is stored, the ten-zero default
        // is used.
        String clientId = (String) SharedPreferencesUtils.get(context, "clientId", "0000000000");
        String originTraceNum = trans.getOriginTraceNum();
        // Compound fields carried on the transaction, as this method uses them: A1 is looked up as
        // the acquiring bank, A2 and A3 print as merchant and terminal numbers, and A4 is the
        // mark-up text. A6 picks the debit or credit label, A7 prints as centered text and A8 is
        // rendered as a QR code.
        String A1 = trans.getCompInfoA1();
        String A2 = trans.getCompInfoA2();
        String A3 = trans.getCompInfoA3();
        String A4 = trans.getCompInfoA4();
        String A6 = trans.getCompInfoA6();
        String A7 = trans.getCompInfoA7();
        String A8 = trans.getCompInfoA8();
        trans.getCompInfoA9();

        /*收银员，客户ID，商户名称，商户号，终端号*/
        String cashierName = trans.getCashierName();
        // Both cashier lines depend on the cashier name being non-empty. When the name is present
        // but the number is empty, the number line still prints with an empty value.
        if (!TextUtils.isEmpty(cashierName)) {
            sb.append(command.left()).append(String.format(Locale.getDefault(), "收银员:%s", TextUtils.isEmpty(cashierName) ? "" : cashierName)).append("\n");
        }
        String cashierNum = trans.getCashierNum();
        if (!TextUtils.isEmpty(cashierName)) {
            sb.append(command.left()).append(String.format(Locale.getDefault(), "收银员工号:%s", TextUtils.isEmpty(cashierNum) ? "" : cashierNum)).append("\n");
        }
        sb.append(command.left()).append("客户ID:").append(TextUtils.isEmpty(clientId) ? "" : clientId).append("\n");
        // The merchant name comes from the static Config.ReceiptConfig.receiptMerName, not from
        // the transaction. Every slip from this builder shows the configured name.
        sb.append(command.left()).append("商户名称:").append(Config.ReceiptConfig.receiptMerName).append("\n");
        sb.append(command.left()).append("商户号:").append(TextUtils.isEmpty(A2) ? "" : A2).append("\n");
        sb.append(command.left()).append(String.format(Locale.getDefault(), "终端号:%s", TextUtils.isEmpty(A3) ? "" : A3)).append("\n");

        /*填充卡信息*/
        //刷卡S，插卡I，挥卡C，输入方式以01开头时为M
        String operation = "";
        // Any card type other than 1, 2 or 3 prints a single space, so the card line keeps its
        // three-space column layout. The input-style check further down runs after this switch and
        // overrides the letter.
        switch (trans.getCardType()) {
            case 1:
                operation = "S";
                break;
            case 2:
                operation = "I";
                break;
            case 3:
                operation = "C";
                break;
            default:
                operation = " ";
                break;
        }
        String cardNo;
        // These four codes print the stored card number as it is. Every other code passes it
        // through TransactionUtils.cardNoHandler first. The value chosen here is also reused in
        // the PPA QR payload.
        switch (transCode) {
            case "PPA":
            case "PNP":
            case "ACR":
            case "PCR":
                cardNo = trans.getCardNo();
                break;
            default:
                cardNo = TransactionUtils.cardNoHandler(trans.getCardNo());
                break;
        }
        // The null check is needed because startsWith on a missing input style would throw.
        // Example: card type 2 with input style 0510 keeps I, while input style 0110 turns the
        // letter into M.
        if (trans.getPosInputStyle() != null && trans.getPosInputStyle().startsWith("01")) {
            operation = "M";
        }
        sb.append(command
            .left()).append(String.format(Locale.getDefault(), "卡号：%s   %s   %s", cardNo, operation, trans.getCardBrand())).append("\n");
        String mark = "";
        // A6 of 01 gives the debit label and 02 the credit label. Any other value leaves mark
        // empty, and a domestic slip still emits that empty line after the bank lines.
        if ("01".equals(A6)) {
            mark = "借记卡";
        } else if ("02".equals(A6)) {
            mark = "贷记卡";
        }
        String validDate = trans.getCompExpirationDate();
        /*收单行、发卡行部分*/
        if (!isForeignTrans) {
            if (!TextUtils.isEmpty(A1)) {
                sb.append(command.left()).append("收单行:").append(queryBankByCode(A1)).append("\n");
            }
            // The issuer code comes from the additional response data and is cut to its first 11
            // characters when longer. A shorter non-empty value is looked up unchanged.
            // queryBankByCode prints the code itself when no bank matches.
            String field44 = trans.getAdditionalResData();
            if (!TextUtils.isEmpty(field44)) {
                if (!TextUtils.isEmpty(field44) && field44.length() >= 11) {
                    field44 = field44.substring(0, 11);
                }
                sb.append(command.left()).append("发卡行:").append(queryBankByCode(field44)).append("\n");
            }
            sb.append(command.left()).append(mark).append("\n");
        }
        sb.append(command.imaginaryLine());
        // Gray level 6 is set only around the transaction type and the amount lines, then reset to
        // 5. Those two lines therefore print at a different gray level from the rest of the slip.
        sb.append(command.fontGray(6));
        /*交易类型，授权码，批次号，凭证号*/
        sb.append(command.left()).append("交易类型:").append(type).append("\n");
        sb.append(command.fontGray(5));
        // The stored expiry is swapped around a slash: characters 0-1 and 2-3 change places, so
        // 1234 prints as 34/12. A value shorter than four characters stays unchanged. An empty
        // value drops the expiry label from the auth code line.
        if (!TextUtils.isEmpty(validDate) && validDate.length() >= 4) {
            validDate = String.format(Locale.getDefault(), "%s/%s", validDate.substring(2, 4), validDate.substring(0, 2));
        }
        sb.append(command.left()).append(String.format(Locale.getDefault(), "授权码:%s   %s", TextUtils.isEmpty(trans.getRevAuthCode()) ? "" : trans.getRevAuthCode(), TextUtils.isEmpty(validDate) ? "" : "有效期:" + validDate)).append("\n");
        sb.append(command.left()).append(String.format(Locale.getDefault(), "批次号:%s   凭证号:%s", TextUtils.isEmpty(trans.getBatchNum()) ? "" : trans.getBatchNum(), TextUtils.isEmpty(trans.getTraceNum()) ? "" : trans.getTraceNum())).append("\n");
        /*日期时间*/
        //后台返回的时间是不完整的，需要自己拼接
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // transDatetime is parsed as month, day, hour, minute and second, with the current
        // calendar year prefixed so the yyyyMMddHHmmss pattern can read it. Any parse failure,
        // including a missing value, prints the current time instead.
        String formatDate = trans.getTransDatetime();
        formatDate = year + formatDate;
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date date = null;
        try {
            date = format.parse(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        // date stays in scope after this line because the PPA QR payload takes its MMdd part from
        // the same parsed value.
        formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
        sb.append(command.left()).append("日期/时间:").append(formatDate).append("\n");
        /*参考号*/
        sb.append(command.left()).append("参考号:").append(TextUtils.isEmpty(trans.getRefNum()) ? "" : trans.getRefNum()).append("\n");
        // The barcode of the reference number is added only when command.getNlBuild() is true and
        // the code is one of the four listed. Every other case skips both the barcode and the
        // separator after it.
        if (command.getNlBuild()) {
            if (transCode.equals("BPP") ||
                transCode.equals("BPA") ||
                transCode.equals("PER2EDC") ||
                transCode.equals("PER")) {
                /*条形码*/
                sb.append(new String(getBarCodeStyle(trans.getRefNum(), 1)));
                sb.append(command.fontSize(2)+command.imaginaryLine());
                sb.append(command.center()).append("\n");
            }
        }
        // Amount line: the currency defaults to CNY when missing, and codes listed by isMinusTrans
        // get a leading minus. The amount is scaled to the currency exponent. Example: code PVR,
        // currency USD, amount 12.5 and a looked-up exponent of 2 print as USD -12.50.
        sb.append(command.fontGray(6));
        /*交易金额*/
        sb.append(command.left()).append("交易金额:").append(String.format(Locale.getDefault(), "%s %s%s"
                , TextUtils.isEmpty(trans.getTransCurr()) ? "CNY" : trans.getTransCurr(), isMinusTrans(transCode) ? "-" : "", getFormatAmount(trans.getTransAmt(), trans.getTransCurr()))).append("\n");

        // The currency-choice block is added only for foreign PER and ACR slips. f06, f10, f49 and
        // f51 hold the billing amount, rate, transaction currency and billing currency. The rate
        // line shows billing over transaction currency, and the last line puts the billing amount
        // under the left box and the scaled transaction amount under the right box.
        if (isForeignTrans && ("PER".equals(transCode) || "ACR".equals(transCode))) {
            String f06 = trans.getBillingAmt();
            String f10 = trans.getTransRate();
            String f49 = trans.getTransCurr();
            String f51 = trans.getBillingCurr();

            sb.append(command.fontGray(5));
            // An empty A4 falls back to a fixed 3.00% mark-up text. Otherwise A4 prints exactly as
            // stored.
            sb.append(command.left()).append(String.format(Locale.getDefault(), "Mark Up: %s", TextUtils.isEmpty(A4) ? "3.00%" : A4)).append("\n");
            sb.append(command.fontSize(2));
            sb.append(command.left()).append("Fx Rate: ").append(String.format(Locale.getDefault(), "%s/%s %s", f51, f49, f10)).append("\n");
            sb.append(command.left()).append("Transaction Currency:").append(" ").append(f51).append(" ").append("\n");
            sb.append(command.left()).append("This currency conversion service is provided by merchant .").append("\n");
            sb.append(command.left()).append("I have been offered the choice to pay in ").append(f51).append(" or ").append(f49).append(" .")
                .append("I choose the transaction currency by checking one of the boxes below:").append("\n");
            sb.append(command.fontSize(3));
            sb.append(command.left()).append("  " + "□").append("        OR        ").append("□").append("\n");

            sb.append(command.fontSize(1));
            sb.append(command.left()).append("  ").append(f06).append(" ").append(f51).append("                         ").append(getFormatAmount(trans.getTransAmt(), trans.getTransCurr())).append(" ").append(f49).append("\n");
        }
        sb.append(command.fontSize(2)+command.imaginaryLine());
        sb.append(command.fontSize(2));
        sb.append(command.fontGray(5));
        // The tips label, goPage(1) and separator are added on every slip from this builder,
        // whatever the code or foreign flag.
        sb.append(command.left()).append("小费(Tips):").append("\n");
        sb.append(command.goPage(1));
        sb.append(command.fontSize(2)+command.imaginaryLine());

        if (command.getNlBuild()) {
            // The PPA QR payload joins, with hyphens, the code, auth code, scaled amount, MMdd of
            // the parsed date, the card number as chosen above, and the reformatted expiry.
            // Example shape: PPA-<auth>-100.00-<MMdd>-<card>-34/12.
            if (transCode.equals("PPA")) {
                sb.append(command.left()).append("预授权完成时可扫描此二维码").append("").append("\n");
                String formatDateCode = new SimpleDateFormat("MMdd", Locale.getDefault()).format(date);
                sb.append(new String(getQRCodeStyle(transCode+"-"+trans.getRevAuthCode()+"-"+getFormatAmount(trans.getTransAmt(),trans.getTransCurr())+"-"+formatDateCode+"-"+cardNo+"-"+validDate, 1, 150)));
                sb.append(command.goPage(1));
                sb.append(command.fontSize(2)+command.imaginaryLine());
                sb.append(command.center()).append("\n");
            }
        }
        // The signature label always prints. Everything from here to the log line is added only
        // when hasSignMsg is true, and getSignMsg builds much of the same content as its own slip.
        sb.append(command.left()).append("签名\n");
        if (hasSignMsg) {
            sb.append(command.goPage(1));
            sb.append(command.fontSize(2)+command.imaginaryLine());
            trans.getBillingCurr();
            String remark = "";
            // The DCC-to-EDC remark applies to domestic slips only, and only when isDCC2EDC
            // accepts the transaction. Otherwise the remark line prints with an empty value.
            if (!isForeignTrans) {
                //DCC转国内
                if (isDCC2EDC(trans)) {
                    remark = "DCC转EDC";
                }
            }
            if (!isForeignTrans) {
                sb.append(command.left()).append("备注:").append(remark).append("\n");
                // Kinds 3, 4 and 5 use the same subtitles as 0, 1 and 2, and they are the only
                // ones marked as reprints on the version line.
                boolean isPrintAgain = kind == 3 || kind == 4 || kind == 5;
                sb.append(command.left()).append(String.format(Locale.getDefault(), "版本:0000       %s", isPrintAgain ? "重打印" : "")).append("\n");
            }
            // The original voucher number appears only for the negative codes from isMinusTrans,
            // and only when one is stored on the transaction.
            if (isMinusTrans(transCode)) {
                if (!TextUtils.isEmpty(originTraceNum)) {
                    sb.append(command.left()).append("原凭证号:").append(originTraceNum).append("\n");
                }
            }
            if (!isForeignTrans) {
                // The Tag line lists selected EMV values from field 55 through getPrintTagInfo. It
                // is empty when field 55 is empty.
                sb.append(command.left()).append("Tag:").append(getPrintTagInfo(trans.getField55())).append("\n");
                sb.append(command.left()).append("广告栏:").append("").append("\n");
            }
            // A8 becomes a QR code only when command.getNlBuild() is true. A7 prints as centered
            // text on any build, preceded by an empty centered line.
            if (command.getNlBuild()) {
                if (!TextUtils.isEmpty(A8)) {
                    sb.append(new String(getQRCodeStyle(A8, 1, 150)));
                }
            }
            if (!TextUtils.isEmpty(A7)) {
                sb.append(command.center()).append("\n");
                sb.append(command.center()).append(A7).append("\n");
            }
        }
        Log.d(TAG, "printTrans: " + transCode + ", kind: " + kind);
        // Every builder here encodes with GBK, so command strings and Chinese labels end up in one
        // byte stream. An unsupported charset would surface as UnsupportedEncodingException to the
        // caller.
        return sb.toString().getBytes("gbk");
    }

    /**
     * Public entry point for the Trans-based card slip. It forwards all arguments unchanged to
     * printTrans.
     */
    public byte[] printCommonStyle(@NonNull Trans receipt, int kind, String transCode, boolean isForeignTrans, boolean hasSignMsg) throws UnsupportedEncodingException {
        return printTrans(receipt, kind, transCode, isForeignTrans, hasSignMsg);
    }

    /**
     * 获取常规交易清单样式
     *
     * @param receipt 获取用于生成交易清单的数据
     * @return 交易清单字节数组
     */
    public byte[] getCommonStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        // Builds a card slip from a Receipt bean whose fields are already text. Dates and amounts
        // print as supplied, with no parsing or scaling, and the amount always carries a CNY
        // prefix. Sections follow in this order: title and subtitle, merchant block, card and
        // expiry, type, batch, voucher, auth, date and reference numbers, amount, a tips line for
        // the four codes below, then the signature part when hasSignMsg is set.
        StringBuilder sb = new StringBuilder();
        sb.append(command.init());
        sb.append(command.fontSize(2));
        sb.append(command.lineHeight(8));
        sb.append(command.center())
            .append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle() + "\n");
        sb.append(command.fontSize(1));
        sb.append(command.lineHeight(7));
        sb.append(command.left()).append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append(command.imaginaryLine());
        Map<String, String> field57 = receipt.getField57();
        sb.append(command.left()).append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        // Kinds 0 and 1 take merchant and terminal codes from the field57 entries A2 and A3. Kind
        // 2 takes them from the receipt's own merCode and termCode. Any other kind prints neither
        // line, and a null map or missing key prints an empty value.
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append(command.left()).append("商户编号(MERCHANT CODE):").append(
                    field57 != null && !TextUtils.isEmpty(field57.get("A2")) ? field57.get("A2") : "").append("\n");
                sb.append(command.left()).append("终端编号(TERMINAL CODE):").append(
                    field57 != null && !TextUtils.isEmpty(field57.get("A3")) ? field57.get("A3") : "").append("\n");
                break;
            case 2:
                sb.append(command.left()).append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
                sb.append(command.left()).append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
                break;
        }
        sb.append(command.imaginaryLine());
        // cardNoHandler is applied before the emptiness check, so its output decides whether
        // anything follows the label.
        String cardNo = TransactionUtils.cardNoHandler(receipt.getCardNo());
        sb.append(command.left()).append("卡号(CARD NO):").append(TextUtils.isEmpty(cardNo) ? "" : cardNo).append("\n");
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append(command.left()).append("有效期:").append(receipt.getValidateTime()).append("\n");
        }
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append(command.fontSize(2));
        sb.append(command.left()).append("交易类型:").append(type).append("\n");
        sb.append(command.fontSize(1));
        sb.append(command.imaginaryLine());
        /**
         * 交易流水号
         */
        sb.append(command.left()).append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        sb.append(command.left()).append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        sb.append(command.left()).append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
        sb.append(command.left()).append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        sb.append(command.left()).append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");
        sb.append(command.fontSize(3));
        sb.append(command.left()).append("交易金额(AMOUNT):").append("\n");
        sb.append(command.left()).append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");
        // Only PER, ACR and their 2EDC codes get the TIPS line. Other codes go from the amount
        // straight to the signature part.
        switch (receipt.getTransCode()) {
            case "PER":
            case "ACR":
            case "PER2EDC":
            case "ACR2EDC":
                sb.append(command.left()).append("TIPS(CNY)：").append("\n");
                break;
        }
        if (hasSignMsg) {
            sb.append(command.fontSize(1));
            sb.append(command.left()).append("消费者签名:").append("\n");
            sb.append(command.goPage(1));
            sb.append(command.imaginaryLine());
            sb.append(command.left()).append("备注(REFERENCE):").append("\n");
            sb.append(command.imaginaryLine());
            // The A8 QR code needs both command.getNlBuild() and a non-empty A8. A7 text prints
            // whenever present, preceded by an empty centered line.
            if (command.getNlBuild()) {
                if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
                    sb.append(new String(getQRCodeStyle(field57.get("A8"), 1, 150)));
                }
            }
            if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
                sb.append(command.center()).append("\n");
                sb.append(command.center()).append(field57.get("A7")).append("\n");
            }
        }
        Log.d(TAG, sb.toString());
        return sb.toString().getBytes("gbk");
    }

    /**
     * 打印二维码样式
     * 适用于：微信、支付宝交易
     *
     * @param trans 交易流水记录
     * @return 交易清单字节数组
     */
    public byte[] getQRStyle(@NonNull Trans trans, int kind, String transCode) throws UnsupportedEncodingException {
        // Builds the slip for QR wallet payments from a Trans record. It shares the header,
        // year-prefix date parsing, barcode rule and amount line with printTrans. The card section
        // is replaced by a wallet name taken from the card brand prefix, and order and
        // merchant-order numbers are printed. The method has no hasSignMsg or foreign flag, so the
        // signature, remark, version and Tag lines are always included.
        String type = ReceiptFormatUtils.getTransType(transCode);
        String subTitle = "";
        switch (kind) {
            case 0:
            case 3:
                subTitle = "商户存根";
                break;
            case 1:
            case 4:
                subTitle = "持卡人存根";
                break;
            case 2:
            case 5:
                subTitle = "银行(机构)存根";
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(command.init());
        sb.append(command.fontSize(2));
        sb.append(command.fontGray(5));
        sb.append(command.left()).append(subTitle + "\n");
        sb.append(command.imaginaryLine());
        // Client ID falls back to the ten-zero default, as in printTrans.
        String clientId = (String) SharedPreferencesUtils.get(context, "clientId", "0000000000");
        String originTraceNum = trans.getOriginTraceNum();
        trans.getCompInfoA1();
        String A2 = trans.getCompInfoA2();
        String A3 = trans.getCompInfoA3();
        trans.getCompInfoA4();
        trans.getCompInfoA6();
        String A7 = trans.getCompInfoA7();
        String A8 = trans.getCompInfoA8();
        String alpAccount = "";

        /*收银员，客户ID，商户名称，商户号，终端号*/
        String cashierName = trans.getCashierName();
        // As in printTrans, both cashier lines depend on the cashier name being non-empty.
        if (!TextUtils.isEmpty(cashierName)) {
            sb.append(command.left()).append(String.format(Locale.getDefault(), "收银员:%s", TextUtils.isEmpty(cashierName) ? "" : cashierName)).append("\n");
        }
        String cashierNum = trans.getCashierNum();
        if (!TextUtils.isEmpty(cashierName)) {
            sb.append(command.left()).append(String.format(Locale.getDefault(), "收银员工号:%s", TextUtils.isEmpty(cashierNum) ? "" : cashierNum)).append("\n");
        }
        sb.append(command.left()).append("客户ID:").append(TextUtils.isEmpty(clientId) ? "" : clientId).append("\n");
        sb.append(command.left()).append("商户名称:").append(Config.ReceiptConfig.receiptMerName).append("\n");
        sb.append(command.left()).append("商户号:").append(TextUtils.isEmpty(A2) ? "" : A2).append("\n");
        sb.append(command.left()).append(String.format(Locale.getDefault(), "终端号:%s", TextUtils.isEmpty(A3) ? "" : A3)).append("\n");
        sb.append(command.imaginaryLine());
        /*交易类型、批次号、凭证号*/
        sb.append(command.fontGray(6));
        String cardBrand = trans.getCardBrand();
        // A brand starting with WXP or ALP gets its wallet label, and ALP also keeps the card
        // number as the account to print. Any other non-empty brand becomes the unknown label. An
        // empty brand is left as is, so the type line and the order-number labels start with it
        // unchanged.
        if (!TextUtils.isEmpty(cardBrand)) {
            if (cardBrand.startsWith("WXP")) {
                cardBrand = "微信";
            } else if (cardBrand.startsWith("ALP")) {
                cardBrand = "支付宝";
                alpAccount = trans.getCardNo();
            } else {
                cardBrand = "未知";
            }
        }
        sb.append(command.left()).append("交易类型:").append(String.format(Locale.getDefault(), "%s-%s", cardBrand, type)).append("\n");
        /*批次号，凭证号*/
        sb.append(command.fontGray(5));
        sb.append(command.left()).append(String.format(Locale.getDefault(), "批次号:%s   凭证号:%s", TextUtils.isEmpty(trans.getBatchNum()) ? "" : trans.getBatchNum(), TextUtils.isEmpty(trans.getTraceNum()) ? "" : trans.getTraceNum())).append("\n");
        /*日期时间*/
        //后台返回的时间是不完整的，需要自己拼接
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year is prefixed to the ten-digit month-to-second value before parsing. A parse
        // failure prints the current time.
        String formatDate = trans.getTransDatetime();
        formatDate = year + formatDate;
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date date = null;
        try {
            date = format.parse(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
        sb.append(command.left()).append("日期/时间:").append(formatDate).append("\n");
        /*订单号*/
        sb.append(command.left()).append(cardBrand).append("订单号:").append("\n");
        sb.append(command.left()).append(TextUtils.isEmpty(trans.getRevOrderNum()) ? "" : trans.getRevOrderNum()).append("\n");
        // The account lines appear only for ALP brands whose card number is non-empty, because
        // alpAccount is set only in that branch.
        if (!TextUtils.isEmpty(alpAccount)) {
            sb.append(command.left()).append("支付宝账号:").append("\n");
            sb.append(command.left()).append(TextUtils.isEmpty(trans.getCardNo()) ? "" : trans.getCardNo()).append("\n");
        }
        /*商户订单号*/
        sb.append(command.left()).append(cardBrand).append("商户订单号(参考号):").append("\n");
        sb.append(command.left()).append(TextUtils.isEmpty(trans.getRefNum()) ? "" : trans.getRefNum()).append("\n");

        // The reference-number barcode follows the same rule as printTrans: command.getNlBuild()
        // must be true and the code must be BPP, BPA, PER2EDC or PER.
        if (command.getNlBuild()) {
            if (transCode.equals("BPP") ||
                transCode.equals("BPA") ||
                transCode.equals("PER2EDC") ||
                transCode.equals("PER")) {
                /*条形码*/
                sb.append(new String(getBarCodeStyle(trans.getRefNum(), 1)));
                sb.append(command.fontSize(2)+command.imaginaryLine());
            }
        }

        /*交易金额*/
        sb.append(command.fontGray(6));
        // The amount uses the same currency default, minus rule and exponent scaling as
        // printTrans.
        sb.append(command.left()).append("交易金额:").append(String.format(Locale.getDefault(), "%s %s%s"
                , TextUtils.isEmpty(trans.getTransCurr()) ? "CNY" : trans.getTransCurr(), isMinusTrans(transCode) ? "-" : "", getFormatAmount(trans.getTransAmt(), trans.getTransCurr()))).append("\n");

        sb.append(command.fontGray(5));
        sb.append(command.imaginaryLine());
        sb.append(command.left()).append("签名").append("\n");
        sb.append(command.goPage(1));
        sb.append(command.fontSize(2)+command.imaginaryLine());
        sb.append(command.left()).append("备注:").append(" ").append("\n");
        // Kinds 3 to 5 mark the copy as a reprint on the version line.
        boolean isPrintAgain = kind == 3 || kind == 4 || kind == 5;
        sb.append(command.left()).append(String.format(Locale.getDefault(), "版本:0000           %s", isPrintAgain ? "重打印" : "")).append("\n");
        // Only BVD and BTH show the original voucher number on this slip. printTrans uses the
        // broader isMinusTrans list.
        if ("BVD".equals(transCode) || "BTH".equals(transCode)) {
            if (!TextUtils.isEmpty(originTraceNum)) {
                sb.append(command.left()).append("原凭证号:").append(originTraceNum).append("\n");
            }
        }
        // The Tag line is printed on every wallet slip. It stays empty when field 55 is empty.
        sb.append(command.left()).append("Tag:").append(getPrintTagInfo(trans.getField55())).append("\n");
        sb.append(command.left()).append("广告栏:").append("").append("\n");
        if (command.getNlBuild()) {
            if (!TextUtils.isEmpty(A8)) {
                sb.append(new String(getQRCodeStyle(A8, 1, 150)));
            }
        }
        if (!TextUtils.isEmpty(A7)) {
            sb.append(command.center()).append("\n");
            sb.append(command.center()).append(A7).append("\n");
        }
        Log.d(TAG, sb.toString());
        return sb.toString().getBytes("gbk");
    }

    /**
     * 获取IC卡交易清单样式
     *
     * @param receipt 获取用于生成交易清单的数据
     * @return 交易清单字节数组
     */
    public byte[] getICTransStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        // Builds the IC card slip from a Receipt. The layout matches getCommonStyle up to the
        // amount, but there is no tips line. The signature part adds the A8 QR code on any build,
        // then A7 text and a closing separator. Values print exactly as the receipt holds them,
        // and the amount is always prefixed with CNY.
        StringBuilder sb = new StringBuilder();
        sb.append(command.init());
        sb.append(command.fontSize(2));
        sb.append(command.lineHeight(8));
        sb.append(command.center())
            .append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle() + "\n");
        sb.append(command.fontSize(1));
        sb.append(command.lineHeight(7));
        sb.append(command.left()).append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append(command.imaginaryLine());
        Map<String, String> field57 = receipt.getField57();
        sb.append(command.left()).append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append(command.left()).append("商户编号(MERCHANT CODE):").append(
                    field57 != null && !TextUtils.isEmpty(field57.get("A2")) ? field57.get("A2") : "").append("\n");
                sb.append(command.left()).append("终端编号(TERMINAL CODE):").append(
                    field57 != null && !TextUtils.isEmpty(field57.get("A3")) ? field57.get("A3") : "").append("\n");
                break;
            case 2:
                sb.append(command.left()).append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
                sb.append(command.left()).append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
                break;
        }
        sb.append(command.imaginaryLine());
        // cardNoHandler is applied only when the receipt's card number is non-empty. An empty
        // number leaves the label alone.
        sb.append(command.left()).append("卡号(CARD NO):").append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : TransactionUtils.cardNoHandler(receipt.getCardNo())).append("\n");
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append(command.left()).append("有效期:").append(receipt.getValidateTime()).append("\n");
        }
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append(command.fontSize(2));
        sb.append(command.left()).append("交易类型:").append(type).append("\n");
        sb.append(command.fontSize(1));
        sb.append(command.imaginaryLine());
        sb.append(command.left()).append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        sb.append(command.left()).append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        sb.append(command.left()).append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
        sb.append(command.left()).append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        sb.append(command.left()).append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");
        sb.append(command.fontSize(3));
        sb.append(command.left()).append("交易金额(AMOUNT):").append("\n");
        sb.append(command.left()).append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt()).append("\n");
        if (hasSignMsg) {
            sb.append(command.fontSize(1));
            sb.append(command.left()).append("消费者签名:").append("\n");
            sb.append(command.goPage(1));
            sb.append(command.imaginaryLine());
            sb.append(command.left()).append("备注(REFERENCE):").append("\n");
            // No command.getNlBuild() check here: a non-empty A8 in the field57 map always
            // produces the QR code.
            if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
                sb.append(new String(getQRCodeStyle(field57.get("A8"), 1, 150)));
            }
            if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
                sb.append(command.center()).append("\n");
                sb.append(command.center()).append(field57.get("A7")).append("\n");
            }
            sb.append(command.fontSize(2)).append(command.imaginaryLine());
        }
        return sb.toString().getBytes("gbk");
    }

    /**
     * 获取银联二维码销售类交易清单样式
     *
     * @param receipt 获取用于生成交易清单的数据
     * @return 交易清单字节数组
     */
    public byte[] getDCCPayStyle(Receipt receipt, boolean hasSignMsg) throws UnsupportedEncodingException {
        // Builds a card slip that may carry a currency conversion. Header, card, type and
        // reference lines match getCommonStyle. The amount, tips line and whole currency-choice
        // block are printed only when the billing currency is set, so without one the slip has no
        // amount line. Amounts and rate print exactly as the receipt supplies them.
        StringBuilder sb = new StringBuilder();
        sb.append(command.init());
        sb.append(command.fontSize(2));
        sb.append(command.lineHeight(8));
        sb.append(command.center())
            .append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle() + "\n");
        sb.append(command.fontSize(1));
        sb.append(command.lineHeight(7));
        sb.append(command.left()).append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append(command.imaginaryLine());
        sb.append(command.left()).append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        Map<String, String> field57 = receipt.getField57();
        switch (receipt.getKind()) {
            case 0:
            case 1:
                sb.append(command.left()).append("商户编号(MERCHANT CODE):").append(
                    field57 != null && !TextUtils.isEmpty(field57.get("A2")) ? field57.get("A2") : "").append("\n");
                sb.append(command.left()).append("终端编号(TERMINAL CODE):").append(
                    field57 != null && !TextUtils.isEmpty(field57.get("A3")) ? field57.get("A3") : "").append("\n");
                break;
            case 2:
                sb.append(command.left()).append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
                sb.append(command.left()).append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
                break;
        }
        sb.append(command.imaginaryLine());
        String cardNo = TransactionUtils.cardNoHandler(receipt.getCardNo());
        sb.append(command.left()).append("卡号(CARD NO):").append(TextUtils.isEmpty(cardNo) ? "" : cardNo).append("\n");
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append(command.left()).append("有效期:").append(receipt.getValidateTime()).append("\n");
        }
        String type = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append(command.fontSize(2));
        sb.append(command.left()).append("交易类型:").append(type).append("\n");
        sb.append(command.fontSize(1));
        sb.append(command.imaginaryLine());
        sb.append(command.left()).append("批次号(BATCH NO):").append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()).append("\n");
        sb.append(command.left()).append("凭证号(VOUCHER NO):").append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum()).append("\n");
        sb.append(command.left()).append("授权码(AUTH NO):").append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode()).append("\n");
        sb.append(command.left()).append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        sb.append(command.left()).append("参考号(REF NO):").append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum()).append("\n");
        /*账单币种不为空时打印转换金额及汇率信息*/
        if (!TextUtils.isEmpty(receipt.getBillingCurr())) {
            // f06, f10, f49 and f51 hold the billing amount, rate, transaction currency and
            // billing currency. They are the four values that fill the conversion text below.
            String f06 = receipt.getBillingAmt();
            String f10 = receipt.getTransRate();
            String f49 = receipt.getTransCurr();
            String f51 = receipt.getBillingCurr();
            sb.append(command.fontSize(3));
            sb.append(command.left()).append("交易金额(AMOUNT):").append("\n");
            sb.append(command.left()).append(f49).append(" ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : receipt.getTransAmt()).append("\n");
            sb.append(command.left()).append("TIPS(").append(f49).append("):").append("\n");
            sb.append(command.fontSize(1));
            sb.append(command.imaginaryLine());
            sb.append(command.left()).append("Sale Amount:").append("\n");
            sb.append(command.left()).append(" ").append(f49).append(TextUtils.isEmpty(receipt.getTransAmt()) ? " " : " " + receipt.getTransAmt()).append(" ").append("\n");
            // The rate reads one unit of transaction currency equals f10 units of billing
            // currency. Example: f49 CNY, f10 0.14 and f51 USD print as 1 CNY = 0.14 USD.
            sb.append(command.left()).append("Exchange Rate: ").append("1 ").append(f49).append(" = ").append(f10).append(" ").append(f51).append("\n");
            // This slip always prints the fixed mark-up text. It does not read A4 as printTrans
            // does.
            sb.append(command.left()).append("mark up 3.0%").append("\n");
            sb.append(command.left()).append("Transaction Currency:").append(" ").append(f51).append(" ").append("\n");
            sb.append(command.left()).append("This currency conversion service is provided by the ").append(" ").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append(" .")
                .append("\n");
            sb.append(command.left()).append("I have been offered the choice to pay in").append(" ").append(f51).append(" or ").append(f49).append(" .")
                .append("I choose the transaction currency by checking one of the boxes below:").append("\n");
            sb.append(command.fontSize(3));
            sb.append(command.left()).append("  " + "□").append("       OR       ").append("□").append("\n");
            sb.append(command.fontSize(1));
            // Billing amount and currency sit under the left box, and the receipt's transaction
            // amount and currency sit under the right box. The fixed lines below label the two
            // columns.
            sb.append(command.left()).append("  ").append(f06).append(" ").append(f51).append("                          ").append(receipt.getTransAmt()).append(" ").append(f49).append("\n");
            sb.append(command.left()).append("Total Transaction         Total Transaction").append("\n");
            sb.append(command.left()).append("    Amount").append("                 Amount").append("\n");
            sb.append(command.left()).append(f51).append(" Transaction Currency ").append(f49).append(" ").append("Transaction Currency").append("\n");
        }
        // The signature part adds a confirmation sentence. The A8 QR code is added on any build
        // whenever A8 is present in field57.
        if (hasSignMsg) {
            sb.append(command.left()).append("消费者签名:").append("\n");
            sb.append(command.goPage(1));
            sb.append(command.imaginaryLine());
            sb.append(command.left()).append("本人确认以上交易，同意将其记入本账户").append("\n");
            sb.append(command.left()).append("备注(REFERENCE):").append("\n");
            sb.append(command.imaginaryLine());
            if (field57 != null && !TextUtils.isEmpty(field57.get("A8"))) {
                sb.append(new String(getQRCodeStyle(field57.get("A8"), 1, 150)));
            }
            if (field57 != null && !TextUtils.isEmpty(field57.get("A7"))) {
                sb.append(command.center()).append("\n");
                sb.append(command.center()).append(field57.get("A7")).append("\n");
            }
        }
        return sb.toString().getBytes("gbk");
    }

    /**
     * 获取结算明细单
     * 根据实际情况一得多条结算记录，故采用集合
     *
     * @param receipt       获取用于生成交易清单的数据
     * @param extraInfoList 二次封装对象集合
     * @return 交易清单字节数组
     */
    public List<byte[]> getSettleDetailStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        // Builds the settlement detail report as a list of strings: header parts, then one row per
        // ExtraInfo. splitList turns the list into GBK chunks of at most 2000 characters each, so
        // a long batch prints as several byte arrays in order.
        List<String> contents = new LinkedList<>();
        /*打印初始化*/
        contents.add(command.init());
        /*放大字体*/
        contents.add(command.fontSize(2));
        /*居中*/
        contents.add(command.center() + "结算明细单" + "\n");
        contents.add(command.imaginaryLine());
        contents.add(command.fontSize(1));
        // Each header value falls back to an empty string, so a missing field leaves its label
        // alone on the line.
        contents.add(command.left() + " 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        contents.add(command.left() + " 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        contents.add(command.left() + " 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        contents.add(command.left() + " 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        contents.add(command.left() + " 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        contents.add(command.fontSize(2)+command.imaginaryLine());
        contents.add(command.fontSize(1));
        contents.add(command.left() + " 凭证号   类型   授权码     金额     卡号／帐户" + "\n");
        contents.add(command.fontSize(2)+command.imaginaryLine());

        // Each row joins the terminal trace number and three spaces, then the original code, auth
        // code and amount padded by ReceiptFormatUtils.addSpace to widths 4, 6 and 13. The account
        // number, passed through handleCardNum, comes last. Entries print in list order.
        for (int i = 0; i < extraInfoList.size(); i++) {
            ExtraInfo extraInfo = extraInfoList.get(i);
            String line = command.fontSize(1) + command.left() + extraInfo.getTermTraceNum() + "   " +
                    ReceiptFormatUtils.addSpace(extraInfo.getBeforeTransCode(), 4, 0) +
                    ReceiptFormatUtils.addSpace(extraInfo.getRespAuthCode(), 6, 0) +
                    ReceiptFormatUtils.addSpace(extraInfo.getTransAmt(), 13, 2) +
                    ReceiptFormatUtils.handleCardNum(extraInfo.getAcctNum()) + "\n";
            contents.add(line);
        }
        contents.add(command.fontSize(2)+command.imaginaryLine());
        Log.d(TAG, contents.toString());
        return splitList(contents);
    }

    /**
     * 获取结算总计单
     * 根据实际情况一得多条结算总计记录，故采用集合
     *
     * @param receipt       获取用于生成交易清单的数据
     * @param extraInfoList 二次封装对象集合
     * @return 交易清单字节数组
     */
    public List<byte[]> getSettleTotalStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        // Builds the settlement total report: merchant header, column heading, a block per card
        // brand from setUpTotal, then one grand total row. Output is chunked by splitList like the
        // detail report.
        List<String> contents = new LinkedList<>();
        /*打印初始化*/
        contents.add(command.init());
        /*放大字体*/
        contents.add(command.fontSize(2)+command.lineHeight(8));
        /*居中*/
        contents.add(command.center() + "结算总计单" + "\n");
        contents.add(command.fontSize(2)+command.imaginaryLine());
        contents.add(command.fontSize(1)+command.lineHeight(7));
        contents.add(command.left() + " 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        contents.add(command.left() + " 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        contents.add(command.left() + " 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        contents.add(command.left() + " 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        contents.add(command.left() + " 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        contents.add(command.fontSize(1)+command.lineHeight(7)+command.fontGray(6));
        contents.add(command.fontSize(2)+command.imaginaryLine());
        contents.add(command.left() + "    类型    笔数     金额" + "\n");
        contents.add(command.imaginaryLine());
        // setUpTotal appends the per-brand groups, each with its own subtotal rows, before the
        // grand total row is added.
        setUpTotal(contents, extraInfoList);
        // The grand total sums subCountSum and subAmtSum over every entry, including entries
        // setUpTotal skipped for having no sub brand. The amount is rounded to the configured
        // exponent.
        contents.add(command.fontSize(2)+command.lineHeight(7));
        //打印总计
        contents.add(command.center() +
                ReceiptFormatUtils.addSpace("总计", 10, 2) +
                ReceiptFormatUtils.addSpace(getTransCountSum(extraInfoList), 6, 2) +
                ReceiptFormatUtils.addSpace(getTransAmtSum(extraInfoList), 13, 2) + "\n");
        contents.add(command.imaginaryLine());
        contents.add(command.fontSize(1));
        Log.d(TAG, contents.toString());
        return splitList(contents);
    }

    /**
     * Walks the entries in list order. For each one with a non-empty sub brand, it emits a group
     * header the first time that brand is seen, then a label for the sub card type, then the item
     * rows from itemTotalStyle. Null entries and entries without a sub brand are skipped. Example:
     * cup/1, cup/2, qr/WXP give the CUP header, debit and credit blocks, then the scan header and
     * the WXP wallet block.
     */
    private void setUpTotal(List<String> contents, List<ExtraInfo> extraInfoList) {
        String cardBrand = "";
        boolean isFirstCup = true;
        boolean isFirstUpi = true;
        boolean isFirstForeign = true;
        boolean isFirstQr = true;
        for (ExtraInfo info : extraInfoList) {
            if (info == null || TextUtils.isEmpty(info.getSubCardBrand())) continue;
            // Matching the lower-cased brand lets CUP, Cup and cup share one group. Each
            // first-seen flag is cleared in every branch of its inner switch, so a brand's header
            // prints once even when later entries have other sub types.
            switch (info.getSubCardBrand().toLowerCase()) {
                case "cup":
                    if (isFirstCup) {
                        contents.add(command.fontSize(1)+command.lineHeight(7)+command.fontGray(6));
                        contents.add(command.left() + " 银联境内卡(CUP):" + "\n");
                    }
                    // Domestic sub types 0, 1, 2, 4 and # map to unknown, debit, credit, private
                    // prepaid and basic labels. Anything else also gets the unknown label.
                    switch (info.getSubCardType()) {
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
                    if (isFirstUpi) {
                        contents.add(command.fontSize(1)+command.lineHeight(7)+command.fontGray(6));
                        contents.add(command.left() + " 银联境外卡(UPI):" + "\n");
                    }
                    // UPI entries use the same sub-type codes and labels as CUP, under their own
                    // header and flag.
                    switch (info.getSubCardType()) {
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
                    if (isFirstForeign) {
                        contents.add(command.fontSize(1)+command.lineHeight(7)+command.fontGray(6));
                        contents.add(command.left() + " 外卡:" + "\n");
                    }
                    // Foreign sub types are three-letter scheme codes. Any code not listed gets
                    // the other-foreign-cards label.
                    switch (info.getSubCardType()) {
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
                    if (isFirstQr) {
                        contents.add(command.fontSize(1)+command.lineHeight(7)+command.fontGray(6));
                        contents.add(command.left() + " 扫码类交易" + "\n");
                    }
                    // QR entries compare the sub type exactly, so only upper-case WXP and ALP get
                    // wallet labels. Everything else is labelled unknown.
                    if ("WXP".equals(info.getSubCardType())) {
                        cardBrand = "微信(WeChat)";
                        isFirstQr = false;
                    } else if ("ALP".equals(info.getSubCardType())) {
                        cardBrand = "支付宝(alipay)";
                        isFirstQr = false;
                    } else {
                        cardBrand = "未知";
                        isFirstQr = false;
                    }
                    break;
            }
            // Each entry gets its own label line and row block, so two entries with the same brand
            // and sub type print twice.
            contents.add(command.fontSize(1) + command.left() + "   " + cardBrand + ":" + "\n");
            itemTotalStyle(contents, info);
        }
    }

    /**
     * 获取交易总笔数
     *
     * @param extraInfoList extraInfo 二次封装对象集合
     * @return 交易总笔数
     */
    private String getTransCountSum(List<ExtraInfo> extraInfoList) {
        // Adds up subCountSum over every entry. A value that does not parse as an int (null, empty
        // or decimal) is logged and skipped, so the report is still built. A null or empty list
        // gives 0. Counts 3, 2 and an empty string give 5.
        int sum = 0;
        if (extraInfoList != null && !extraInfoList.isEmpty()) {
            for (ExtraInfo extraInfo : extraInfoList) {
                String field = extraInfo.getSubCountSum();
                try {
                    sum += Integer.parseInt(field);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return String.valueOf(sum);
    }

    /**
     * 获取交易总金额
     *
     * @param extraInfoList extraInfo 二次封装对象集合
     * @return 交易总金额
     */
    private String getTransAmtSum(List<ExtraInfo> extraInfoList) {
        // Sums subAmtSum with BigDecimal, so decimal text adds without floating-point error, and
        // unparsable values are skipped. The sum is rounded to exponent with ROUND_HALF_DOWN.
        // Example: 10.00 and 5.125 sum to 15.125, which becomes 15.12 at two places because an
        // exact half rounds down.
        BigDecimal total = new BigDecimal("0");
        if (extraInfoList != null && !extraInfoList.isEmpty()) {
            for (ExtraInfo extraInfo : extraInfoList) {
                String field = extraInfo.getSubAmtSum();
                try {
                    total = total.add(new BigDecimal(field));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        total = total.setScale(exponent, BigDecimal.ROUND_HALF_DOWN);
        return total.toString();
    }

    /**
     * @param contents  结算总计单内容集合
     * @param extraInfo 二次封装对象
     */
    private void itemTotalStyle(List<String> contents, ExtraInfo extraInfo) {
        // Appends one brand's rows: sale, completion, refund, an optional tip row and a subtotal.
        // Each row is centered with label, count and amount padded by addSpace to widths 10, 6 and
        // 13; the longer completion label uses 7. A null contents list makes the method return
        // without output. Counts and amounts print as stored.
        if (contents == null) {
            return;
        }
        contents.add(command.fontSize(2)+command.lineHeight(7));
        contents.add(command.center() +
                ReceiptFormatUtils.addSpace("消费", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubSaleCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubSaleAmtSum(), 13, 2) + "\n");

        contents.add(command.center() +
                ReceiptFormatUtils.addSpace("预授权完成", 7, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubCompleteAmtSum(), 13, 2) + "\n");

        contents.add(command.center() +
                ReceiptFormatUtils.addSpace("退货", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSunRefundCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubRefundAmtSum(), 13, 2) + "\n");

        // The tip row appears only when the tip count parses as an integer greater than zero. A
        // missing or malformed count is treated as zero, so the row is left out.
        int tipCount = 0;
        try {
            tipCount = Integer.parseInt(extraInfo.getSubTipCountSum());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tipCount > 0) {
            contents.add(command.center() +
                    ReceiptFormatUtils.addSpace("小费", 10, 2) +
                    ReceiptFormatUtils.addSpace(extraInfo.getSubTipCountSum(), 6, 2) +
                    ReceiptFormatUtils.addSpace(extraInfo.getSubTipAmtSum(), 13, 2) + "\n");
        }
        //打印小计
        contents.add(command.center() +
                ReceiptFormatUtils.addSpace("小计", 10, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubCountSum(), 6, 2) +
                ReceiptFormatUtils.addSpace(extraInfo.getSubAmtSum(), 13, 2) + "\n");
        contents.add(command.imaginaryLine());
    }

    /**
     * Returns num1 minus num2 as BigDecimal text. Either operand that fails to parse, null
     * included, counts as 0.00. The result's scale is the larger of the two, so 10.5 minus an
     * invalid value gives 10.50 and 7 minus 2.25 gives 4.75.
     */
    public static String subtract(String num1, String num2) {
        BigDecimal bigDecimal1;
        try {
            bigDecimal1 = new BigDecimal(num1);
        } catch (Exception e) {
            bigDecimal1 = new BigDecimal("0.00");
        }

        BigDecimal bigDecimal2;
        try {
            bigDecimal2 = new BigDecimal(num2);
        } catch (Exception e) {
            bigDecimal2 = new BigDecimal("0.00");
        }

        BigDecimal result = bigDecimal1.subtract(bigDecimal2);

        return result.toString();
    }

    /**
     * 获取格式化金额
     *
     * @param amount    金额
     * @param transCurr 币种
     * @return 交易金额
     */
    private String getFormatAmount(String amount, String transCurr) {
        // Scales an amount string to its currency's decimal places. An empty amount gives an empty
        // string, and an unknown exponent returns the amount unchanged. Example with exp 2: 100
        // becomes 100.00, 12.5 becomes 12.50, and 12.345 becomes 12.34 under ROUND_HALF_DOWN.
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        Integer exp = getExponent(context, transCurr);
        if (exp == null) {
            return amount;
        }
        // Counting the digits after the last point lets text that already fits, such as 12.50 with
        // exp 2 or 12 with exp 0, skip BigDecimal. Any amount that reaches the else branch must be
        // valid decimal text, since the BigDecimal constructor throws NumberFormatException
        // otherwise.
        if ((amount.contains(".") && amount.substring(amount.lastIndexOf(".") + 1).length() == exp) ||
                (exp == 0 && !amount.contains("."))) {
            return amount;
        } else {
            BigDecimal total = new BigDecimal(amount);
            total = total.setScale(exp, BigDecimal.ROUND_HALF_DOWN);
            return total.toString();
        }
    }

    /**
     * Looks up a currency's exponent. A digits-only value such as 156 is treated as a numeric
     * currency code; anything else is looked up by English abbreviation. Returns null when context
     * or currency is empty, when no row matches, or when the stored exponent is not an integer.
     * getFormatAmount treats null as a reason to leave the amount unchanged.
     */
    private Integer getExponent(Context context, String transCurr) {
        if (context == null || TextUtils.isEmpty(transCurr)) {
            return null;
        }
        CurrencyCode currency;
        if (TextUtils.isDigitsOnly(transCurr)) {
            currency = DBQueryUtil.queryByCurrCode(context, transCurr);
        } else {
            currency = DBQueryUtil.queryByEngAbbDesc(context, transCurr);
        }
        try {
            return currency == null ? null : Integer.parseInt(currency.getCURR_EXPONENT());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取现金明细单
     *
     * @param receipt 获取用于生成交易清单的数据
     * @return 交易清单字节数组
     */
    public byte[] getCashDetailStyle(Receipt receipt) throws UnsupportedEncodingException {
        // Builds a single cash-transaction slip from a Receipt. The type text is fixed and the
        // date prints as supplied. The amount is scaled by getFormatAmount to the receipt's
        // currency, and no currency code is printed beside it.
        StringBuilder sb = new StringBuilder();
        sb.append(command.init());
        sb.append(command.fontSize(2));
        sb.append(command.lineHeight(8));
        sb.append(command.center())
                .append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle() + "\n");
        sb.append(command.goPage(1));
        sb.append(command.fontSize(1));
        sb.append(command.lineHeight(7));
        sb.append(command.left()).append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append(command.fontSize(2)+command.imaginaryLine());
        sb.append(command.fontSize(1));
        sb.append(command.left()).append("商户名称(MERCHANT NAME):").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append("\n");
        sb.append(command.left()).append("商户编号(MERCHANT CODE):").append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()).append("\n");
        sb.append(command.left()).append("终端编号(TERMINAL CODE):").append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()).append("\n");
        sb.append(command.fontSize(2)+command.imaginaryLine());
        sb.append(command.fontSize(2));
        sb.append(command.left()).append("交易类型:").append("现金交易(CASH)").append("\n");
        sb.append(command.fontSize(2)+command.imaginaryLine());
        sb.append(command.fontSize(1));
        sb.append(command.left()).append("日期/时间(DATE/TIME):").append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()).append("\n");
        sb.append(command.fontSize(2));
        sb.append(command.left()).append("交易金额(AMOUNT):").append("\n");
        sb.append(command.left()).append(getFormatAmount(receipt.getTransAmt(), receipt.getTransCurr())).append("\n");
        sb.append(command.fontSize(2)+command.imaginaryLine());
        sb.append(command.left()).append("备注(REFERENCE):").append("\n");
        sb.append(command.fontSize(2)+command.imaginaryLine());
        Log.d(TAG, sb.toString());
        return sb.toString().getBytes("gbk");
    }

    /**
     * 获取现金总计单
     *
     * @param receipt       获取用于生成交易清单的数据
     * @param extraInfoList 二次封装对象集合
     * @return 交易清单字节数组
     */
    public List<byte[]> getCashTotalStyle(Receipt receipt, List<ExtraInfo> extraInfoList) throws UnsupportedEncodingException {
        // Builds the cash settlement total. Every non-null entry counts as one cash transaction,
        // and its chargeUpAmount is added with BigDecimal. Each chargeUpAmount must be valid
        // decimal text, since the constructor throws otherwise. Example: 20, 5.5 and 0.125 give
        // count 3 and a sum of 25.625, printed as 25.62 at two places with ROUND_HALF_DOWN.
        List<String> contents = new LinkedList<>();
        /*打印初始化*/
        contents.add(command.init());
        /*放大字体*/
        contents.add(command.fontSize(2));
        /*居中*/
        contents.add(command.center() + "结算总计单" + "\n");
        contents.add(command.fontSize(2)+command.imaginaryLine());
        contents.add(command.fontSize(1) + command.lineHeight(7));
        contents.add(command.left() + " 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        contents.add(command.left() + " 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        contents.add(command.left() + " 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        contents.add(command.left() + " 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        contents.add(command.left() + " 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        contents.add(command.fontSize(2)+command.imaginaryLine());
        contents.add(command.fontSize(1));
        // The column heading and the single total row are right-aligned, unlike the settlement
        // reports, which use left or center alignment.
        contents.add(command.right() + "  类型     笔数       金额    " + "\n");
        contents.add(command.fontSize(2)+command.imaginaryLine());
        int count = 0;
        BigDecimal amount = new BigDecimal("0");
        for (ExtraInfo extraInfo : extraInfoList) {
            if (extraInfo == null) {
                continue;
            }
            amount = amount.add(new BigDecimal(extraInfo.getChargeUpAmount()));
            count += 1;
        }
        amount = amount.setScale(exponent, BigDecimal.ROUND_HALF_DOWN);
        String finalAmount = amount.toString();
        contents.add(command.fontSize(1));
        contents.add(command.right() +
                ReceiptFormatUtils.addSpace("现金交易", 10, 2) +
                ReceiptFormatUtils.addSpace(String.valueOf(count), 6, 2) +
                ReceiptFormatUtils.addSpace(finalAmount, 14, 2) + "\n");
        contents.add(command.fontSize(2)+command.imaginaryLine());
        Log.d(TAG, contents.toString());
        return splitList(contents);
    }

    /**
     * 获取现金结算单
     * 根据实际情况一笔交易可能有多条结算记录，故采用集合
     *
     * @param receipt     获取用于生成交易清单的数据
     * @param extraInfos 二次封装对象集合
     * @return 交易清单字节数组
     */
    public List<byte[]> getCashSettlesDetailStyle(Receipt receipt, List<ExtraInfo> extraInfos) throws UnsupportedEncodingException {
        // Builds the cash settlement detail list, one row per entry. Each row holds the charge-up
        // time padded to 22, the fixed cash label padded to 6, and the charge-up amount padded to
        // 14 characters. Amounts print as stored without exponent scaling, and the output is
        // chunked by splitList.
        List<String> contents = new LinkedList<>();
        /*打印初始化*/
        contents.add(command.init());
        /*放大字体*/
        contents.add(command.fontSize(2));
        /*居中*/
        contents.add(command.center() + "现金结算明细单" + "\n");
        contents.add(command.imaginaryLine());
        contents.add(command.fontSize(1));
        contents.add(command.left() + " 商户名称(MERCHANT NAME):" + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()) + "\n");
        contents.add(command.left() + " 商户编号(MERCHANT CODE):" + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode()) + "\n");
        contents.add(command.left() + " 终端编号(TERMINAL CODE):" + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode()) + "\n");
        contents.add(command.left() + " 批次号(BATCH NUM) :" + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum()) + "\n");
        contents.add(command.left() + " 日期/时间(DATE) :" + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime()) + "\n");
        contents.add(command.fontSize(2)+command.imaginaryLine());
        contents.add(command.fontSize(1));
        contents.add(command.left() + "        交易时间        类型        金额     " + "\n");

        contents.add(command.fontSize(2)+command.imaginaryLine());
        for (ExtraInfo extraInfo : extraInfos) {

            contents.add(command.fontSize(1) + command.left() +
                    ReceiptFormatUtils.addSpace(extraInfo.getChargeUpDatetime(), 22, 2) +
                    ReceiptFormatUtils.addSpace("现金交易", 6, 2) +
                    ReceiptFormatUtils.addSpace(extraInfo.getChargeUpAmount(), 14, 2) + "\n");
        }
        contents.add(command.fontSize(2)+command.imaginaryLine());
        Log.d(TAG, contents.toString());
        return splitList(contents);
    }

    /**
     * 打印二维码
     *
     * @param qrCode 加载字符
     * @return 二维码图像字节数组
     */
    public byte[] getQRCodeStyle(String qrCode, int position, int width) throws UnsupportedEncodingException {
        // Encodes the command's QR sequence for qrCode at the given position and width as GBK
        // bytes. Callers in this class pass position 1 and width 150 and turn the bytes back into
        // a String to splice into their builders.
        String result = command.scanCode(qrCode, position, width);
        return result.getBytes("gbk");
    }

    /**
     * 打印条形码
     *
     * @param barCode 加载字符
     * @return 条形码图像字节数组
     */
    public byte[] getBarCodeStyle(String barCode, int position) throws UnsupportedEncodingException {
        // Encodes the command's barcode sequence for barCode at the given position as GBK bytes.
        // printTrans and getQRStyle use it for the reference number with position 1.
        String result = command.barCode(barCode, position);
        return result.getBytes("gbk");
    }

    /**
     * 根据位图打印图像
     *
     * @param bitmap   位图
     * @param position 对齐方式
     * @return 位图字节数组
     */
    public byte[] getImage(Bitmap bitmap, int position) throws UnsupportedEncodingException {
        // Wraps the command's image sequence for the bitmap and alignment as GBK bytes, the same
        // encoding the text slips use.
        return command.image(bitmap, position).getBytes("gbk");
    }

    /**
     * Builds the signature section of a Trans as its own slip. It holds the remark and version
     * lines, the original voucher number for negative codes, and the Tag line. When A9 is
     * non-empty it adds the compound amount lines, and domestic slips get the A8 QR code and A7
     * text. Here the QR code depends on the domestic flag rather than on command.getNlBuild().
     */
    public byte[] getSignMsg(Trans trans, boolean isForeignTrans, int kind, String transCode) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String A7 = trans.getCompInfoA7();
        String A8 = trans.getCompInfoA8();
        String A9 = trans.getCompInfoA9();

        sb.append(command.init());
        sb.append(command.imaginaryLine());

        trans.getBillingCurr();
        String remark = "";
        // The remark is filled only for domestic transactions that isDCC2EDC accepts. Foreign
        // slips skip the remark and version lines entirely.
        if (!isForeignTrans) {
            /*DCC转国内*/
            if (isDCC2EDC(trans)) {
                remark = "DCC转EDC";
            }
        }
        if (!isForeignTrans) {
            sb.append(command.left()).append("备注:").append(remark).append("\n");
            // Kinds 3 to 5 append the reprint marker directly after the version text, with no
            // spacing.
            boolean isPrintAgain = kind == 3 || kind == 4 || kind == 5;
            sb.append(command.left()).append("版本:0000").append(isPrintAgain ? "重打印" : "").append("\n");
        }
        String originTraceNum = trans.getOriginTraceNum();
        if (isMinusTrans(transCode) && !TextUtils.isEmpty(originTraceNum)) {
            sb.append(command.left()).append("原凭证号:").append(originTraceNum).append("\n");
        }
        if (!isForeignTrans) {
            sb.append(command.left()).append("Tag:").append(getPrintTagInfo(trans.getField55())).append("\n");
            sb.append(command.left()).append("广告栏:").append("").append("\n");
        }

        // Compound amounts print only when A9 is set. The paid line needs both the amount and the
        // discount and shows compCost. All three lines use the transaction currency (CNY if
        // missing), the minus sign from isMinusTrans and scaling from getFormatAmount.
        if (!TextUtils.isEmpty(A9)) {
            if (!TextUtils.isEmpty(trans.getCompAmount())) {
                sb.append(command.left()).append("交易金额:").append(String.format(Locale.getDefault(), "%s %s%s",
                        TextUtils.isEmpty(trans.getTransCurr()) ? "CNY" : trans.getTransCurr(),
                        isMinusTrans(transCode) ? "-" : "", getFormatAmount(trans.getCompAmount(), trans.getTransCurr())
                )).append("\n");
            }
            if (!TextUtils.isEmpty(trans.getCompDisCountAmount())) {
                sb.append(command.left()).append("折扣金额:").append(String.format(Locale.getDefault(), "%s %s%s",
                        TextUtils.isEmpty(trans.getTransCurr()) ? "CNY" : trans.getTransCurr(),
                        isMinusTrans(transCode) ? "-" : "", getFormatAmount(trans.getCompDisCountAmount(), trans.getTransCurr())
                )).append("\n");
            }
            if (!TextUtils.isEmpty(trans.getCompDisCountAmount()) && !TextUtils.isEmpty(trans.getCompAmount())) {
                sb.append(command.left()).append("实付金额:").append(String.format(Locale.getDefault(), "%s %s%s",
                        TextUtils.isEmpty(trans.getTransCurr()) ? "CNY" : trans.getTransCurr(),
                        isMinusTrans(transCode) ? "-" : "", getFormatAmount(trans.getCompCost(), trans.getTransCurr())
                )).append("\n");
            }
        }

        if (!isForeignTrans) {
            if (!TextUtils.isEmpty(A8)) {
                sb.append(new String(getQRCodeStyle(A8, 1, 150)));
            }

            if (!TextUtils.isEmpty(A7)) {
                sb.append(command.center()).append("\n");
                sb.append(command.center()).append(A7).append("\n");
            }
        }

        Log.d(TAG, sb.toString());
        return sb.toString().getBytes("gbk");
    }

    /**
     * 将打印内容按每段不超过2000字符分割
     *
     * @param contents 交易详情
     * @return 交易详情List
     */
    public static List<byte[]> splitList(List<String> contents) throws UnsupportedEncodingException {
        // Packs the strings in order into chunks of at most 2000 characters, never splitting a
        // string, and encodes each chunk as GBK. A null or empty list gives an empty result. The
        // limit counts chars, not bytes, so a chunk of Chinese text is longer than 2000 bytes once
        // encoded.
        List<byte[]> splits = new LinkedList<>();
        if (contents != null && !contents.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            int length = contents.size();
            while (index < length) {
                String content = contents.get(index);
                // When the next string would push the chunk past 2000, the chunk is flushed and
                // the same index is tried again in a new builder. Example: lengths 1500, 800 and
                // 300 give two chunks of 1500 and 1100 characters.
                if (sb.length() + content.length() > 2000) {
                    splits.add(sb.toString().getBytes("gbk"));
                    sb = new StringBuilder();
                } else {
                    sb.append(content);
                    index += 1;
                }
            }
            // The final partial chunk is added only if it holds text, so the result never ends
            // with an empty array.
            if (sb.length() > 0) {
                splits.add(sb.toString().getBytes("gbk"));
            }
        }
        return splits;
    }

    /**
     * 判断是否是负数交易
     *
     * @param transCode 交易码
     * @return 是否是负数交易
     */
    private boolean isMinusTrans(String transCode) {
        // The listed codes get a leading minus on amount lines and show the original voucher
        // number in printTrans and getSignMsg. A null code returns false.
        return "PVR".equals(transCode)
                || "CTH".equals(transCode)
                || "BVD".equals(transCode)
                || "BTH".equals(transCode)
                || "PNP".equals(transCode)
                || "PCR".equals(transCode)
                || "TVD".equals(transCode);
    }

    /**
     * 通过银联编号查询银行名称
     *
     * @param code 银联编号
     * @return 银行名
     */
    private String queryBankByCode(String code) {
        // Spaces are removed from the code before the database lookup. When no record matches, the
        // code itself is returned, so the slip shows the raw code instead of a blank. An empty
        // code gives an empty string.
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        Record record = DBQueryUtil.queryBankByCode(context, code.replaceAll(" ", ""));
        return record == null ? code : record.getCardName();
    }

    /*Tag:9F26：应用密码
    95：终端验证结果
    84：终端AID
    9B：TSI 交易状态信息
    9F36：应用交易次数*/
    final List listTag = Arrays.asList("9F26", "95", "84", "9B", "9F36");

    /**
     * Parses field55 with TLVDataList.fromBinary and keeps only the tags in listTag. Each kept tag
     * gets a label, its value and a trailing space, in the order the tags occur in field55.
     * Example: data holding 95 then 9F36 yields TVR:<value> ATC:<value> followed by a space. Every
     * parsed tag is logged, whether kept or not.
     */
    private String getPrintTagInfo(String field55) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(field55)) {
            return "";
        }
        TLVDataList tlvDataList = TLVDataList.fromBinary(field55);
        for (int i = 0; i < tlvDataList.size(); i++) {
            TLVData tlv = tlvDataList.getTLV(i);
            Log.i(TAG, tlv.getTag() + ": " + tlv.getValue());
            if (listTag.contains(tlv.getTag())) {
                switch (tlv.getTag()) {
                    case "9F26":
                        sb.append("ARQC:");
                        break;
                    case "95":
                        sb.append("TVR:");
                        break;
                    case "84":
                        sb.append("AID:");
                        break;
                    case "9B":
                        sb.append("TSI:");
                        break;
                    case "9F36":
                        sb.append("ATC:");
                        break;
                }
                sb.append(tlv.getValue() + " ");
            }

        }
        return sb.toString();
    }

    /**
     * Returns true only when the billing currency is non-blank and one of two cases holds. In the
     * first, the code is PER2EDC, ACR2EDC or DTE. In the second, the code is PER or ACR, the
     * transaction and billing currencies differ and the rate is blank. Example: PER with CNY and
     * USD and a blank rate gives true; the same with rate 0.14 gives false.
     */
    private boolean isDCC2EDC(@NonNull Trans trans) {
        final boolean isEDC = TextUtils.equals("PER2EDC", trans.getTransCode()) || TextUtils.equals("ACR2EDC", trans.getTransCode()) || TextUtils.equals("DTE", trans.getTransCode());
        final boolean dccCom = (TextUtils.equals("PER", trans.getTransCode()) || TextUtils.equals("ACR", trans.getTransCode())) &&
                !TextUtils.equals(trans.getTransCurr(), trans.getBillingCurr()) && (TextUtils.isEmpty(trans.getTransRate()) || TextUtils.isEmpty(trans.getTransRate().trim()));
        // A billing currency that is empty or only spaces makes the result false, whatever the
        // code or rate.
        final boolean noStandardTcpi = TextUtils.isEmpty(trans.getBillingCurr()) || TextUtils.isEmpty(trans.getBillingCurr().trim());
        return !noStandardTcpi && (isEDC || dccCom);
    }
}
