/*
 * Defines string codes for processing and record status, three-letter transaction codes, and bill
 * selector numbers, plus two lookups over the transaction codes. isCardPay sorts a code into card
 * or not card. getTextByTransCode turns a code into a Chinese display label and returns unknown
 * codes unchanged. The TransSettle overload chooses which of the record's two codes to label, and
 * uses the after code only when the before code is DTE.
 */
package com.brarenor.pos.sdk.constant;

import android.text.TextUtils;

import com.brarenor.pos.sdk.model.TransSettle;

public class TransConstants {

    /**
     * Status codes are single-digit strings, not ints, so they must be compared with equals; PF
     * values run from 0 to 6.
     */
    public static final String PF_SUCCESS = "0";
    public static final String PF_CONFUSE = "1";
    public static final String PF_FAILURE = "2";
    public static final String PF_CHANNEL_REFUSE = "3";
    public static final String PF_TIME_OUT = "4";
    public static final String PF_HANDLING = "5";
    public static final String PF_HAD_RECEIVE = "6";

    /**
     * RF values run from 0 to 8, counting the two below, and each is a distinct single digit.
     */
    public static final String RF_NORMAL = "0";
    public static final String RF_CHECKED = "1";
    public static final String RF_CANCEL = "2";
    public static final String RF_REFUND = "3";
    public static final String RF_REMIT = "4";
    public static final String RF_COMPLETE = "5";
    public static final String RF_REFUND_BY_PERSON = "6";


    // 人工完成
    public static final String RF_COMPLETE_BY_PERSON = "7";

    // 人工撤销
    public static final String RF_CANCELE_BY_PERSON = "8";

    public final static String TC_CONSUME = "PER";
    public final static String TC_SEARCH_BALANCE = "PBI";
    public final static String TC_CONSUME_REVERSAL = "PEC";
    public final static String TC_CANCEL = "PVR";
    public final static String TC_CONSUME_CANCEL_REVERSAL = "PVC";
    public final static String TC_REFUND = "CTH";
    public final static String TC_PRE_AUTH = "PPA";
    public final static String TC_PRE_AUTH_CANCEL = "PNP";
    public final static String TC_PRE_AUTH_COMPLETION = "ACR";
    public final static String TC_PRE_AUTH_COMPLETION_CANCEL = "PCR";
    public final static String TC_PRE_AUTH_REVERSAL = "PPC";
    public final static String TC_PRE_AUTH_CANCEL_REVERSAL = "PMC";
    public final static String TC_PRE_AUTH_COMPLETION_REVERSAL = "PCC";
    public final static String TC_PRE_AUTH_COMPLETION_CANCEL_REVERSAL = "PRC";

    /**
     * All six codes here start with B and are handled apart from the card codes: isCardPay returns
     * false for them, and the label lookup gives each its own entry.
     */
    public final static String TC_SC_ORDER_PLAN = "BPA";
    public final static String TC_SC_ORDER_PLAN_PRE = "BPP";
    public final static String TC_SC_ORDER_BACKOUT = "BVD";
    public final static String TC_SC_ORDER_REFUND = "BTH";
    public final static String TC_SC_ORDER_CANCEL = "BVE";
    public final static String TC_SC_ORDER_SEARCH = "BPI";

    /**
     * Neither lookup lists these two codes, nor TC_CASH and TC_CASH_CANCEL, so isCardPay returns
     * false and the label is the raw code, for example PER2EDC.
     */
    public final static String TC_PER_TO_EDC = "PER2EDC";
    public final static String TC_ACR_TO_EDC = "ACR2EDC";

    // 小费结算
    public final static String TC_TIP_TAKE = "TTD";

    // 小费撤销
    public final static String TC_TIP_REVOKE = "TVD";

    // 现金
    public final static String TC_CASH = "CASH";

    // 现金撤销
    public final static String TC_CASH_CANCEL = "CCL";

