/*
 * Holds compile-time constants shared by the SDK: two result codes, string keys, integer
 * transaction-type codes and integer origin codes, plus a source-only marker annotation.
 */
package com.brarenor.sdk.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {

    /**
     * Distinct result codes; any change must keep the two values different so that success and
     * error can still be told apart.
     */
    public static final int RESULT_OK = 0x555;
    public static final int RESULT_ERROR = 0x666;
    /**
     * Key strings are used exactly as written, including the space in CONSUME_RESULT, so whoever
     * writes a value and whoever reads it must both use the same constant.
     */
    public static final String CONSUME_RESULT = "consume result";
    public static final String CONSUME_AMOUNT = "consume_amount";
    public static final String TRANS_TYPE = "TRANS_TYPE";

    /**
     * empty trans
     */
    public static final int UNKNOWN = 0;

    /**
     * 金卡消费
     */
    public static final int BANK_CONSUME = 1;
    /**
     * 银联扫码
     */
    public static final int QR_CONSUME = 2;
    /**
     * 金卡转扫码
     */
    public static final int DCC_TO_EDC = 3;
    /**
     * 扫码撤销
     */
    public static final int QR_CANCEL = 4;
    /**
     * 金卡撤销
     */
    public static final int BANK_CANCEL = 5;
    /**
     * 金卡退货
     */
    public static final int BANK_REFUND = 6;
    /**
     * 金卡余额
     */
    public static final int BANK_BALANCE = 7;
    /**
     * 金卡预授权
     */
    public static final int BANK_AUTH = 8;
    /**
     * 金卡预授权撤销
     */
    public static final int BANK_AUTH_CANCEL = 9;
    /**
     * 金卡预授权完成
     */
    public static final int BANK_AUTH_COMP = 16;
    /**
     * 金卡预授权完成撤销
     */
    public static final int BANK_AUTH_COMP_CANCEL = 17;
    /**
     * Origin codes start at 18, after the largest transaction-type value 17 (types skip 10 to 15),
     * so an origin code never equals a transaction-type code.
     */
    public static final int FROM_BANK_REFUND_ACTIVITY = 18;
    public static final int FROM_QR_REFUND_ACTIVITY = 19;
    public static final int FROM_TIP_TAKE_ACTIVITY = 20;
    public static final int FROM_TIP_REVOKE_ACTIVITY = 21;

    /**
     * SOURCE retention keeps this annotation out of class files, so it serves only as a marker in
     * source and cannot be read at run time; it declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface From {
    }


    public static final String CARD_INFO = "card_info";

    public static final String SWIPED_DISPLAY_DATA = "swiped_display_data";
    public static final String reference = "reference";


    public static final String TRADE_DATE = "TRADE_DATE";
    public static final String TRADE_AMOUNT = "TRADE_AMOUNT";
    public static final String REV_AUTH_CODE = "REV_AUTH_CODE";

    public static final String AMOUNT_IS_NONE = "0.001";

    public final static String EXTERNAL_ORDER = "EXTERNAL_ORDER";

}
