/*
 * Holds only static string constants, with no methods or state of its own. The values fall into
 * groups: origin tags whose names end in ACTIVITY, keys for stored flags and parameters,
 * transaction type names ending in TYPE, and one code named for an N900 device. Every value is a
 * plain string, so a value read back from outside must be compared with equals, not ==.
 */
package com.brarenor.pos.sdk.constant;

public class Constants {

    /**
     * Each origin tag, from here down to the tip revoke tag, has its own field name in lower case
     * as its value, so no two tags share a value.
     */
    public static final String SWIPED_FROM_ACTIVITY = "swiped_from_activity";

    public static final String FROM_CONSUME_ACTIVITY = "from_consume_activity";

    public static final String FROM_QR_ACTIVITY = "from_qr_activity";

    public static final String FROM_DCC2EDC_ACTIVITY = "from_dcc2edc_activity";

    public static final String FROM_QR_CANCEL_ACTIVITY = "from_qr_cancel_activity";

    public static final String FROM_BACKOUT_ACTIVITY = "from_backout_activity";

    public static final String FROM_REFUND_ACTIVITY = "from_refund_activity";

    public static final String FROM_BALANCE_ACTIVITY = "from_balance_activity";

    public static final String FROM_PRE_AUTH_ACTIVITY = "from_pre_auth_activity";

    public static final String FROM_PRE_AUTH_CANCEL_ACTIVITY = "from_pre_auth_cancel_activity";

    public static final String FROM_PRE_AUTH_COMPLETE_ACTIVITY = "from_pre_auth_complete_activity";

    public static final String FROM_PRE_AUTH_COMPLETE_CANCEL_ACTIVITY = "from_pre_auth_complete_cancel_activity";

    // 退货
    public static final String FROM_BANK_REFUND_ACTIVITY = "from_bank_refund_activity";

    // 扫码退货
    public static final String FROM_QR_REFUND_ACTIVITY = "from_qr_refund_activity";

    // 小费结算
    public static final String FROM_TIP_TAKE_ACTIVITY = "from_tip_take_activity";

    // 小费撤销
    public static final String FROM_TIP_REVOKE_ACTIVITY = "from_tip_revoke_activity";

    // 已激活
    public static final String HAD_ACTIVAED = "HAD_ACTIVAED";

    // 参数下载完成
    public static final String HAD_DOWNLOAD_SYSTEM_PARAMS = "HAD_DOWNLOAD_SYSTEM_PARAMS";

    // 模拟的虚拟sn

    public static final String VIRTUAL_SN = "cil_virtual_sn";
    // 系统参数
    public static final String SYSTEM_PARAMS = "SYSTEM_PARAMS";
    // 序列号
    public static final String SERIAL_NUMBER = "sn";
    // 应用参数
    public static final String AID_PARAMETER_KEY = "aids";
    /**
     * Unlike the keys around it, this value is lower case and does not repeat the field name, so
     * it cannot be derived from the name.
     */
    public static final String AID_IC_PARAMETER_FILE_NAME = "paramter";

    // IC卡公钥参数
    public static final String IC_PARAMETER_KEY = "icpks";
    // 报文加密标识
    public static final String MSG_ENCRYPT_FLAG = "MSG_ENCRYPT_FLAG";

    // 事务类型
    public static final String CONSUME_TYPE = "CONSUME_TYPE";
    /**
     * Each transaction type value repeats its field name exactly, as CONSUME_TYPE above does,
     * which keeps the values distinct from one another.
     */
    public static final String BACKOUT_TYPE = "BACKOUT_TYPE";
    public static final String REFUND_TYPE = "REFUND_TYPE";
    public static final String BALANCE_TYPE = "BALANCE_TYPE";
    public static final String PREAUTH_TYPE = "PREAUTH_TYPE";

    /**
     * The three pre-authorization follow-up types are separate values from PREAUTH_TYPE, so a
     * match on PREAUTH_TYPE does not catch them.
     */
    public static final String PREAUTH_CANCEL_TYPE = "PREAUTH_CANCEL_TYPE";
    public static final String PREAUTH_COMPLETE_TYPE = "PREAUTH_COMPLETE_TYPE";
    public static final String PREAUTH_COMPLETE_CANCEL_TYPE = "PREAUTH_COMPLETE_CANCEL_TYPE";

    /**
     * There are six distinct QR types; QR_QUERY_TYPE and QR_QUERY_ONCE_TYPE differ, so a check for
     * one does not match the other.
     */
    public static final String QR_TYPE = "QR_TYPE";
    public static final String QR_CANCEL_TYPE = "QR_CANCEL_TYPE";
    public static final String QR_VOID_TYPE = "QR_VOID_TYPE";
    public static final String QR_REFUND_TYPE = "QR_REFUND_TYPE";
    public static final String QR_QUERY_TYPE = "QR_QUERY_TYPE";
    public static final String QR_QUERY_ONCE_TYPE = "QR_QUERY_ONCE_TYPE";

    // dcc2edc
    public static final String DCC2EDC_TYPE = "DCC2EDC_TYPE";

    // tip take
    public static final String TIP_TAKE_TYPE = "TIP_TAKE_TYPE";
    // tip revoke
    public static final String TIP_REVOKE_TYPE = "TIP_REVOKE_TYPE";

    // 小票签名
    public static final String UPLOAD_ELECTROIC_SIGN_TYPE = "UPLOAD_ELECTROIC_SIGN_TYPE";

    // N900设备对应的认证码
    public static final String N900AuthenticationCode = "P3267";
}
