/*
 * Helpers for transaction records: they translate a response code to localized text through a
 * reflected string resource, normalize transaction codes, and classify a Trans as DCC, QR or
 * successful. isTransSuccess relies on isQrPay to choose its success rule, and the Context-based
 * isDCCPay uses the currency database so that both currencies are compared in the same alphabetic
 * form. All methods are static and keep no state.
 */
package com.brarenor.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brarenor.pos.sdk.model.CurrencyCode;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.util.DBQueryUtil;
import com.brarenor.sdk.R;

public class CILPayUtil {

    /**
     * 将返回码转为描述
     *
     * @param respCode
     * @return
     */
    public static String translate(Context context, String respCode) {
        // The resource name is built from the code, so "05" gives string_response_code_05, and its
        // id is read by reflection from the static field of R.string.
        String resName = "string_response_code_" + respCode;
        int resId = 0;
        String response = respCode;
        try {
            Class cls = R.string.class;
            java.lang.reflect.Field field = cls.getField(resName);
            resId = field.getInt(null);
            response = context.getResources().getString(resId);
        } catch (Exception e) {
            // Any failure, such as no field with that name, leaves response as the raw code, so an
            // unknown code is shown as it is.
            e.printStackTrace();
        }
        // An empty resource string also falls back to the raw code.
        return TextUtils.isEmpty(response) ? respCode : response;
    }


    /**
     * 获取交易类型的短类型值
     *
     * @param transCode 交易类型长类型值
     * @return 交易类型的短类型值  返回null时说明transCode为空
     */
    public static String getFormatTransCode(String transCode) {
        if (TextUtils.isEmpty(transCode)) {
            return null;
        }
        // Each listed code maps to itself; any other non-empty code drops to default and yields an
        // empty string, which callers can tell apart from the null returned for empty input.
        String formatTransCode = "";
        switch (transCode) {
            case "PER":
                formatTransCode = "PER";
                break;
            case "PVR":
                formatTransCode = "PVR";
                break;
            case "CTH":
                formatTransCode = "CTH";
                break;
            case "PPA":
                formatTransCode = "PPA";
                break;
            case "PNP":
                formatTransCode = "PNP";
                break;
            case "ACR":
                formatTransCode = "ACR";
                break;
            case "PCR":
                formatTransCode = "PCR";
                break;
            case "BPA":
                formatTransCode = "BPA";
                break;
            case "BPP":
                formatTransCode = "BPP";
                break;
            case "BVD":
                formatTransCode = "BVD";
                break;
            case "BTH":
                formatTransCode = "BTH";
                break;
            case "TTD":
                formatTransCode = "TTD";
                break;
            case "TVD":
                formatTransCode = "TVD";
                break;
            default:
                break;
        }
        return formatTransCode;
    }

    /**
     * 是否是外卡消费（货币之间转换）
     *
     * @param billingCurr 卡的币种
     * @return
     */
    @Deprecated
    public static boolean isDCCPay(String billingCurr) {
        // True for any non-empty currency other than "CNY" or "156"; for example "840" gives true,
        // while null or "" gives false.
        return !TextUtils.isEmpty(billingCurr) && !TextUtils.equals(billingCurr, "CNY") && !TextUtils.equals(billingCurr, "156");
    }

    /**
     * 是否是DCC 消费 有关于DCC的业务不建议使用billingCurr作为判断dcc的依据
     *
     * @param trans
     * @return
     */
    @Deprecated
    public static boolean isDCCPay(Trans trans) {
        if (trans != null) {
            // DTE, ACR2EDC and PER2EDC are ruled out by transaction code before the currency is
            // examined; all other codes use the same currency test as isDCCPay(String).
            String transCode = trans.getTransCode();
            //DTE, 从DCC切到EDC
            if (TextUtils.equals(transCode, "DTE") || TextUtils.equals(transCode, "ACR2EDC") || TextUtils.equals(transCode, "PER2EDC")) {
                return false;
            }
            String billingCurr = trans.getBillingCurr();
            return !TextUtils.isEmpty(billingCurr) && !TextUtils.equals(billingCurr, "CNY") && !TextUtils.equals(billingCurr, "156");
        }
        return false;
    }

