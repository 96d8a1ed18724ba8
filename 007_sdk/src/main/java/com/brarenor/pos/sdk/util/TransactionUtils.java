/*
 * Converts transactions between stored Trans records, ISO 8583 messages and request objects, and
 * hands card and cardless payments to trade handlers. transToRequest turns a Trans into a map of
 * named request fields, chosen by a three-letter transaction code. isoMessageToTrans goes the
 * other way and fills a new Trans from the fields of a received IsoMessage. Both paths, and
 * assembleCILRequest, read fields through getMessageValue and getMessageSubFieldValue, which
 * return "" for anything absent. commonProcess and withoutCardProcess choose a Trade handler and
 * pass it a transaction API from the ManageApi singleton.
 */
package com.brarenor.pos.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.util.AmountUtil;
import com.brarenor.pos.Pos;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.manage.ManageApi;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.trade.Trade;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransactionUtils {
    private final static String TAG = TransactionUtils.class.getSimpleName();

    /**
     * Builds a map keyed by request field names, with only the fields that the given code needs.
     * An unrecognised code returns an empty map, and a null code throws NullPointerException, as
     * Java does on a switch over a null String. Amounts are formatted through
     * AmountUtil.formattedAmount from the Trans amount.
     */
    public static Map<String, String> transToRequest(Trans trans, String transCode) {
        Map<String, String> params = new HashMap<>();
        switch (transCode) {
            // POS退货请求
            case "PNP": {
                params.put("F2_CARD_NUM", trans.getCardNo());// 卡号
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt()));// 交易金额
                // The authorisation code is added only when present, so a missing code leaves F38
                // out of the map instead of mapping it to null or "".
                if (!TextUtils.isEmpty(trans.getRevAuthCode())) {
                    params.put("F38_AUTH_CODE", trans.getRevAuthCode());// 交易授权号
                }
                params.put("F61_1_BATCH_NO", trans.getBatchNum());// 批次号
                params.put("F61_2_SERIAL_NO", trans.getTraceNum());// pos流水号
                // The trade date is reduced to MMdd. An 8-digit yyyyMMdd value keeps characters 4
                // to 7. SimpleDateFormat.parse does not need to consume the whole string, so the
                // 14-character yyyyMMddHHmmss value that isoMessageToTrans stores also parses, and
                // it is cut down to its month and day too.
                String dateTime = trans.getTransDate();
                if (!TextUtils.isEmpty(dateTime)) {
                    DateFormat formatDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        formatDate.parse(dateTime);
                        dateTime = dateTime.substring(4, 8);
                    } catch (ParseException e) {
                        // A value that fails the yyyyMMdd parse, such as a bare MMdd, is only
                        // checked against MMdd. Whatever the outcome, it is still sent unchanged
                        // as the trade date.
                        formatDate = new SimpleDateFormat("MMdd", Locale.getDefault());
                        try {
                            formatDate.parse(dateTime);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    params.put("F61_3_TRADE_DATE", dateTime);
                } else {
                    // An empty or null trade date is passed on as it is, so F61_3 is still present
                    // in the map.
                    params.put("F61_3_TRADE_DATE", trans.getTransDate());// 交易日期
                }
            }
            break;
            // POS撤销支付请求
            case "PVR": {
                params.put("F2_CARD_NUM", trans.getCardNo());// 卡号
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt()));// 交易金额
                params.put("F37_REF_ID", trans.getRefNum());
                if (!TextUtils.isEmpty(trans.getRevAuthCode())) {
                    params.put("F38_AUTH_CODE", trans.getRevAuthCode());// 交易授权号
                }
                params.put("F61_1_BATCH_NO", trans.getBatchNum());// 批次号
                params.put("F61_2_SERIAL_NO", trans.getTraceNum());// pos流水号
            }
            break;
            // POS 自动消费冲正
            case "ACR": {
                params.put("F2_CARD_NUM", trans.getCardNo());// 卡号
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt()));// 交易金额
                if (!TextUtils.isEmpty(trans.getRevAuthCode())) {
                    params.put("F38_AUTH_CODE", trans.getRevAuthCode());// 交易授权号
                }
                params.put("F61_1_BATCH_NO", trans.getBatchNum());// 批次号
                params.put("F61_2_SERIAL_NO", trans.getTraceNum());// pos流水号
                String dateTime = trans.getTransDate();
                if (!TextUtils.isEmpty(dateTime)) {
                    DateFormat formatDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        formatDate.parse(dateTime);
                        dateTime = dateTime.substring(4, 8);
                    } catch (ParseException e) {
                        formatDate = new SimpleDateFormat("MMdd", Locale.getDefault());
                        try {
                            formatDate.parse(dateTime);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    params.put("F61_3_TRADE_DATE", dateTime);
                } else {
                    params.put("F61_3_TRADE_DATE", trans.getTransDate());// 交易日期
                }
            }
            break;
            // 重复打印当前批次的最后一笔交易凭证
            case "CTH": {
                params.put("F2_CARD_NUM", trans.getCardNo());// 卡号
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt()));// 交易金额
                params.put("F37_REF_ID", trans.getRefNum());
                params.put("F61_1_BATCH_NO", trans.getBatchNum());// 批次号
                params.put("F61_2_SERIAL_NO", trans.getTraceNum());// pos流水号

                String dateTime = trans.getTransDate();
                if (!TextUtils.isEmpty(dateTime)) {
                    DateFormat formatDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        formatDate.parse(dateTime);
                        dateTime = dateTime.substring(4, 8);
                    } catch (ParseException e) {
                        formatDate = new SimpleDateFormat("MMdd", Locale.getDefault());
                        try {
                            formatDate.parse(dateTime);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    params.put("F61_3_TRADE_DATE", dateTime);
                } else {
                    params.put("F61_3_TRADE_DATE", trans.getTransDate());// 交易日期
                }
            }
            break;
            // POS隐私查询状态
            case "PCR": {
                params.put("F2_CARD_NUM", trans.getCardNo());// 卡号
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt()));
                params.put("F37_REF_ID", trans.getRefNum());
                if (!TextUtils.isEmpty(trans.getRevAuthCode())) {
                    params.put("F38_AUTH_CODE", trans.getRevAuthCode());// 交易授权号
                }
                params.put("F61_1_BATCH_NO", trans.getBatchNum());// 批次号
                params.put("F61_2_SERIAL_NO", trans.getTraceNum());// pos流水号

                String dateTime = trans.getTransDate();
                if (!TextUtils.isEmpty(dateTime)) {
                    DateFormat formatDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        formatDate.parse(dateTime);
                        dateTime = dateTime.substring(4, 8);
                    } catch (ParseException e) {
                        formatDate = new SimpleDateFormat("MMdd", Locale.getDefault());
                        try {
                            formatDate.parse(dateTime);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    params.put("F61_3_TRADE_DATE", dateTime);
                } else {
                    params.put("F61_3_TRADE_DATE", trans.getTransDate());// 交易日期
                }

            }
            break;
            // 扫码支付(被扫)，扫码支付(主扫),扫码退货
            case "BTH": {
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt()));// 交易金额
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "014");
                params.put("F25_POS_COND_CODE", "30");
                params.put("F61_1_BATCH_NO", "000000");
                params.put("F61_2_SERIAL_NO", "000000");
                params.put("F62_TERMINAL_STATUS", trans.getRefNum());
            }
            break;
            // Differs from BTH only in the card-serial value and in sending the real batch and
            // trace numbers.
            case "BVD": {// 磁条卡银联标准要求的消费请求
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt()));// 交易金额
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "013");
                params.put("F25_POS_COND_CODE", "30");
                params.put("F61_1_BATCH_NO", trans.getBatchNum());// 批次号
                params.put("F61_2_SERIAL_NO", trans.getTraceNum());// pos流水号
                params.put("F62_TERMINAL_STATUS", trans.getRefNum());
            }
            break;

            // Unlike BVD, no POS condition code (F25) is sent.
            case "BVE": {// IC卡银联标准要求的消费请求
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt()));// 交易金额
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "006");
                params.put("F61_1_BATCH_NO", trans.getBatchNum());// 批次号
                params.put("F61_2_SERIAL_NO", trans.getTraceNum());// pos流水号
                params.put("F62_TERMINAL_STATUS", trans.getRefNum());
            }
            break;

            default:
                break;
        }
        return params;
    }

    /**
     * Returns null for a null message, otherwise a new Trans. The transaction code is set in up to
     * three steps, each one overriding the last: the first two characters of field 60, then the
     * mapped three-letter code, then a non-empty transCode argument. Any exception stops the
     * reading and the Trans filled so far is still returned.
     */
    public static Trans isoMessageToTrans(IsoMessage isoMsg, String transCode) {
        if (null == isoMsg) {
            return null;
        }
        Trans trans = new Trans();
        try {
            String field60 = getMessageValue(isoMsg, 60);// 交易类型码 + 批次号
            String msgTransCode = "";
            if (!TextUtils.isEmpty(field60)) {
                // Field 60 is used only when it has at least 8 characters. For example, "23000123"
                // gives the code "23" and batch "000123", and "23" then becomes PVR. A shorter
                // value leaves both the batch and the code unset.
                if (field60.length() >= 8) {
                    msgTransCode = field60.substring(0, 2);
                    String batchNum = field60.substring(2, 8);
                    trans.setBatchNum(batchNum);
                    trans.setTransCode(msgTransCode);
                }
            }
            switch (msgTransCode) {
                case "23":// 撤销
                    trans.setTransCode("PVR");
                    break;
                case "11":
                    trans.setTransCode("PNP");// 退货
                    break;
                case "10":
                    trans.setTransCode("PPA");
                    break;
                case "01":
                    trans.setTransCode("PBI");
                    break;
                case "00":
                    trans.setTransCode("BPA");
                    break;
                case "22":
                    trans.setTransCode("PER");
                    break;
                case "21":
                    trans.setTransCode("PCR");
                    break;
                case "20":
                    trans.setTransCode("ACR");
                    break;
                case "24":
                    trans.setTransCode("ACR");
                    break;
                case "25":
                    trans.setTransCode("CTH");
                    break;
                // Codes with no case here, such as 95, keep the raw two-digit code set from field
                // 60.
                case "95":
                default:
                    break;
            }

            if (!TextUtils.isEmpty(transCode)) {
                trans.setTransCode(transCode);
            }
            trans.setClearingDate(getMessageValue(isoMsg, 15));// 清算日期
            trans.setAdditionalResData(getMessageValue(isoMsg, 44));// 额外响应数据
            trans.setTraceNum(getMessageValue(isoMsg, 11));// pos流水号
            trans.setRefNum(getMessageValue(isoMsg, 37));// 系统参考号
            trans.setRevAuthCode(getMessageValue(isoMsg, 38));// 授权码
            // Field 44 is stored twice, as additional response data and as the institution code.
            trans.setRevInsCode(getMessageValue(isoMsg, 44));// 受理机构标识码
            trans.setBillingCurr(getMessageValue(isoMsg, 51));// 结算货币代码
            // When field 46 is present, it is read as "order|card". If splitting gives fewer than
            // two parts, no card number is set, and field 2 is not consulted as a fallback.
            String field46 = getMessageValue(isoMsg, 46);
            if (!TextUtils.isEmpty(field46)) {
                // 订单号|卡号
                String[] splits = field46.split("\\|");
                if (splits.length >= 2) {
                    trans.setRevOrderNum(splits[0]);
                    trans.setCardNo(splits[1]);
                }
            } else {
                String cardNo = getMessageValue(isoMsg, 2);
                trans.setCardNo(cardNo);// 主账号
            }
            // The trans date is the device's current time, not a message field. transToRequest
            // later reduces it to MMdd.
            trans.setTransDate(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()));

            // 12  hhmmss
            String time = getMessageValue(isoMsg, 12);
            // 13  MMDD
            String date = getMessageValue(isoMsg, 13);
            trans.setLocalTransTime(time);
            trans.setLocalTransDate(date);
            // If field 13 is empty, the result is only the current MMdd with no time part.
            // Otherwise it is field 13 followed by field 12, or the current HHmmss when field 12
            // is empty, giving MMddHHmmss.
            trans.setTransDatetime(TextUtils.isEmpty(date) ? new SimpleDateFormat("MMdd", Locale.getDefault()).format(new Date()) : date + (TextUtils.isEmpty(time) ? new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date()) : time));// 交易传输时间
            trans.setTransCurr(getMessageValue(isoMsg, 49));// 交易货币代码
            trans.setBillingAmt(getMessageValue(isoMsg, 6));// 持卡人扣帐金额
            trans.setTransRate(getMessageValue(isoMsg, 10));// 交易费率

            // An empty field 39 is recorded as "98". The process flag is "0" only when field 39 is
            // exactly "00"; every other value, including the defaulted "98", is marked "3".
            String respCode = TextUtils.isEmpty(getMessageValue(isoMsg, 39)) ? "98" : getMessageValue(isoMsg, 39);
            trans.setRespCode(respCode);// 交易返回码
            if (("00").equals(getMessageValue(isoMsg, 39))) {
                trans.setProcessFlag("0");// 处理状态 0-成功 3-失败
            } else {
                trans.setProcessFlag("3");
            }
            String cardBrand = getMessageValue(isoMsg, 63); //卡信息
            trans.setCardBrand(cardBrand);
            trans.setRevFlag("0"); // 0 初始 1 已冲正
            // For PBI, a non-empty field 54 supplies the amount from character 8 onward.
            // Otherwise, and for all other codes, the amount comes from field 4.
            if (TextUtils.equals(trans.getTransCode(), "PBI")) {
                if (!TextUtils.isEmpty(getMessageValue(isoMsg, 54))) {
                    Log.i("0000", "iso54:" + getMessageValue(isoMsg, 54));
                    trans.setTransAmt(AmountUtil.rawAmount(getMessageValue(isoMsg, 54).substring(8)));// 签到金额取自 54 域第 8 位之后
                } else {
                    trans.setTransAmt(AmountUtil.rawAmount(getMessageValue(isoMsg, 4)));// 交易金额 str[4]
                }
            } else { // 非签到
                trans.setTransAmt(AmountUtil.rawAmount(getMessageValue(isoMsg, 4)));// 交易金额 str[4]
            }
        } catch (Exception e) {

        }
        return trans;
    }

    /**
     * Returns "" when the message or the field is missing, so callers can test the result with
     * TextUtils.isEmpty rather than check for null.
     */
    public static String getMessageValue(IsoMessage isoMessage, int field) {
        String value = "";
        if (isoMessage == null || isoMessage.getValue(field) == null) {
            return value;
        }
        value = isoMessage.getValue(field).getValue();
        return value;
    }

    /**
     * subField is a zero-based index into the field's sub-field list. For example, index 2 needs a
     * list of at least 3 entries, or "" is returned. "" is also returned when the message, the
     * field or that entry is missing.
     */
    public static String getMessageSubFieldValue(IsoMessage isoMessage, int field, int subField) {
        String value = "";
        if (isoMessage == null) {
            return value;
        }
        IsoField isoField = isoMessage.getValue(field);
        if (isoField == null) {
            return value;
        }
        List<IsoField> subFields = isoField.getSubFields();
        if (subFields == null || subField >= subFields.size() || subFields.get(subField) == null) {
            return value;
        }
        return subFields.get(subField).getValue();
    }

    /**
     * Throws NullPointerException when pos is null. Only a pos of type 1 dispatches anything. For
     * any other type the method returns without calling the listener.
     */
    public static void commonProcess(Pos pos, Trade trade, TransactionInfo transactionInfo, CardInfo posCardInfo, String pin, Callback<CILResponse> listener) {
        if (pos == null) {
            throw new NullPointerException("Pos必须要先初始化");
        }
        switch (pos.getType()) {
            case 1:
                // Card type 1 uses the swipe handler, 2 the IC handler and 3 the NFC handler, each
                // with its own API from ManageApi. Any other card type falls back to the swipe
                // handler and the generic transaction API.
                switch (transactionInfo.getCardType()) {
                    case 1:// 磁条卡
                        Trade.swipeCardTrade.cardTrade(posCardInfo, transactionInfo, ManageApi.getManageApi().getTransactionApi(), listener);
                        break;
                    case 2:// ic卡
                        Trade.icCardTrade.cardTrade(posCardInfo, transactionInfo, ManageApi.getManageApi().getICCardTransactionApi(), listener);
                        break;
                    case 3:// nfc
                        Trade.nfcCardTrade.cardTrade(posCardInfo, transactionInfo, ManageApi.getManageApi().getNFCCardTransactionApi(), listener);
                        break;
                    default:
                        Trade.swipeCardTrade.cardTrade(posCardInfo, transactionInfo, ManageApi.getManageApi().getTransactionApi(), listener);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 4 runs the scan-code handler and type 5 the cardless handler, both with null card info
     * and the generic transaction API. Other types do nothing and never call the listener.
     */
    public static void withoutCardProcess(int type, Trade trade, TransactionInfo transactionInfo, Callback<CILResponse> listener) {
        switch (type) {
            case 4:// 扫码
                Trade.scanCodeTrade.cardTrade(null, transactionInfo, ManageApi.getManageApi().getTransactionApi(), listener);
                break;
            case 5:// 无卡
                Trade.withoutCardTrade.cardTrade(null, transactionInfo, ManageApi.getManageApi().getTransactionApi(), listener);
                break;
        }
    }

    /**
     * Copies the card data of the request into a new CardInfo for the card trade handlers. The EMV
     * PIN value is stored through setPinBins.
     */
    public static CardInfo getPosCardInfo(CILRequest cilRequest) {
        CardInfo posCardInfo = new CardInfo();
        posCardInfo.setCardNumber(cilRequest.getCardNumber());
        posCardInfo.setCardExpirationDate(cilRequest.getCardExpirationDate());
        posCardInfo.setPinBins(cilRequest.getPinEmv());
        posCardInfo.setTrack2(cilRequest.getSecondTrack());
        posCardInfo.setField55(cilRequest.getField55());
        posCardInfo.setSequenceSerialNum(cilRequest.getCardSequenceNumber());
        return posCardInfo;
    }

    /**
     * A null message gives an empty CILRequest rather than null. Otherwise the request is filled
     * from message fields, and the amount goes through AmountUtil.rawAmount.
     */
    public static CILRequest assembleCILRequest(IsoMessage info) {
        CILRequest cilRequest = new CILRequest();
        if (info == null) {
            return cilRequest;
        }
        cilRequest.setBillingCurr(TransactionUtils.getMessageValue(info, 51));// 结算货币代码
        cilRequest.setTransCurr(TransactionUtils.getMessageValue(info, 49));// 交易货币代码
        // The transaction time is sub-field index 2 of field 61, and the batch number below is
        // sub-field index 1 of field 60. Missing sub-fields leave "".
        cilRequest.setTransDatetime(TransactionUtils.getMessageSubFieldValue(info, 61, 2));// 交易时间
        String amount = TransactionUtils.getMessageValue(info, 4);
        cilRequest.setAmount(AmountUtil.rawAmount(amount));// 交易金额
        cilRequest.setBatchNum(TransactionUtils.getMessageSubFieldValue(info, 60, 1));// 批次号
        cilRequest.setTraceNum(TransactionUtils.getMessageValue(info, 11));// pos流水号
        cilRequest.setBillingAmt(TransactionUtils.getMessageValue(info, 6));// 持卡人扣除
        cilRequest.setReferenceNumber(TransactionUtils.getMessageValue(info, 37));// 系统参考号
        cilRequest.setCardNum(TransactionUtils.getMessageValue(info, 2));// 卡号
        // Merchant and terminal IDs come from Config constants, not from the message, so they are
        // the same for every request.
        cilRequest.setMerCode(Config.IsoMsg.MERCHANT_ID);
        cilRequest.setTermCode(Config.IsoMsg.TERMINAL_ID);
        cilRequest.setRevAuthCode(TransactionUtils.getMessageValue(info, 38));// 授权码

        return cilRequest;
    }
}