    /**
     * Returns true for the thirteen consume, cancel, refund and pre-authorization codes plus the
     * two tip codes, fifteen in all. Every other code gives false, including PBI for balance query
     * and DTE. A null code throws NullPointerException, because a switch on a String calls
     * hashCode.
     */
    public static boolean isCardPay(String transCode) {
        boolean type = false;
        switch (transCode) {
            case TC_CONSUME:
            case TC_CONSUME_REVERSAL:
            case TC_CANCEL:
            case TC_CONSUME_CANCEL_REVERSAL:
            case TC_REFUND:
            case TC_PRE_AUTH:
            case TC_PRE_AUTH_CANCEL:
            case TC_PRE_AUTH_COMPLETION:
            case TC_PRE_AUTH_COMPLETION_CANCEL:
            case TC_PRE_AUTH_REVERSAL:
            case TC_PRE_AUTH_CANCEL_REVERSAL:
            case TC_PRE_AUTH_COMPLETION_REVERSAL:
            case TC_PRE_AUTH_COMPLETION_CANCEL_REVERSAL:

                // tip take
            case TC_TIP_TAKE:
                // tip revoke
            case TC_TIP_REVOKE:
                type = true;
                break;
            case TC_SC_ORDER_PLAN:
            case TC_SC_ORDER_PLAN_PRE:
            case TC_SC_ORDER_BACKOUT:
            case TC_SC_ORDER_REFUND:
            case TC_SC_ORDER_CANCEL:
            case TC_SC_ORDER_SEARCH:
                type = false;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Null or empty input is returned as it is, so a null code yields null. Several known codes
     * share a label: PER, BPA and BPP all give the consume label, PVR and BVD share the cancel
     * label, and CTH and BTH share the refund label. Unknown codes fall to the default case and
     * come back unchanged.
     */
    public static String getTextByTransCode(String transCode) {
        if (TextUtils.isEmpty(transCode)) {
            return transCode;
        }
        String text;
        switch (transCode) {
            case TC_CONSUME:
                text = "消费";
                break;
            case TC_SEARCH_BALANCE:
                text = "余额查询";
                break;
            case TC_CONSUME_REVERSAL:
                text = "消费冲正";
                break;
            case TC_CANCEL:
                text = "撤销";
                break;
            case TC_CONSUME_CANCEL_REVERSAL:
                text = "消费撤销冲正";
                break;
            case TC_REFUND:
                text = "退货";
                break;
            case TC_PRE_AUTH:
                text = "预授权";
                break;
            case TC_PRE_AUTH_CANCEL:
                text = "预授权撤销";
                break;
            case TC_PRE_AUTH_COMPLETION:
                // ACR gets a short label that, unlike the other pre-authorization codes, does not
                // repeat the pre-authorization prefix.
                text = "完成";
                break;
            case TC_PRE_AUTH_COMPLETION_CANCEL:
                text = "预授权完成撤销";
                break;
            case TC_PRE_AUTH_REVERSAL:
                text = "预授权冲正";
                break;
            case TC_PRE_AUTH_CANCEL_REVERSAL:
                text = "预授权撤销冲正";
                break;
            case TC_PRE_AUTH_COMPLETION_REVERSAL:
                text = "预授权完成冲正";
                break;
            case TC_PRE_AUTH_COMPLETION_CANCEL_REVERSAL:
                text = "预授权完成撤销冲正";
                break;
            case TC_SC_ORDER_PLAN:
                text = "消费";
                break;
            case TC_SC_ORDER_PLAN_PRE:
                text = "消费";
                break;
            case TC_SC_ORDER_BACKOUT:
                text = "撤销";
                break;
            case TC_SC_ORDER_REFUND:
                text = "退货";
                break;
            case TC_SC_ORDER_CANCEL:
                text = "取消";
                break;
            case TC_SC_ORDER_SEARCH:
                text = "条码支付查询";
                break;
            case TC_TIP_TAKE:
                text = "小费";
                break;
            case TC_TIP_REVOKE:
                text = "小费撤销";
                break;
            default:
                text = transCode;
                break;
        }
        return text;
    }

    /**
     * Returns empty text for a null record or an empty before code.
     */
    public static String getTextByTransCode(TransSettle settle) {
        if (settle == null || TextUtils.isEmpty(settle.getBeforeTransCode())) {
            return "";
        }
        String transCode = settle.getBeforeTransCode();
        String afterTransCode = settle.getAfterTransCode();
        // For a DTE record the after code is labelled instead: before DTE and after PER gives the
        // PER label. A null after code yields null, since the String overload returns empty input
        // unchanged.
        if (TextUtils.equals(TC_D_T_E, transCode)) {
            return TransConstants.getTextByTransCode(afterTransCode);
        }
        return TransConstants.getTextByTransCode(transCode);
    }

    /**
     * Bill selectors are ints: ALL_BILL is -1, outside the 0 and 1 used for the two single kinds.
     */
    public static final int ALL_BILL = -1;
    public static final int CARD_BILL = 0;
    public static final int QR_BILL = 1;

    public static final String CASH_TRANS = "CASH_TRANS";
    public static final String CASH_SETTLE_DETAILS = "CASH_SETTLE_DETAILS";
    public static final String CASH_SETTLE_TOTAL = "CASH_SETTLE_TOTAL";

    public static final String TRANS_SETTLE_DETAILS = "TRANS_SETTLE_DETAILS";
    public static final String TRANS_SETTLE_TOTAL = "TRANS_SETTLE_TOTAL";


    /**
     * Declared last but still usable in the method above, since any method body in the class can
     * refer to a static final field.
     */
    public final static String TC_D_T_E = "DTE";
}
