/*
 * Converts between the SDK's transaction records, ISO 8583 messages and request objects, and
 * routes a trade to the handler for its card type. transToRequest flattens a Trans into a map of
 * named ISO field keys for outgoing messages. isoMessageToTrans goes the other way: it reads a
 * response IsoMessage into a Trans, maps codes, looks up currencies to format amounts, and splits
 * several fields into parts. commonProcess and withoutCardProcess pass a TransactionInfo and
 * callback on to one of the Trade's handlers, each paired with a transaction API from ManageApi.
 * The remaining helpers read single fields safely, mask card numbers and subtract decimal strings.
 */
package com.brarenor.pos.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.util.AmountUtil;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.log.CILLog;
import com.brarenor.pos.sdk.manage.ManageApi;
import com.brarenor.pos.sdk.model.CurrencyCode;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.trade.Trade;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransactionUtils {
    private static final String TAG = TransactionUtils.class.getSimpleName();

    /**
     * Builds the field map for the transaction kind named by sign; an unrecognised sign returns an
     * empty map. Keys are field-name strings such as F4_AMOUNT, not field numbers. The amount is
     * always run through AmountUtil with the configured currency exponent, and F38 is only added
     * when the auth code is non-empty.
     */
    public static Map<String, String> transToRequest(Trans trans, String sign) {
        Map<String, String> isoMap = new HashMap<String, String>();

        switch (sign) {
            case "PNP":
                isoMap.put("F2_CARD_NUM", trans.getCardNo());
                isoMap.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt(), Config.IsoMsg.CURR_EXPONENT));
                if (!TextUtils.isEmpty(trans.getRevAuthCode()))
                    isoMap.put("F38_AUTH_CODE", trans.getRevAuthCode());
                isoMap.put("F61_1_BATCH_NO", trans.getBatchNum());
                isoMap.put("F61_2_SERIAL_NO", trans.getTraceNum());
                // Only the MMdd part of the trade date is sent. Text that parses as yyyyMMdd is
                // cut to indices 4 to 7. Text that fails, for example four digits, goes to the
                // MMdd branch, where parsing only checks the value and it is kept unchanged.
                String date = trans.getTransDate();
                if (!TextUtils.isEmpty(date)) {
                    String format = "yyyyMMdd";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                    try {
                        sdf.parse(date);
                        date = date.substring(4, 8);
                    } catch (ParseException e) {
                        format = "MMdd";
                        sdf = new SimpleDateFormat(format, Locale.getDefault());
                        try {
                            sdf.parse(date);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    isoMap.put("F61_3_TRADE_DATE", date);
                }
                // Runs whether or not the date was empty, so F61_3 is always present for this
                // kind, holding the raw empty or null value when there was no date.
                isoMap.put("F61_3_TRADE_DATE", date);
                break;

            case "ACR":
                isoMap.put("F2_CARD_NUM", trans.getCardNo());
                isoMap.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt(), Config.IsoMsg.CURR_EXPONENT));
                if (!TextUtils.isEmpty(trans.getRevAuthCode()))
                    isoMap.put("F38_AUTH_CODE", trans.getRevAuthCode());
                isoMap.put("F61_1_BATCH_NO", trans.getBatchNum());
                isoMap.put("F61_2_SERIAL_NO", trans.getTraceNum());
                date = trans.getTransDate();
                if (!TextUtils.isEmpty(date)) {
                    String format = "yyyyMMdd";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                    try {
                        sdf.parse(date);
                        date = date.substring(4, 8);
                    } catch (ParseException e) {
                        format = "MMdd";
                        sdf = new SimpleDateFormat(format, Locale.getDefault());
                        try {
                            sdf.parse(date);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    isoMap.put("F61_3_TRADE_DATE", date);
                }
                isoMap.put("F61_3_TRADE_DATE", date);
                break;
            // Carries the reference number in F37 but, unlike PNP, ACR and PCR, sends no trade
            // date.
            case "PVR":
                isoMap.put("F2_CARD_NUM", trans.getCardNo());
                isoMap.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt(), Config.IsoMsg.CURR_EXPONENT));
                isoMap.put("F37_REF_ID", trans.getRefNum());
                if (!TextUtils.isEmpty(trans.getRevAuthCode()))
                    isoMap.put("F38_AUTH_CODE", trans.getRevAuthCode());
                isoMap.put("F61_1_BATCH_NO", trans.getBatchNum());
                isoMap.put("F61_2_SERIAL_NO", trans.getTraceNum());
                break;
            case "PCR":
                isoMap.put("F2_CARD_NUM", trans.getCardNo());
                isoMap.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt(), Config.IsoMsg.CURR_EXPONENT));
                isoMap.put("F37_REF_ID", trans.getRefNum());
                if (!TextUtils.isEmpty(trans.getRevAuthCode()))
                    isoMap.put("F38_AUTH_CODE", trans.getRevAuthCode());
                isoMap.put("F61_1_BATCH_NO", trans.getBatchNum());
                isoMap.put("F61_2_SERIAL_NO", trans.getTraceNum());
                date = trans.getTransDate();
                if (!TextUtils.isEmpty(date)) {
                    String format = "yyyyMMdd";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                    try {
                        sdf.parse(date);
                        date = date.substring(4, 8);
                    } catch (ParseException e) {
                        format = "MMdd";
                        sdf = new SimpleDateFormat(format, Locale.getDefault());
                        try {
                            sdf.parse(date);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    isoMap.put("F61_3_TRADE_DATE", date);
                }
                isoMap.put("F61_3_TRADE_DATE", date);
                break;
            // Sends the reference number and trade date but never an auth code, even when one is
            // stored.
            case "CTH":

                isoMap.put("F2_CARD_NUM", trans.getCardNo());
                isoMap.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt(), Config.IsoMsg.CURR_EXPONENT));
                isoMap.put("F37_REF_ID", trans.getRefNum());
                isoMap.put("F61_1_BATCH_NO", trans.getBatchNum());
                isoMap.put("F61_2_SERIAL_NO", trans.getTraceNum());
                date = trans.getTransDate();
                if (!TextUtils.isEmpty(date)) {
                    String format = "yyyyMMdd";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                    try {
                        sdf.parse(date);
                        date = date.substring(4, 8);
                    } catch (ParseException e) {
                        format = "MMdd";
                        sdf = new SimpleDateFormat(format, Locale.getDefault());
                        try {
                            sdf.parse(date);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    isoMap.put("F61_3_TRADE_DATE", date);
                }
                isoMap.put("F61_3_TRADE_DATE", date);
                break;
            // The three kinds below put fixed codes in F22, F23 and, for BVD and BTH, F25, and
            // pass the Trans reference number in F62 instead of F37.
            case "BVE":
                isoMap.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt(), Config.IsoMsg.CURR_EXPONENT));
                isoMap.put("F22_POS_INPUT_STYLE", "040");
                isoMap.put("F23_CARD_SERIAL", "006");
                isoMap.put("F61_1_BATCH_NO", trans.getBatchNum());
                isoMap.put("F61_2_SERIAL_NO", trans.getTraceNum());
                isoMap.put("F62_TERMINAL_STATUS", trans.getRefNum());
                break;
            case "BVD":
                isoMap.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt(), Config.IsoMsg.CURR_EXPONENT));
                isoMap.put("F22_POS_INPUT_STYLE", "040");
                isoMap.put("F23_CARD_SERIAL", "013");
                isoMap.put("F25_POS_COND_CODE", "30");
                isoMap.put("F61_1_BATCH_NO", trans.getBatchNum());
                isoMap.put("F61_2_SERIAL_NO", trans.getTraceNum());
                isoMap.put("F62_TERMINAL_STATUS", trans.getRefNum());
                break;
            case "BTH":
                isoMap.put("F4_AMOUNT", AmountUtil.formattedAmount(trans.getTransAmt(), Config.IsoMsg.CURR_EXPONENT));
                isoMap.put("F22_POS_INPUT_STYLE", "040");
                isoMap.put("F23_CARD_SERIAL", "014");
                isoMap.put("F25_POS_COND_CODE", "30");
                // BTH sends a batch and serial of all zeros rather than the values stored on the
                // Trans.
                isoMap.put("F61_1_BATCH_NO", "000000");
                isoMap.put("F61_2_SERIAL_NO", "000000");
                isoMap.put("F62_TERMINAL_STATUS", trans.getRefNum());
                break;
        }

        return isoMap;
    }

    /**
     * Returns null only for a null message. Otherwise any exception inside the try is logged and
     * the Trans is still returned, holding whatever the setters had filled in before the failure.
     */
    public static Trans isoMessageToTrans(IsoMessage isoMessage, String transCode) {
        if (isoMessage == null) {
            return null;
        }
        Trans t = new Trans();

        try {
            t.setIsoMessage(isoMessage);
            String iso60 = getMessageValue(isoMessage, 60);
            String transCodeFromIso60 = "";
            if (!TextUtils.isEmpty(iso60)) {
                // Field 60 needs at least 8 characters: the first 2 are the code and the next 6
                // the batch number. Shorter or empty values leave both unset, and the switch below
                // then matches nothing.
                if (iso60.length() >= 8) {
                    transCodeFromIso60 = iso60.substring(0, 2);
                    String batchNum = iso60.substring(2, 8);
                    t.setBatchNum(batchNum);
                    // The raw two-digit code is stored first, so a code absent from the switch,
                    // and "95", which breaks without a mapping, keeps its digits as the
                    // transaction code.
                    t.setTransCode(transCodeFromIso60);
                }
            }
            switch (transCodeFromIso60) {
                case "23":
                    t.setTransCode("PVR");
                    break;
                case "24":
                    t.setTransCode("ACR");
                    break;
                case "22":
                    t.setTransCode("PER");
                    break;
                case "20":
                    t.setTransCode("ACR");
                    break;
                case "21":
                    t.setTransCode("PCR");
                    break;
                case "11":
                    t.setTransCode("PNP");
                    break;
                case "10":
                    t.setTransCode("PPA");
                    break;
                case "00":
                    t.setTransCode("BPA");
                    break;
                case "01":
                    t.setTransCode("PBI");
                    break;
                case "25":
                    t.setTransCode("CTH");
                    break;
                case "95":
                    break;
            }
            // A non-empty transCode argument overrides whatever field 60 produced.
            if (!TextUtils.isEmpty(transCode))
                t.setTransCode(transCode);
            t.setClearingDate(getMessageValue(isoMessage, 15));
            t.setAdditionalResData(getMessageValue(isoMessage, 44));
            t.setTraceNum(getMessageValue(isoMessage, 11));
            t.setRefNum(getMessageValue(isoMessage, 37));
            t.setRevAuthCode(getMessageValue(isoMessage, 38));
            t.setRevInsCode(getMessageValue(isoMessage, 44));
            t.setBillingCurr(getMessageValue(isoMessage, 51));
            String iso46 = getMessageValue(isoMessage, 46);
            if (!TextUtils.isEmpty(iso46)) {
                // Field 46 is pipe-separated: order number, card number, discount and coupon. With
                // fewer than four parts nothing is set, and the card number then stays unset
                // because the field-2 fallback only runs when field 46 is empty.
                String s[] = iso46.split("\\|");
                if (s.length >= 4) {
                    t.setRevOrderNum(s[0]);
                    t.setCardNo(s[1]);
                    t.setMerDiscount(s[2]);
                    t.setCoupon(s[3]);
                }
            } else {
                String cardNo = getMessageValue(isoMessage, 2);
                t.setCardNo(cardNo);
            }

            // The transaction date is always the device's current time as yyyyMMddHHmmss, not a
            // time taken from the message.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date date = new Date();
            String defaultTransDate = sdf.format(date);
            t.setTransDate(defaultTransDate);

            String iso12 = getMessageValue(isoMessage, 12);
            String iso13 = getMessageValue(isoMessage, 13);
            t.setLocalTransTime(iso12);
            t.setLocalTransDate(iso13);
            //设置时间，单位 month-day
            String datetime;
            // Without field 13 the datetime is only the current MMdd with no time part. With field
            // 13 it is field 13 followed by field 12, or by the current HHmmss when field 12 is
            // empty.
            if (TextUtils.isEmpty(iso13)) {
                sdf = new SimpleDateFormat("MMdd", Locale.getDefault());
                datetime = sdf.format(date);
            } else
                datetime = iso13 + (TextUtils.isEmpty(iso12) ? new SimpleDateFormat("HHmmss", Locale.getDefault()).format(date) : iso12);
            t.setTransDatetime(datetime);

            t.setTransCurr(getMessageValue(isoMessage, 49));
            t.setBillingAmt(getMessageValue(isoMessage, 6));
            t.setTransRate(getMessageValue(isoMessage, 10));
            t.setTermCode(getMessageValue(isoMessage, 41));
            t.setMerCode(getMessageValue(isoMessage, 42));
            // An empty field 39 is stored as "98". The process flag is "0" only for an exact "00",
            // so an empty code also ends up marked "3".
            t.setRespCode(TextUtils.isEmpty(getMessageValue(isoMessage, 39)) ? "98" : getMessageValue(isoMessage, 39));
            //设置流水交易处理的状态
            if ("00".equals(getMessageValue(isoMessage, 39)))
                t.setProcessFlag("0");//成功标识
            else
                t.setProcessFlag("3");//失败标识
            t.setCardBrand(getMessageValue(isoMessage, 63));
            t.setRevFlag("0");//设置未被冲正标识
            //交易金额处理
            String transAmount;
            // Looks up the currency by the raw field-49 code. A null result leaves the amount
            // unformatted.
            CurrencyCode currency = DBQueryUtil.queryByCurrCode(CILSDK.context, t.getTransCurr());
            if (TextUtils.equals(t.getTransCode(), "PBI") && !TextUtils.isEmpty(getMessageValue(isoMessage, 54))) {
                Log.i("0000", "iso54:" + getMessageValue(isoMessage, 54));
                // For PBI with field 54 present, the amount is everything from index 8 onward of
                // field 54 instead of field 4. A field 54 shorter than 8 characters throws into
                // the outer catch.
                transAmount = getMessageValue(isoMessage, 54).substring(8);
                if (currency != null)
                    transAmount = DBQueryUtil.formatByPointCount(transAmount, currency.getCURR_EXPONENT());
            } else {
                transAmount = getMessageValue(isoMessage, 4);
                if (currency != null)
                    transAmount = DBQueryUtil.formatByPointCount(transAmount, currency.getCURR_EXPONENT());
            }
            t.setTransAmt(transAmount);

            //刷卡方式
            t.setPosInputStyle(getMessageValue(isoMessage, 22));

            //商户扫码支付ID
            t.setScanCodeId(getMessageValue(isoMessage, 62));
            //优化报文返回字段的数据展示
            String premiumTransAmt = t.getTransAmt();
            String premiumBillAmt = t.getBillingAmt();
            String premiumTransRate = DBQueryUtil.formatRate(t.getTransRate());
            // Leading zeros are stripped before the lookup, and each code is replaced by the
            // currency's English abbreviation when a record is found. Otherwise the stripped
            // numeric code is stored.
            String premiumTransCode = DBQueryUtil.removePreZero(t.getTransCurr());
            String premiumBillCode = DBQueryUtil.removePreZero(t.getBillingCurr());

            CurrencyCode premiumTransCurrency = DBQueryUtil.queryByCurrCode(CILSDK.context, premiumTransCode);
            if (premiumTransCurrency != null) {
                premiumTransCode = premiumTransCurrency.getENG_ABB_DESC();
            }
            CurrencyCode premiumBillCurrency = DBQueryUtil.queryByCurrCode(CILSDK.context, premiumBillCode);
            if (premiumBillCurrency != null) {
                premiumBillCode = premiumBillCurrency.getENG_ABB_DESC();
                String curr_exponent = premiumBillCurrency.getCURR_EXPONENT();
                premiumBillAmt = DBQueryUtil.formatByPointCount(premiumBillAmt, curr_exponent);
            }
            t.setTransAmt(premiumTransAmt);
            t.setBillingAmt(premiumBillAmt);
            t.setTransRate(premiumTransRate);
            t.setTransCurr(premiumTransCode);
            t.setBillingCurr(premiumBillCode);
            //****************处理结束******************
            //重新设置商户交易的原始流水
            String originTraceNum = getMessageSubFieldValue(isoMessage, 61, 2);
            t.setOriginTraceNum(originTraceNum);


            //解析57域的标签信息
            Map<String, String> iso57 = getMessageOfField57(isoMessage);

            // Defaults are overwritten by map lookups when field 57 exists, so a missing tag
            // yields null rather than an empty string.
            String a1 = "";
            String a2 = "";
            String a3 = "";
            String a4 = "";
            String a5 = "";
            String a6 = "";
            String a7 = "";
            String a8 = "";
            String a9 = "";
            if (iso57 != null) {
                a1 = iso57.get("A1");
                a2 = iso57.get("A2");
                a3 = iso57.get("A3");
                a4 = iso57.get("A4");
                a5 = iso57.get("A5");
                a6 = iso57.get("A6");
                a7 = iso57.get("A7");
                a8 = iso57.get("A8");
                a9 = iso57.get("A9");   // 账单信息

                t.setCompInfoA1(a1);
                t.setCompInfoA2(a2);
                t.setCompInfoA3(a3);
                t.setCompInfoA4(a4);
                t.setCompInfoA6(a6);
                t.setCompInfoA7(a7);
                t.setCompInfoA8(a8);
                t.setCompInfoA9(a9);
            }

            // A9 is read as fixed slices: amount 0 to 12, discount 12 to 24, discount text 24 to
            // 44 and payment text 44 to 64. A value shorter than 64 characters throws into the
            // outer catch.
            if (t.getCompInfoA9() != null) {
                //账单信息
                String compAmount = t.getCompInfoA9().substring(0, 12);
                String compDisCountAmount = t.getCompInfoA9().substring(12, 24);
                String compDisCountDescribe = t.getCompInfoA9().substring(24, 44);
                String compPaymentDescribe = t.getCompInfoA9().substring(44, 64);
                assert currency != null;
                // The cost is taken from the raw slices before formatting, for example
                // 000000001000 minus 000000000200 gives "800". All three amounts then use the
                // field-49 currency's exponent, and a null currency throws into the outer catch.
                String compCost = subtract(compAmount, compDisCountAmount);
                compAmount = DBQueryUtil.formatByPointCount(compAmount, currency.getCURR_EXPONENT());
                compDisCountAmount = DBQueryUtil.formatByPointCount(compDisCountAmount, currency.getCURR_EXPONENT());
                compCost = DBQueryUtil.formatByPointCount(compCost, currency.getCURR_EXPONENT());
                t.setCompAmount(compAmount);
                t.setCompDisCountAmount(compDisCountAmount);
                t.setCompCost(compCost);
                t.setCompDisCountDescribe(compDisCountDescribe);
                t.setCompPaymentDescribe(compPaymentDescribe);
            }


            //设置复杂结构字段ExpirationDate
            String expirationDate = getMessageValue(isoMessage, 14);
            t.setCompExpirationDate(expirationDate);

            String iso55 = getMessageValue(isoMessage, 55);
            t.setField55(iso55);
        } catch (Exception e) {
            CILLog.e(TAG, e);
        }

        return t;
    }

    /**
     * Returns an empty string when the message is null or has no field at that number. Otherwise
     * it returns the field's own value.
     */
    public static String getMessageValue(IsoMessage message, int fieldNo) {
        String value = "";
        if (message != null && message.getValue(fieldNo) != null)
            value = message.getValue(fieldNo).getValue();

        return value;
    }

    /**
     * subFieldNo is a zero-based list index, not a sub-field number. Any missing message, field,
     * sub-field list or entry yields an empty string.
     */
    public static String getMessageSubFieldValue(IsoMessage message, int fieldNo, int subFieldNo) {
        String value = "";
        if (message != null) {
            IsoField field = message.getValue(fieldNo);
            if (field != null) {
                List<IsoField> subFields = field.getSubFields();
                if (subFields != null && subFieldNo < subFields.size() && subFields.get(subFieldNo) != null) {
                    value = subFields.get(subFieldNo).getValue();
                }
            }
        }

        return value;
    }

    /**
     * Returns null when field 57 is absent; callers must check before reading tags.
     */
    private static Map<String, String> getMessageOfField57(IsoMessage message) {
        Map<String, String> iso57 = null;
        if (message != null) {
            IsoField isoField = message.getValue(57);
            if (isoField != null) {
                iso57 = isoField.getFixedTags();
            }
        }

        return iso57;
    }

    /**
     * 通用处理流程---将交易分为不同的分类处理，处理的卡片种类
     */
    public static void commonProcess(Trade trade, TransactionInfo transactionInfo, CardInfo posCardInfo, String language, Callback<CILResponse> callback) {
        // Card type 1 goes to the swipe handler, 2 to the IC handler and 3 to NFC, each with its
        // matching API. Every other value falls back to the swipe handler with the general
        // transaction API.
        switch (transactionInfo.getCardType()) {
            case 1:
                //1.磁条卡交易
                trade.swipeCardTrade.cardTrade(posCardInfo, transactionInfo, ManageApi.getManageApi().getTransactionApi(), callback);
                break;
            case 2:
                //2.IC卡交易
                trade.icCardTrade.cardTrade(posCardInfo, transactionInfo, ManageApi.getManageApi().getICCardTransactionApi(), callback);
                break;
            case 3:
                //3.NFC卡交易
                trade.nfcCardTrade.cardTrade(posCardInfo, transactionInfo, ManageApi.getManageApi().getNFCCardTransactionApi(), callback);
                break;
            default:
                trade.swipeCardTrade.cardTrade(posCardInfo, transactionInfo, ManageApi.getManageApi().getTransactionApi(), callback);
                break;
        }
    }


    /**
     * Type 4 goes to the scan-code handler and 5 to the no-card handler, both with a null card and
     * the general transaction API. Any other type returns without calling the callback.
     */
    public static void withoutCardProcess(int type, Trade trade, TransactionInfo transactionInfo, Callback<CILResponse> callback) {
        if (type == 4) {
            //扫码交易
            trade.scanCodeTrade.cardTrade(null, transactionInfo, ManageApi.getManageApi().getTransactionApi(), callback);
        } else if (type == 5) {
            //无卡交易
            trade.withoutCardTrade.cardTrade(null, transactionInfo, ManageApi.getManageApi().getTransactionApi(), callback);
        }
    }


    public static CardInfo getPosCardInfo(CILRequest cilRequest) {
        CardInfo posCardInfo = new CardInfo();
        posCardInfo.setCardNumber(cilRequest.getCardNum());
        posCardInfo.setCardExpirationDate(cilRequest.getCardExpirationDate());
        // The request's PIN data is stored in the card's pinBins property.
        posCardInfo.setPinBins(cilRequest.getPinEmv());
        posCardInfo.setTrack2(cilRequest.getSecondTrack());
        posCardInfo.setField55(cilRequest.getField55());
        posCardInfo.setSequenceSerialNum(cilRequest.getCardSequenceNumber());

        return posCardInfo;
    }

    /**
     * A null message gives a request with no fields set. Merchant and terminal codes always come
     * from Config, never from the message.
     */
    public static CILRequest assembleCILRequest(IsoMessage info) {
        CILRequest cilRequest = new CILRequest();

        if (info != null) {
            cilRequest.setBillingCurr(getMessageValue(info, 51));
            cilRequest.setTransCurr(getMessageValue(info, 49));
            // The datetime is taken from list index 2 of field 61's sub-fields and the batch from
            // index 1 of field 60. An absent one gives an empty string.
            cilRequest.setTransDatetime(getMessageSubFieldValue(info, 61, 2));
            String rawAmount = getMessageValue(info, 4);

            cilRequest.setAmount(AmountUtil.rawAmount(rawAmount));
            cilRequest.setBatchNum(getMessageSubFieldValue(info, 60, 1));
            cilRequest.setTraceNum(getMessageValue(info, 11));
            cilRequest.setBillingAmt(getMessageValue(info, 6));
            cilRequest.setReferenceNumber(getMessageValue(info, 37));
            cilRequest.setCardNum(getMessageValue(info, 2));
            cilRequest.setMerCode(Config.IsoMsg.MERCHANT_ID);
            cilRequest.setTermCode(Config.IsoMsg.TERMINAL_ID);
            cilRequest.setRevAuthCode(getMessageValue(info, 38));
        }

        return cilRequest;

    }

    /**
     * Masks the middle of a card number, keeping the first 6 and last 4 characters, for example
     * 1234567890123456 becomes 123456****3456. Null, empty or values shorter than 10 characters
     * are returned unchanged. The length check is made before trimming.
     */
    public static String cardNoHandler(String oldCardNo) {

        if (TextUtils.isEmpty(oldCardNo) || oldCardNo.length() < 10) {
            return oldCardNo;
        }
        oldCardNo = oldCardNo.trim();
        return String.format(Locale.getDefault(), "%s****%s", oldCardNo.substring(0, 6),
                oldCardNo.substring(oldCardNo.length() - 4, oldCardNo.length()));
    }

    /**
     * Any operand that BigDecimal cannot parse, null included, counts as 0.00, so "10.50" minus
     * "abc" returns "10.50". The result's scale follows BigDecimal subtraction, the larger scale
     * of the two.
     */
    public static String subtract(String number, String subSeber) {
        BigDecimal big1, big2;
        try {
            big1 = new BigDecimal(number);
        } catch (Exception e) {
            big1 = new BigDecimal("0.00");
        }

        try {
            big2 = new BigDecimal(subSeber);
        } catch (Exception e) {
            big2 = new BigDecimal("0.00");
        }

        return big1.subtract(big2).toString();
    }


}
