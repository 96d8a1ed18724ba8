/*
 * Converts amounts between decimal strings and 12-digit minor-unit strings for message amount
 * fields.
 */
package com.brarenor.j8583.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额在元(带小数点)与4域12位分之间转换
 */
public class AmountUtil {

    private static final int AMOUNT_DIGITS = 12;

    private AmountUtil() {
    }

    /**
     * "12.34"按币种小数位数转为"000000001234"；空金额返回null(该域不上送)
     */
    public static String formattedAmount(String amount, String currExponent) {
        if (isEmpty(amount)) {
            return null;
        }
        // The exponent defaults to 2. Rounding is half-up, e.g. "12.345" gives 1235, then
        // "000000001235".
        int exponent = isEmpty(currExponent) ? 2 : Integer.parseInt(currExponent.trim());
        BigDecimal minor = new BigDecimal(amount.trim()).movePointRight(exponent).setScale(0, RoundingMode.HALF_UP);
        return leftPad(minor.toPlainString());
    }

    /**
     * 6域扣账金额：去掉小数点后左补0到12位；空返回null
     */
    public static String formattedBillingAmt(String billingAmt) {
        if (isEmpty(billingAmt)) {
            return null;
        }
        // Only the dot is removed and the value is not rescaled, so "12.3" gives "000000000123".
        return leftPad(billingAmt.trim().replace(".", ""));
    }

    /**
     * 12位分转为元，如"000000001234"转为"12.34"；空串原样返回
     */
    public static String rawAmount(String amount) {
        if (isEmpty(amount)) {
            return amount;
        }
        // The shift is always two places, whatever the currency exponent; "000000000005" gives
        // "0.05".
        return new BigDecimal(amount.trim()).movePointLeft(2).toPlainString();
    }

    private static String leftPad(String digits) {
        StringBuilder sb = new StringBuilder();
        // Strings longer than 12 digits are returned unpadded and untruncated.
        for (int i = digits.length(); i < AMOUNT_DIGITS; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
