/*
 * Looks up card issuers and currency codes in two bundled SQLite files, card_bin.db and
 * currencycodes.db, and formats numbers for display. Every lookup builds a fresh helper, calls
 * createDataBase and then openDataBase, and only then queries. When createDataBase fails on a
 * card-bin lookup, the method falls back to a default result. Currency lookups by code are
 * memoised in a static map shared by all callers. The remaining methods pad, scale or trim strings
 * without touching a database.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brarenor.pos.sdk.log.CILLog;
import com.brarenor.pos.sdk.model.CurrencyCode;
import com.brarenor.pos.sdk.model.Record;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Locale;

public class DBQueryUtil {

    /**
     * The card number is masked to its first 6 and last 4 digits, with one star for each digit in
     * between. For example, "1234567890123456" has starLen 6 and becomes "123456******3456". A
     * 10-digit number gets no stars and shows in full. Each returned text ends with the "交易金额"
     * label.
     */
    public static String queryByCardNum(Context context, String cardNum) {
        if (TextUtils.isEmpty(cardNum)) {
            return "未读取到卡号\n\n交易金额";
        }
        if (cardNum.length() < 10) {
            return "无效的卡号\n\n交易金额";
        }
        StringBuilder numSb = new StringBuilder();
        numSb.append(cardNum.substring(0, 6));
        int starLen = cardNum.length() - 10;
        for (int i = 0; i < starLen; i++) {
            numSb.append("*");
        }
        numSb.append(cardNum.substring(cardNum.length() - 4, cardNum.length()));

        // createDataBase has to succeed before openDataBase. On IOException the masked number is
        // still returned, without a bank name.
        CardBinDBHelper cardBinDBHelper = new CardBinDBHelper(context, "card_bin.db");
        try {
            cardBinDBHelper.createDataBase();
        } catch (IOException ioe) {
            CILLog.e(TAG, ioe);
            return "\n卡号：" + numSb + "\n\n交易金额";
        }
        cardBinDBHelper.openDataBase();
        Record result = cardBinDBHelper.queryByBin(cardNum);
        if (result == null) {
            return "\n卡号：" + numSb + "\n\n交易金额";
        }
        // On a match the card name takes the place of the leading newline that the fallback texts
        // use. %n emits the platform line separator, where the fallbacks use a literal \n.
        return String.format(Locale.getDefault(), "%s%n卡号：%s%n%n交易金额", result.getCardName(), numSb);
    }

    /**
     * cardNum must be non-null, since there is no empty check before length(). An empty string is
     * returned for a short number, a failed database copy or a missing BIN.
     */
    public static String queryBankByNum(Context context, String cardNum) {
        if (cardNum.length() < 10) {
            return "";
        }
        CardBinDBHelper cardBinDBHelper = new CardBinDBHelper(context, "card_bin.db");
        try {
            cardBinDBHelper.createDataBase();
        } catch (IOException ioe) {
            CILLog.e(TAG, ioe);
            return "";
        }
        cardBinDBHelper.openDataBase();
        Record result = cardBinDBHelper.queryByBin(cardNum);
        if (result == null) {
            return "";

        }
        return result.getCardName();
    }

    /**
     * Returns null if the database cannot be created; otherwise returns whatever queryBankByCode
     * gives for the brand code.
     */
    public static Record queryBankByCode(@NonNull Context context, @NonNull String cardBrand) {
        CardBinDBHelper cardBinDBHelper = new CardBinDBHelper(context, "card_bin.db");
        try {
            cardBinDBHelper.createDataBase();
        } catch (IOException ioe) {
            CILLog.e(TAG, ioe);
            return null;
        }
        cardBinDBHelper.openDataBase();
        Record result = cardBinDBHelper.queryBankByCode(cardBrand);

        return result;
    }

    /**
     * Returns 0 when the database cannot be created; otherwise returns the value from
     * updateRecords for the given records.
     */
    public static int updateOrInsert(@NonNull Context context, Record[] records) {
        CardBinDBHelper cardBinDBHelper = new CardBinDBHelper(context, "card_bin.db");
        try {
            cardBinDBHelper.createDataBase();
        } catch (IOException ioe) {
            CILLog.e(TAG, ioe);
            return 0;
        }
        cardBinDBHelper.openDataBase();
        int result = cardBinDBHelper.updateRecords(records);

        return result;
    }

    /**
     * Cache of currency lookups. The true flag makes it access-ordered, so even get() reorders
     * entries and changes the map. That is why reads also need outside synchronisation. Entries
     * are only ever added.
     */
    private static final LinkedHashMap<String, CurrencyCode> exponents = new LinkedHashMap<String, CurrencyCode>(20, 0.75f, true);

    /**
     * 该方法不支持并发访问、如要多线程访问、请在外部要求同步
     */
    public static CurrencyCode queryByCurrCode(Context context, String currencyCode) {
        CurrencyCode rlt = null;

        if (TextUtils.isEmpty(currencyCode)) {
            return null;
        }

        // A cache hit needs neither the context nor the database. A null context only matters on a
        // miss.
        rlt = exponents.get(currencyCode);
        if (rlt == null) {
            if (context == null) {
                return null;
            }
            DBHelper dbHelper = new DBHelper(context, "currencycodes.db");
            try {
                // Unlike the card-bin methods, an IOException here is only logged, and the method
                // still opens and queries the database.
                dbHelper.createDataBase();
            } catch (IOException ioe) {
                CILLog.e(TAG, ioe);
            }
            dbHelper.openDataBase();
            rlt = dbHelper.queryBycurrsign(currencyCode);
            // Null results are not cached, so a code missing from the database is queried again on
            // every call.
            if (rlt != null) {
                exponents.put(currencyCode, rlt);
            }
        }

        return rlt;
    }

    public static CurrencyCode queryByEngAbbDesc(Context context, String engAbbDesc) {
        CurrencyCode rlt = null;

        if (TextUtils.isEmpty(engAbbDesc)) {
            return null;
        }

        // This path has no cache and does not check the context for null.
        DBHelper dbHelper = new DBHelper(context, "currencycodes.db");
        try {
            dbHelper.createDataBase();
        } catch (IOException ioe) {
            CILLog.e(TAG, ioe);
        }
        dbHelper.openDataBase();
        rlt = dbHelper.queryByEngAbbDesc(engAbbDesc);

        return rlt;
    }

    private static final String TAG = "DBQueryUtil";


    /**
     * 如果字符串长度小于给定值，在字符串后补空格
     */
    public static String format(String s, int targetLength) {
        // s must be non-null for the StringBuilder. The loop bound uses s, not sb, so it stays
        // fixed while padding. For example, format("AB", 5) gives "AB   ".
        StringBuilder sb = new StringBuilder(s);
        if (!TextUtils.isEmpty(s) && s.length() < targetLength) {
            for (int i = 0; i < targetLength - s.length(); i++) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }


    /**
     * 首位为小数位数，其余为数值
     */
    public static String formatRate(String originRate) {
        if (TextUtils.isEmpty(originRate) || originRate.length() < 1) {
            return originRate;
        }
        // The first character is the decimal count and the rest is the digits. For example, "2125"
        // gives pointCount "2" and "125", which yields "1.25". A one-character input leaves an
        // empty digit string, which comes back unchanged.
        String pointCount = originRate.substring(0, 1);
        String numberStr = originRate.substring(1, originRate.length());
        return formatByPointCount(numberStr, pointCount);
    }

    public static String formatByPointCount(String originRateNums, String pointCount) {
        String res = null;


        if (!TextUtils.isEmpty(originRateNums) && !TextUtils
                .isEmpty(pointCount)) {
            // Spaces are stripped from both parts. If that leaves either part empty, the stripped
            // digits are returned as they are.
            originRateNums = originRateNums.replace(" ", "");
            pointCount = pointCount.replace(" ", "");
            if (TextUtils.isEmpty(originRateNums) || TextUtils.isEmpty(pointCount)) {
                return originRateNums;
            }


            int pointC = 0;
            try {
                // A pointCount that is not an integer returns the stripped digits unscaled.
                pointC = Integer.parseInt(pointCount);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                return originRateNums;
            }

            // A digit string that is not numeric is not caught here, so the NumberFormatException
            // propagates.
            BigDecimal rateBd = new BigDecimal(originRateNums);

            double divisor = Math.pow(10, pointC);

            BigDecimal divisorBd = new BigDecimal(divisor);
            // The value is divided by 10^pointC and given exactly pointC decimal places, rounding
            // half down. For example, "125" with a pointCount of 2 becomes 1.25.
            BigDecimal rltBD = rateBd.divide(divisorBd, pointC, BigDecimal.ROUND_HALF_DOWN);
            res = rltBD.toString();
        } else {
            res = originRateNums;
        }

        return res;
    }


    public static String removePreZero(String origin) {
        String zeroFreeString = null;
        // All leading '0' characters are skipped. "000120" gives "120", and "000" gives "". Null,
        // empty or non-zero-led input comes back unchanged.
        if (!TextUtils.isEmpty(origin) && origin.startsWith("0")) {
            int i = 0;
            for (; i < origin.length() && origin.charAt(i) == '0'; i++) {
            }
            zeroFreeString = origin.substring(i, origin.length());
        } else {
            zeroFreeString = origin;
        }
        return zeroFreeString;
    }


}
