/*
 * Formats amounts and resolves currency details. Currencies appear either as numeric codes or as
 * alphabetic abbreviations; transferToDigits and getExponent use the SDK currency database to map
 * between them, while symbols and unit names are keyed by numeric code and fall back to the "156"
 * entry. The no-argument variants and the amount-range helpers read the current currency and its
 * exponent from Config.IsoMsg, and that exponent must parse as an integer or they throw.
 */
package com.brarenor.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.model.CurrencyCode;
import com.brarenor.pos.sdk.util.DBQueryUtil;
import com.brarenor.sdk.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyUtil {

    /**
     * Keyed by numeric code only; an alphabetic code such as "USD" finds no entry and gets the
     * fallback symbol.
     */
    private static final Map<String, String> SYMBOLS = new HashMap<>();

    static {
        SYMBOLS.put("156", "\uffe5");
        SYMBOLS.put("840", "$");
        SYMBOLS.put("344", "$");
        SYMBOLS.put("392", "\uffe5");
        SYMBOLS.put("978", "\u20ac");
    }

    /**
     * 获取当前交易币种符号
     * @return 符号
     */
    @NonNull
    public static String getSymbol() {
        return getSymbol(Config.IsoMsg.TRANS_CURR);
    }

    /**
     * 获取对应币种符号
     * @return 符号
     */
    @NonNull
    public static String getSymbol(String transCurr) {
        String symbol = SYMBOLS.get(transCurr);
        // Unknown or null codes get the "156" symbol, so the result is never null.
        return symbol == null ? SYMBOLS.get("156") : symbol;
    }

    /**
     * <b>采用默认货币符号{getSymbol()}来为交易金额添加货币符号 </b>
     * @param
     * @return
     */
    public static  String format(String amount) {
        // The amount is inserted unchanged, so "12.5" keeps one decimal; formatWithExponent pads
        // it.
        return String.format(Locale.getDefault(), "%s %s", getSymbol(), amount);
    }

    public static String formatWithExponent(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return null;
        }

        String symbol = getSymbol();

        //最小交易单位
        int exponent = Integer.parseInt(Config.IsoMsg.CURR_EXPONENT);
        // With exponent 2, "12.5" is padded to "12.50" and "12.345" is cut to "12.34"; extra
        // digits are dropped, not rounded.
        if (amount.contains(".")) {
            while (amount.substring(amount.indexOf(".") + 1).length() < exponent) {
                amount += "0";
            }

            while (amount.substring(amount.indexOf(".") + 1).length() > exponent) {
                amount = amount.substring(0, amount.length() - 1);
            }

            return format(amount);
        } else {
            // Whole amounts get a fraction of exponent zeros, so "12" becomes "12.00" for exponent
            // 2 and stays "12" for exponent 0.
            StringBuffer unit = new StringBuffer();
            while (exponent > 0) {
                unit.append("0");
                exponent--;
            }

            if (!TextUtils.isEmpty(unit.toString())) {
                return String.format(Locale.getDefault(), "%s %s.%s", symbol, amount, unit);
            } else {
                return String.format(Locale.getDefault(), "%s %s", symbol, amount);
            }
        }
    }


    public static String getCurrencyUnit(Context context) {
       return getCurrencyUnit(context, Config.IsoMsg.TRANS_CURR);
    }

    public static String getCurrencyUnit(Context context, String transCurr) {
        String nickname;
        // The code is reduced to numeric form first; a failed lookup or empty input ends at "156",
        // and any code without its own case shares the str_cny text.
        String currency = transferToDigits(context, transCurr);
        if (TextUtils.isEmpty(currency)) {
            currency = "156";
        }

        switch (currency) {
            case "840":
                nickname = context.getString(R.string.str_usd);
                break;
            case "344":
                nickname = context.getString(R.string.str_hkd);
                break;
            case "392":
                nickname = context.getString(R.string.str_jpy);
                break;
            case "978":
                nickname = context.getString(R.string.str_eur);
                break;
            case "156":
            default:
                nickname = context.getString(R.string.str_cny);
                break;
        }

        return nickname;
    }

    public static Integer getExponent(Context context, String transCurr) {
        if (TextUtils.isEmpty(transCurr)) {
            return null;
        }
        CurrencyCode currencyCode ;
        // Digits are looked up by code, anything else by abbreviation; null is returned when no
        // row matches or its exponent is not an integer, a null exponent included, since parseInt
        // then throws NumberFormatException.
        if (TextUtils.isDigitsOnly(transCurr)) {
            currencyCode = DBQueryUtil.queryByCurrCode(context, transCurr);
        } else {
            currencyCode = DBQueryUtil.queryByEngAbbDesc(context, transCurr);
        }
        try {
            return currencyCode == null ? null : Integer.parseInt(currencyCode.getCURR_EXPONENT());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 最小交易金额
     * @return
     */
    public static double getMinAmount() {
        //最小交易单位
        int exponent = Integer.parseInt(Config.IsoMsg.CURR_EXPONENT);
        // One smallest unit: exponent 2 gives 0.01, exponent 0 gives 1.
        return Math.pow(10.0, -exponent);
    }

    /**
     * 最大交易金额
     * @return
     */
    public static double getMaxAmount() {
        //最小交易单位
        int exponent = Integer.parseInt(Config.IsoMsg.CURR_EXPONENT);
        // Twelve digits in all: exponent 2 gives 10^10, that is 10000000000.0.
        return Math.pow(10.0, 12 - exponent);
    }


    public static String transferToDigits(Context context, String transCurr) {
        if (context == null || TextUtils.isEmpty(transCurr)) {
            return null;
        }
        //已经是货币代码了
        if (TextUtils.isDigitsOnly(transCurr)) {
            // Numeric input is returned without checking that it exists in the database.
            return transCurr;
        }

        CurrencyCode currencyCode = DBQueryUtil.queryByEngAbbDesc(context, transCurr);

        // Null when the abbreviation is not in the table.
        return currencyCode == null ? null : currencyCode.getCURR_CODE();

    }
}
