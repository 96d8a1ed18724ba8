/*
 * Looks up bank names and currency records in the cardbin.db and currencycodes.db databases
 * through DBHelper, and formats card numbers, rates and minor-unit amounts as text. Each lookup
 * builds a new DBHelper and calls createDataBase, then openDataBase, then the query.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.brarenor.pos.sdk.model.Cardbin;
import com.brarenor.pos.sdk.model.CurrencyCode;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class DBQueryUtil {

    /**
     * Builds a block of the bank name (when the lookup matches), the masked card number and an
     * amount label. cardNum must be non-null, and numbers under 10 digits get the invalid-card
     * text instead.
     */
    public static String queryByCardNum(Context context, String cardNum) {

        if (cardNum.length() < 10) {
            return "无效的卡号" + "\n\n交易金额";
        }

        // Keeps the first six and last four digits, so a 16-digit number gets six asterisks and a
        // 10-digit one gets none.
        StringBuilder card = new StringBuilder();
        card.append(cardNum.substring(0, 6));
        int len = cardNum.length() - 10;
        for (int i = 0; i < len; i++) {
            card.append("*");
        }
        card.append(cardNum.substring(cardNum.length() - 4, cardNum.length()));

        DBHelper helper = new DBHelper(context, "cardbin.db");
        try {
            helper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
            // If the database cannot be prepared, the masked number is still returned, but without
            // a bank line.
            return "\n卡号：" + card + "\n\n交易金额";
        }
        helper.openDataBase();

        // The full, unmasked number is passed to the lookup.
        Cardbin cardbin = helper.queryBybin(cardNum);
        if (cardbin == null) {
            return "\n卡号：" + card + "\n\n交易金额";
        }

        String result = String.format(Locale.getDefault(), "%s%n卡号：%s%n%n交易金额", cardbin.getBank(), card);
        return result;
    }

    public static String queryBankByNum(Context context, String cardNum) {

        // Returns an empty string for short numbers, database failures or no match.
        if (cardNum.length() < 10) {
            return "";
        }

        DBHelper helper = new DBHelper(context, "cardbin.db");
        try {
            helper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        helper.openDataBase();

        Cardbin cardbin = helper.queryBybin(cardNum);
        if (cardbin == null) {
            return "";
        }

        return cardbin.getBank();
    }

    public static CurrencyCode queryByCurrCode(Context context, String currcode) {
        if (TextUtils.isEmpty(currcode)) {
            return null;
        }

        DBHelper helper = new DBHelper(context, "currencycodes.db");
        try {
            helper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unlike the card lookups, an IOException here is only logged, and the database is still
        // opened and queried.
        helper.openDataBase();
        return helper.queryBycurrsign(currcode);
    }

    //     @id 需要格式化的串
    //     @aimLength 格式化之后的长度
    public static String format(String id, int aimLength) {
        // Pads with trailing spaces, so ("ab", 5) gives "ab   ". Longer ids come back unchanged,
        // and a null id fails in the StringBuilder constructor.
        StringBuilder sb = new StringBuilder(id);
        if (!TextUtils.isEmpty(id) && id.length() < aimLength) {
            for (int i = 0; i < aimLength - id.length(); i++) {
                sb.append(" ");
            }

        }
        return sb.toString();
    }

    /**
     * 从汇率中取出首位的小数位数，并对其余部分进行格式化后返回
     */
    public static String formatRate(String rate) {
        if (!TextUtils.isEmpty(rate) && rate.length() >= 1) {
            // The first character is the decimal count, so "2123456" becomes "1234.56". A
            // one-character rate leaves an empty remainder, which comes back as "0".
            String multiple = rate.substring(0, 1);
            rate = rate.substring(1, rate.length());
            rate = formatByPointCount(rate, multiple);
        }
        return rate;
    }

    /**
     * 按小数位数格式化金额，如45678按2位变成456.78
     */
    public static String formatByPointCount(String amt, String pointCount) {
        if (TextUtils.isEmpty(amt) || TextUtils.isEmpty(pointCount)) {
            return "0";
        }

        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        int point = Integer.parseInt(pointCount);
        formatter.setMaximumFractionDigits(point);
        formatter.setMinimumFractionDigits(point);

        double shiftNum = 0;
        try {
            // An unparseable amount is logged and treated as zero, which gives "0.00" for two
            // decimals.
            shiftNum = Double.valueOf(amt);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int factor = 1;
        for (int i = 0; i < point; i++) {
            factor *= 10;
        }

        // For example, "1234567" with 2 gives 12345.67, formatted as "12,345.67" and then stripped
        // of commas to "12345.67".
        double left = shiftNum / factor;
        String formatedString = formatter.format(left);
        if (!TextUtils.isEmpty(formatedString) && formatedString.contains(",")) {
            formatedString = formatedString.replaceAll(",", "");
        }

        return formatedString;
    }

    public static String removePreZero(String str) {
        if (!TextUtils.isEmpty(str) && str.startsWith("0")) {
            // Starting at the full length turns an all-zero string such as "000" into an empty
            // string, while "000123" becomes "123".
            int charPos = str.length();
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) != '0') {
                    charPos = i;
                    break;
                }
            }
            str = str.substring(charPos, str.length());
        }

        return str;
    }

}
