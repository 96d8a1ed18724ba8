/*
 * Looks up bank names in a card-bin database and currency records in a currency-code database, and
 * formats strings for printed receipts. Each lookup builds a new DBHelper, calls createDataBase
 * and then openDataBase before it queries. The card lookups fall back to text without a bank name
 * when the database can't be prepared or has no match. The other helpers pad strings, place a
 * decimal point and strip leading zeros.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.brarenor.pos.sdk.model.Cardbin;
import com.brarenor.pos.sdk.model.CurrencyCode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * 自定义的数据库查询工具
 */

public class DBQueryUtil {
    //查询
    public static String queryByCardNum(Context context, String num) {
        // A number shorter than 10 digits can't be masked as its first six and last four digits,
        // so the invalid-card text is returned without touching the database.
        if (num.length() < 10)
            return "无效的卡号" + "\n\n" + "交易金额";
        StringBuilder bankNum = new StringBuilder();
        bankNum.append(num.substring(0, 6));
        // Stars replace every digit between the first six and the last four: 6222021234567890
        // becomes 622202******7890, and at exactly 10 digits no star is added.
        int temp = num.length() - 10;
        for (int i = 0; i < temp; i++) {
            bankNum.append("*");
        }
        bankNum.append(num.substring(num.length() - 4, num.length()));
        DBHelper helper = new DBHelper(context, "cardbin.db");
        try {
            // If preparing the database file fails, the masked number is still returned, only
            // without the bank line.
            helper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
            return "\n卡号：" + bankNum + "\n\n" + "交易金额";
        }
        helper.openDataBase();
        Cardbin bin = helper.queryBybin(num);
        if (bin == null) {
            return "\n卡号：" + bankNum + "\n\n" + "交易金额";
        } else {
            // %n inserts the platform line separator, so the bank name sits on its own line above
            // the masked number.
            return String.format(Locale.getDefault(), "%s%n卡号：%s%n%n交易金额", bin.getBank(), bankNum);
        }
    }

    public static String queryBankByNum(Context context, String num) {
        if (num.length() < 10)
            return "";
        DBHelper helper = new DBHelper(context, "cardbin.db");
        try {
            helper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        helper.openDataBase();
        Cardbin bin = helper.queryBybin(num);
        if (bin == null) {
            return "";
        } else {
            return bin.getBank();
        }
    }

    public static CurrencyCode queryByCurrCode(Context context, String billingCurrCode) {
        if (TextUtils.isEmpty(billingCurrCode))
            return null;
        DBHelper helper = new DBHelper(context, "currencycodes.db");
        try {
            // Unlike the card lookups, a failure here is only logged, and the code still opens the
            // database and queries it.
            helper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        helper.openDataBase();
        return helper.queryBycurrsign(billingCurrCode);
    }

    //格式化字符串，便于打印时对齐
    public static String format(String param, int lenght) {
        StringBuilder nBuilder = new StringBuilder(param);
        // Empty strings and strings already at least lenght long come back unchanged; otherwise
        // spaces are added at the end, so "AB" with 5 becomes "AB   ".
        if (TextUtils.isEmpty(param) || param.length() >= lenght)
            return nBuilder.toString();
        for (int i = 0; i < lenght - param.length(); i++) {
            nBuilder.append(" ");
        }
        return nBuilder.toString();
    }

    // 首位为小数位数，其余为数值
    public static String formatRate(String billingRate) {

        if (TextUtils.isEmpty(billingRate) || billingRate.length() < 1)
            return billingRate;

        // The first character gives the number of decimal places: "212345" splits into count "2"
        // and number "12345", which is formatted as 123.45.
        String selectByte = billingRate.substring(0, 1);
        String number = billingRate.substring(1, billingRate.length());
        String formatRate = formatByPointCount(number, selectByte);
        return formatRate;

    }

    public static String formatByPointCount(String number, String pointcount) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(pointcount))
            return number;
        int pointCount = 0;
        try {
            // A count that is not a number leaves pointCount at 0, so the value is divided by 1
            // and shown with no decimals.
            pointCount = Integer.parseInt(pointcount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        BigDecimal n = new BigDecimal(number);
        double temp = (double) Math.pow(10, pointCount);
        // Dividing by 10 to the power of pointCount, at that same scale, moves the decimal point:
        // "12345" with 2 becomes 123.45.
        n = n.divide(new BigDecimal(temp), pointCount, BigDecimal.ROUND_HALF_DOWN);
        String formatnumber = n.toString();

        return formatnumber;
    }


    //去除前面的0
    public static String removePreZero(String amount) {
        if (TextUtils.isEmpty(amount))
            return amount;
        if (amount.startsWith("0")) {
            int i = 0;
            // 48 is the character code of '0'; a string of only zeros such as "000" becomes empty.
            while (i < amount.length() && amount.charAt(i) == 48) {
                i++;
            }
            amount = amount.substring(i, amount.length());
        }
        return amount;
    }

}