    /**
     * 是否是DCC 消费 有关于DCC的业务不建议使用billingCurr作为判断dcc的依据
     *
     * @param trans
     */

    public static boolean isDCCPay(Context context, Trans trans) {
        // Both currencies must be present and the rate must not be blank (whitespace only counts
        // as blank), otherwise the result is false.
        if (trans != null
                && !TextUtils.isEmpty(trans.getTransCurr())
                && !TextUtils.isEmpty(trans.getBillingCurr())) {
            String transRate = trans.getTransRate();
            if (TextUtils.isEmpty(transRate) || TextUtils.isEmpty(transRate.trim())) {
                return false;
            }

            //只有PER、ACR消费交易才显示DCC信息
            if (TextUtils.equals("PER", trans.getTransCode()) || TextUtils.equals("ACR", trans.getTransCode())) {
                // Only PER and ACR reach this point; any other code returns false even when the
                // currencies differ.
                String cardBrand = trans.getCardBrand();
                String transCurr = trans.getTransCurr();
                String billingCurr = trans.getBillingCurr();

                if (TextUtils.isEmpty(billingCurr)) {
                    return false;
                }


                // Numeric codes are turned into their alphabetic form through the currency table,
                // so a numeric transaction currency can be compared with an alphabetic billing
                // currency; when the lookup finds nothing the numeric string is kept and will
                // differ from any alphabetic one, giving true.
                if (TextUtils.isDigitsOnly(transCurr)) {
                    CurrencyCode currencyCode = DBQueryUtil.queryByCurrCode(context, transCurr);
                    if (currencyCode != null) {
                        transCurr = currencyCode.getENG_ABB_DESC();
                    }
                }

                if (TextUtils.isDigitsOnly(billingCurr)) {
                    CurrencyCode currencyCode = DBQueryUtil.queryByCurrCode(context, billingCurr);
                    if (currencyCode != null) {
                        billingCurr = currencyCode.getENG_ABB_DESC();
                    }
                }

                // An empty brand, or MCC, VIS or JCB in any case, goes on to the currency
                // comparison; any other brand gives false.
                if (TextUtils.isEmpty(cardBrand)
                        || TextUtils.equals(cardBrand.toUpperCase(), "MCC")
                        || TextUtils.equals(cardBrand.toUpperCase(), "VIS")
                        || TextUtils.equals(cardBrand.toUpperCase(), "JCB")) {
                    return !TextUtils.equals(transCurr, billingCurr);
                }
            }
        }
        return false;
    }


    /**
     * @param trans
     * @return
     */
    public static boolean isTransSuccess(Trans trans) {
        if (trans != null && !TextUtils.isEmpty(trans.getTransCode())) {
            String respCode = trans.getRespCode();
            if (isQrPay(trans.getTransCode())) {
                // && binds tighter than ||, so a QR transaction succeeds on "00" alone, or on "09"
                // only when the process flag is "0"; for example "09" with flag "1" gives false.
                return "00".equals(respCode) || "09".equals(respCode) && "0".equals(trans.getProcessFlag());
            }

            // Card transactions succeed only on "00"; a null transaction or empty code never
            // succeeds.
            return "00".equals(respCode);

        }
        return false;
    }


    /**
     * 是否是扫码交易
     *
     * @param transCode
     * @return
     */
    public static boolean isQrPay(@NonNull String transCode) {
        // Six codes count as QR; BVE and BPI are among them although getFormatTransCode maps them
        // to an empty string. A null code yields false.
        return "BPA".equals(transCode)
                || "BPP".equals(transCode)
                || "BVD".equals(transCode)
                || "BTH".equals(transCode)
                || "BVE".equals(transCode)
                || "BPI".equals(transCode);
    }
}
