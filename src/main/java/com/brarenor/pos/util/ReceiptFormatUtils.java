/*
 * Formats values for receipt text: getTransType turns a transaction code into a bilingual label,
 * addSpace pads a string to a fixed column width, and handleCardNum masks a card number down to
 * its first six and last four characters.
 */
package com.brarenor.pos.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 打印格式化
 */

public class ReceiptFormatUtils {

    /**
     * Several codes share one label; for example, BPP and BPA both give "支付(SALE)". An unknown
     * code is returned unchanged, and a null code makes the String switch throw
     * NullPointerException.
     */
    public static String getTransType(String formatTransCode) {
        switch (formatTransCode) {
            case "BPP":
                formatTransCode = "支付(SALE)";
                break;
            case "BVD":
                formatTransCode = "撤销(CANCEL)";
                break;
            case "BTH":
                formatTransCode = "退货(REFUND)";
                break;
            case "BVE":
                formatTransCode = "取消(VOID)";
                break;
            case "BPA":
                formatTransCode = "支付(SALE)";
                break;
            case "PER":
                formatTransCode = "消费(SALE)";
                break;
            case "PVR":
                formatTransCode = "撤销(CANCEL)";
                break;
            case "CTH":
                formatTransCode = "退货(REFUND)";
                break;
            case "PPA":
                formatTransCode = "预授权(AUTH)";
                break;
            case "PNP":
                formatTransCode = "预授权撤销(CANCEL)";
                break;
            case "ACR":
                formatTransCode = "预授权完成(AUTH COMPLETE)";
                break;
            case "PCR":
                formatTransCode = "预授权完成撤销(COMPLETE VOID)";
                break;
            case "PER2EDC":
                formatTransCode = "消费(SALE)";
                break;
            case "ACR2EDC":
                formatTransCode = "预授权完成(AUTH COMPLETE)";
                break;
            case "TTD":
                formatTransCode = "小费(TIP)";
                break;
            case "TVD":
                formatTransCode = "小费撤销(CANCEL)";
                break;
            case "CASH":
                formatTransCode = "现金交易(CASH)";
                break;
            case "CCL":
                formatTransCode = "现金撤销(CANCEL)";
                break;
            default:
                break;
        }
        return formatTransCode;
    }

    /**
     * Pads input to num characters, with d choosing the side: 0 pads on the right, 1 on the left
     * and 2 centers the text. Empty or null input yields num spaces whatever d is. Input longer
     * than num comes back unchanged, and any other d returns the input unpadded.
     */
    public static String addSpace(String input, int num, int d) {
        StringBuffer sb = new StringBuffer();

        if (TextUtils.isEmpty(input)) {
            for (int i = 0; i < num; i++) {
                sb.append(" ");
            }
        } else {
            if (input.length() > num) return input;
            sb.append(input);

            switch (d) {
                case 0: // 右侧添加空格
                    for (int i = 0; i < num - input.length(); i++) {
                        sb.append(" ");
                    }
                    break;
                case 1: // 左侧添加空格
                    for (int i = 0; i < num - input.length(); i++) {
                        sb.insert(0, " ");
                    }
                    break;
                case 2: // 左右两侧添加空格 居中
                    // Centering puts the smaller half on the left. For addSpace("ab", 5, 2) there
                    // are 3 spaces to add: 3 / 2 = 1 goes on the left, and the loop from 1 to 3
                    // adds 2 on the right, giving " ab  ".
                    for (int i = 0; i < (num - input.length()) / 2; i++) {
                        sb.insert(0, " ");
                    }
                    for (int i = (num - input.length()) / 2; i < num - input.length(); i++) {
                        sb.append(" ");
                    }
                    break;
            }
        }
        return sb.toString();
    }

    public static String handleCardNum(String cardNo) {
        // Input shorter than ten characters is returned as given, untrimmed. Longer input keeps
        // its six leading and four trailing characters, so "1234567890123456" becomes
        // "123456****3456".
        if (TextUtils.isEmpty(cardNo) || cardNo.length() < 10) return cardNo;
        cardNo = cardNo.trim();
        String formatCardNo = String.format(Locale.getDefault(), "%s****%s", cardNo.substring(0, 6),
                cardNo.substring(cardNo.length() - 4, cardNo.length()));
        return formatCardNo;
    }
}
