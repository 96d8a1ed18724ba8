/*
 * Holds the string codes this POS SDK uses for terminal and user-operation statuses, transaction
 * types and table identifiers, plus two helpers that read a transaction code. isCardPay sorts a
 * code into card-side or not, and getTextByTransCode turns a code into a Chinese display label.
 * Both compare against the constants here with a String switch, so a code must match exactly, case
 * included. Every member is static and no state is kept between calls.
 */
package com.brarenor.pos.sdk.constant;

import android.text.TextUtils;

public class TransConstants {

    // 预授权终端状态码
    public static final String PF_SUCCESS = "0";
    public static final String PF_CONFUSE = "1";
    public static final String PF_FAILURE = "2";
    public static final String PF_CHANNEL_REFUSE = "3";
    public static final String PF_TIME_OUT = "4";
    public static final String PF_HANDLING = "5";
    public static final String PF_HAD_RECEIVE = "6";

    // 正反扫用户操作状态
    public static final String RF_NORMAL = "0"; // 正常
    public static final String RF_CHECKED = "1"; // 已结算
    public static final String RF_CANCEL = "2"; // 已撤销
    public static final String RF_REFUND = "3"; // 已退款
    public static final String RF_REMIT = "4"; // 已汇款
    public static final String RF_COMPLETE = "5"; // 预授权已完成
    public static final String RF_REFUND_BY_PERSON = "6"; // 已人别退款
    public static final String RF_COMPLETE_BY_PERSON = "7";// 预授权完成的撤销
    public static final String RF_CANCELE_BY_PERSON = "8"; // 已人别撤销

    /**
     * 刷卡交易码
     */
    public static final String TC_CONSUME = "PER"; // 消费
    public static final String TC_SEARCH_BALANCE = "PBI"; // 余额查询
    public static final String TC_CONSUME_REVERSAL = "PEC"; // 消费冲正
    public static final String TC_CANCEL = "PVR"; // 消费撤销
    public static final String TC_CONSUME_CANCEL_REVERSAL = "PVC"; // 消费撤销冲正
    public static final String TC_REFUND = "CTH"; // 退货
    public static final String TC_PRE_AUTH = "PPA"; // 预授权
    public static final String TC_PRE_AUTH_CANCEL = "PNP"; // 预授权撤销
    public static final String TC_PRE_AUTH_COMPLETION = "ACR"; // 预授权完成
    public static final String TC_PRE_AUTH_COMPLETION_CANCEL = "PCR"; // 预授权完成撤销
    public static final String TC_PRE_AUTH_REVERSAL = "PPC"; // 预授权冲正
    public static final String TC_PRE_AUTH_CANCEL_REVERSAL = "PMC"; // 预授权撤销冲正
    public static final String TC_PRE_AUTH_COMPLETION_REVERSAL = "PCC"; // 预授权完成冲正
    public static final String TC_PRE_AUTH_COMPLETION_CANCEL_REVERSAL = "PRC"; // 预授权完成撤销冲正

    /**
     * 微信 支付宝 交易码
     */
    public static final String TC_SC_ORDER_PLAN = "BPA"; // 反扫消费
    public static final String TC_SC_ORDER_PLAN_PRE = "BPP"; // 正扫消费
    public static final String TC_SC_ORDER_BACKOUT = "BVD"; // 线上撤销
    public static final String TC_SC_ORDER_REFUND = "BTH"; // 线上退货
    public static final String TC_SC_ORDER_CANCEL = "BVE"; // 线下撤销 线下退款
    public static final String TC_SC_ORDER_SEARCH = "BPI"; // 条码支付查询

    /**
     * These two codes appear in neither helper, so isCardPay returns false for them and
     * getTextByTransCode returns them unchanged.
     */
    public static final String TC_PER_TO_EDC = "PER2EDC"; // 消费输入金额推送后台
    public static final String TC_ACR_TO_EDC = "ACR2EDC"; // 预授权完成消费输入金额推送后台

    /**
     * 手机支付 交易码 小费交易代码使用输入金额 的 交易代码
     */
    public static final String TC_TIP_TAKE = "TTD"; // 小费交易
    public static final String TC_TIP_REVOKE = "TVD"; // 小费撤销交易

    /**
     * Cash codes are also absent from both helpers: isCardPay("CASH") is false and
     * getTextByTransCode("CCL") yields "CCL".
     */
    public static final String TC_CASH = "CASH";// 现金交易
    public static final String TC_CASH_CANCEL = "CCL";// 现金交易撤销

    /**
     * 现金支付相关数据库操作
     */
    public static final String CASH_TRANS = "CASH_TRANS"; // 现金交易
    public static final String CASH_SETTLE_DETAILS = "CASH_SETTLE_DETAILS"; // 现金结算明细
    public static final String CASH_SETTLE_TOTAL = "CASH_SETTLE_TOTAL"; // 现金结算结果

    // 交易操作Table类标识
    public static final String TRANS_SETTLE_DETAILS = "TRANS_SETTLE_DETAILS"; // 结算明细
    public static final String TRANS_SETTLE_TOTAL = "TRANS_SETTLE_TOTAL"; // 结算结果


    /**
     * Returns true for the card codes and the two tip codes, and false for anything else. Balance
     * query "PBI" is not listed, so it reaches default and returns false, as do the wallet codes.
     * A null argument throws NullPointerException, because a String switch calls hashCode on its
     * value.
     */
    public static boolean isCardPay(String transCode) {
        boolean type;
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
            case TC_TIP_TAKE:
            case TC_TIP_REVOKE:
                type = true;
                break;
            // Wallet codes get the same false as default; listing them makes the split visible
            // without changing the result.
            case TC_SC_ORDER_PLAN:
            case TC_SC_ORDER_PLAN_PRE:
            case TC_SC_ORDER_BACKOUT:
            case TC_SC_ORDER_REFUND:
            case TC_SC_ORDER_CANCEL:
            case TC_SC_ORDER_SEARCH:
                type = false;
                break;
            default:
                type = false;
                break;
        }
        return type;
    }

    /**
     * Maps a code to its display label. Null or empty input is returned as is, which also keeps a
     * null out of the switch. Unknown codes come back unchanged.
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
            // "PVR" is labelled with the short form "撤销" rather than a label starting with "消费".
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
            // "ACR" is labelled only "完成", shorter than the other pre-auth labels.
            case TC_PRE_AUTH_COMPLETION:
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
            // Wallet labels are coarser than the codes: "BPA" and "BPP" both show "消费", and "BVD",
            // "BTH" and "BVE" all show "退货", the same text as card refund "CTH". A label therefore
            // cannot be mapped back to a single code.
            case TC_SC_ORDER_PLAN:
                text = "消费";
                break;
            case TC_SC_ORDER_PLAN_PRE:
                text = "消费";
                break;
            case TC_SC_ORDER_BACKOUT:
                text = "退货";
                break;
            case TC_SC_ORDER_REFUND:
                text = "退货";
                break;
            case TC_SC_ORDER_CANCEL:
                text = "退货";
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
            // Example: "XYZ" passes the empty check, matches no case and is returned as "XYZ".
            default:
                text = transCode;
                break;
        }
        return text;
    }
}
