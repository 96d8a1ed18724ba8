/*
 * Builds ISO 8583-style request messages for nine card operations and hands each to the inherited
 * requestServer. Every public method creates an IsoMessage with the configured TPDU and header and
 * its own MTI. It then fills fields from argsMap keys, fixed codes and the configured terminal and
 * merchant IDs, and draws a fresh serial number for F11. Shared private helpers add the PIN,
 * card-serial and track-2, currency, chip data, F60 and F61 fields. setMac always comes last
 * because it computes F64 over the message as built; most methods then take a RecordMessage before
 * sending, while refund, mDCCTransferEDC and checkBalance return the request itself.
 */
package com.brarenor.pos.sdk.manage;

import android.text.TextUtils;

import com.brarenor.j8583.MacCalculator;
import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.SerialNumGenerator;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.EncodingType;
import com.brarenor.j8583.type.FormatType;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.sdk.constant.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each override builds one request for a card transaction using the inherited serialNumGenerator,
 * macCalculator, getRecordMessage and requestServer. The class declares no fields of its own, so
 * any state kept between calls lives only in those inherited collaborators.
 */
public class CILTransactionNCCardApi extends CILTransactionApi {

    public CILTransactionNCCardApi(SerialNumGenerator serialNumGenerator,
                                   MacCalculator macCalculator,
                                   MessageCalculator messageCalculator) {
        // The three collaborators are handed to the parent; this class later reads
        // serialNumGenerator and macCalculator through inherited fields.
        super(serialNumGenerator, macCalculator, messageCalculator);
    }

    /**
     * Sale request: MTI 0200 with processing code 000000 and F60 type "22". argsMap must hold
     * F2_CARD_NUM, F4_AMOUNT, F55_IC_CARD and an F14_EXPIRATION_DATE of at least four characters;
     * the PIN, F23 and track-2 entries are optional.
     */
    @Override
    public RecordMessage sale(Map<String, String> argsMap, TransactionApiListener l) {

        // 消息类型
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        // 设置卡号
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F2_CARD_NUM")));

        /** 3域
         *   交易处理码
         */
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));

        /** 金额
         *
         *  本次交易金额
         */
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F4_AMOUNT")));

        /** POS流水号
         *
         *    本次交易POS流水号
         */
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        /** 卡有效期
         *
         *   卡有效期
         *   */
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // PIN 设置
        setPIn(argsMap, request);

        /**
         *   服务点条件码
         */
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
         /**
         *     F23  卡片序列号    F35 二磁道
         */
        set23and35Fields(argsMap, request);

        /**
         *
         *   收单机构终端代码
         */
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        /**
         *   收单机构商户号
         */
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        /**
         *   交易货币代码
         */
        set49Fields(request);

        /**
         *    IC卡数据域
         */
        set55Field(argsMap, request);

        // F57 is filled by the inherited setField57ForUPLD, which reads the same argsMap.
        setField57ForUPLD(argsMap, request);

        // 60域
        set60Field("22", request);

        // The MAC goes after all other fields because getMAB reads the message as built so far; a
        // field set after this line would not be covered by the computed MAC.
        setMac(request);

        // The record is taken from the completed request, including F64, before the request is
        // passed to requestServer.
        RecordMessage recordMessage = getRecordMessage(request);

        // The caller gets only the record back from this method; the listener l is passed through
        // to requestServer.
        requestServer(l, request);

        return recordMessage;
    }

    /**
     * Pre-authorization: MTI 0100, processing code 030000, F25 06 and F60 type "10"; the other
     * fields, including F55 chip data, follow the sale layout.
     */
    @Override
    public RecordMessage preAuth(Map<String, String> argsMap, TransactionApiListener l) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F2_CARD_NUM")));

        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "030000"));

        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F4_AMOUNT")));

        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        // F14 keeps only the first four characters of the supplied value, so "ABCDEF" is sent as
        // "ABCD"; a missing or shorter value makes substring throw.
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(argsMap, request);

        // F25 is 06 on all four pre-authorization paths and 00 on the other five methods.
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));

        set23and35Fields(argsMap, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Fields(request);

        set55Field(argsMap, request);

        setField57ForUPLD(argsMap, request);

        set60Field("10", request);

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(l, request);
        return recordMessage;
    }

    /**
     * Pre-authorization completion: MTI 0200 with processing code 000000, F25 06 and F60 type
     * "20". It sends no F55 but adds the authorization code in F38 and the original batch, serial
     * and date in F61.
     */
    @Override
    public RecordMessage preAuthComplete(Map<String, String> argsMap, TransactionApiListener l) {

        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F2_CARD_NUM")));

        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));

        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F4_AMOUNT")));

        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(argsMap, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));

        set23and35Fields(argsMap, request);

        // F38 is set here without the emptiness check that set38Field applies, so F38_AUTH_CODE is
        // written whatever its value.
        request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, argsMap.get("F38_AUTH_CODE")));

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Fields(request);

        setField57ForUPLD(argsMap, request);

        set60Field("20", request);

        // F61 carries the batch number, serial number and date of the original transaction, read
        // from the F61_* keys.
        setField61_3(argsMap, request);

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(l, request);

        return recordMessage;
    }

    /**
     * Sale void: processing code 200000, F25 00 and F60 type "23". It points at the original
     * through F37 (key F37_REF_ID), an optional F38, and an F61 that holds batch and serial only.
     */
    @Override
    public RecordMessage saleCancel(Map<String, String> argsMap, TransactionApiListener l) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F2_CARD_NUM")));

        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));

        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F4_AMOUNT")));

        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(argsMap, request);

        set23and35Fields(argsMap, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));

        // This path reads the reference number from F37_REF_ID, while preAuthCompleteCancel and
        // mDCCTransferEDC read F37_RET_REF_NUM, so callers must fill the key that matches the
        // method.
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, argsMap.get("F37_REF_ID")));

        set38Field(argsMap, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Field(request);

        setField57ForUPLD(argsMap, request);

        set60Field("23", request);

        // set61_2Field writes batch and serial only, 12 digits, with no date subfield.
        set61_2Field(argsMap, request);

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(l, request);

        return recordMessage;
    }

    /**
     * Refund: MTI 0220, processing code 200000, F60 type "25", plus the three-part F61 and a fixed
     * F63. Unlike most methods it builds no RecordMessage and returns the request itself.
     */
    @Override
    public IsoMessage refund(Map<String, String> argsMap, TransactionApiListener l) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F2_CARD_NUM")));

        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));

        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F4_AMOUNT")));

        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(argsMap, request);

        set23and35Fields(argsMap, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));

        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, argsMap.get("F37_REF_ID")));

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Field(request);

        setField57ForUPLD(argsMap, request);

        set60Field("25", request);

        setField61_3(argsMap, request);

        // F63 is added only on this path.
        set63Fields(request);

        setMac(request);

        // requestServer runs after setMac, and the built request itself becomes the return value.
        requestServer(l, request);

        return request;
    }

    /**
     * Pre-authorization completion void: MTI 0200, processing code 200000, F25 06 and F60 type
     * "21". It sends F37 from F37_RET_REF_NUM, an optional F38 and the three-part F61.
     */
    @Override
    public RecordMessage preAuthCompleteCancel(Map<String, String> argsMap, TransactionApiListener l) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F2_CARD_NUM")));

        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));

        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F4_AMOUNT")));

        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(argsMap, request);

        set23and35Fields(argsMap, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));

        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, argsMap.get("F37_RET_REF_NUM")));

        set38Field(argsMap, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Field(request);

        setField57ForUPLD(argsMap, request);

        set60Field("21", request);

        setField61_3(argsMap, request);

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(l, request);

        return recordMessage;
    }

    /**
     * Pre-authorization void: MTI 0100 with processing code 200000, F25 06 and F60 type "11". It
     * carries no F37; only the optional F38 and F61 identify the original.
     */
    @Override
    public RecordMessage preAuthCancel(Map<String, String> argsMap, TransactionApiListener l) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F2_CARD_NUM")));

        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));

        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F4_AMOUNT")));

        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(argsMap, request);

        set23and35Fields(argsMap, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));

        set38Field(argsMap, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Field(request);

        setField57ForUPLD(argsMap, request);

        set60Field("11", request);

        setField61_3(argsMap, request);

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(l, request);

        return recordMessage;
    }

    /**
     * MTI 0220 with processing code 960000 and F60 type "00". It sends no F14 or F55 and adds F6
     * from F6_CUT_AMOUNT. Both F49 and F51 come from argsMap instead of the fixed value, so the
     * caller supplies three-character codes. The request itself is returned.
     */
    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> argsMap, TransactionApiListener l) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F2_CARD_NUM")));

        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "960000"));

        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F4_AMOUNT")));

        // F6 is set only by this method, as a 12-digit BCD amount.
        request.setValue(6, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F6_CUT_AMOUNT")));

        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        setPIn(argsMap, request);

        set23and35Fields(argsMap, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));

        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, argsMap.get("F37_RET_REF_NUM")));

        set38Field(argsMap, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        // F49 here is taken from argsMap rather than from set49Field.
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, argsMap.get("F49_TRANSACTION_CURRENCY_CODE")));

        request.setValue(51, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, argsMap.get("F51_CARDHOLDER_CURRENCY_CODE")));

        setField57ForUPLD(argsMap, request);

        set60Field("00", request);

        setField61_3(argsMap, request);

        setMac(request);

        requestServer(l, request);

        return request;
    }

    /**
     * Balance inquiry: MTI 0200, processing code 310000 and F60 type "01". No amount field F4 is
     * set, chip data F55 is required as in sale, and the request itself is returned.
     */
    @Override
    public IsoMessage checkBalance(Map<String, String> argsMap, TransactionApiListener l) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F2_CARD_NUM")));

        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "310000"));

        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(argsMap, request);

        set23and35Fields(argsMap, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));


        set49Field(request);

        set55Field(argsMap, request);

        setField57ForUPLD(argsMap, request);

        set60Field("01", request);

        setMac(request);

        requestServer(l, request);

        return request;
    }

    /**
     * Writes the same fixed F49 value as set49Field; sale, preAuth and preAuthComplete use this
     * one, and the other paths that set a fixed F49 use set49Field.
     */
    private void set49Fields(IsoMessage request) {
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
    }

    /**
     * PIN 设置
     * 有 PIN 时设置 22、26、52、53 域，否则只设置 22 域
     */
    private void setPIn(Map<String, String> argsMap, IsoMessage request) {
        // An absent key and an empty string both take the no-PIN branch. Every public method calls
        // this helper, so each request has F22 set: 071 with a PIN and 072 without.
        if (null != argsMap.get("F52_PIN") && !argsMap.get("F52_PIN").isEmpty()) {
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "071"));
            request.setValue(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            // The PIN block from argsMap goes into F52 as an 8-byte binary field; F26 and F53 are
            // added only alongside it.
            request.setValue(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, argsMap.get("F52_PIN")));
            // 密码格式
            request.setValue(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "072"));
        }
    }

    private void set55Field(Map<String, String> argsMap, IsoMessage request) {
        String tag55data = argsMap.get("F55_IC_CARD");
        // The length passed is half the string length, counting two characters per byte, so a
        // 40-character value gives 20. The key must be present, since length() is called on the
        // value directly.
        IsoField field55 = new IsoField(FormatType.FORMAT_TYPE_LLLVAR, tag55data, tag55data.length() / 2);
        request.setValue(55, field55);
    }

    /**
     * tradeType is the two-digit code each caller passes, for example "22" for sale and "01" for
     * balance inquiry.
     */
    private void set60Field(String tradeType, IsoMessage request) {
        List<IsoField> args = new ArrayList<>();
        // F60 packs five BCD parts in order: type (2), batch (6), "000" (3), "6" (1) and "0" (1),
        // 13 digits in all, wrapped as LLLVAR.
        args.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, tradeType));
        // getBatchNum is read on every call, so the batch in F60 follows the generator's current
        // value.
        args.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        args.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "000"));
        args.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "6"));
        args.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, args));
    }

    /**
     * Sets F35 only when F35_TRACK2 is neither null nor empty; this is the same check and field as
     * the second half of set23and35Fields.
     */
    private void setField35(Map<String, String> argsMap, IsoMessage request) {
        if (null != argsMap.get("F35_TRACK2") && !"".equals(argsMap.get("F35_TRACK2"))) {
            request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                    FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F35_TRACK2")));
        }
    }

    /**
     *F61=原始交易信息
     *61.1=BATCH NO                            6
     *61.2=POS 流水号                          6
     *61.3=交易日期
     */
    private void setField61_3(Map<String, String> argsMap, IsoMessage request) {
        // Subfields go in order batch (6), serial (6) and date (4), 16 BCD digits in all, read
        // from the F61_1_BATCH_NO, F61_2_SERIAL_NO and F61_3_TRADE_DATE keys.
        List<IsoField> tlvObjects = new ArrayList<IsoField>();
        tlvObjects.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F61_1_BATCH_NO")));
        tlvObjects.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F61_2_SERIAL_NO")));
        tlvObjects.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, tlvObjects));
    }

    /**
     * Computes F64 from the message as built so far, so each caller invokes it after all of its
     * other setValue calls.
     */
    private void setMac(IsoMessage request) {
        byte[] mab = request.getMAB();
        // macCalculator returns raw bytes; they are hex-encoded because the field value is given
        // as a string.
        byte[] macBytes = macCalculator.calcMac(mab);
        String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
        // F64 is declared as an 8-byte binary field and takes the hex string of the MAC bytes as
        // its value.
        request.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
    }

    /**
     *  F23 卡片序列号、F35 二磁道数据，非空时才设置
     */
    private void set23and35Fields(Map<String, String> argsMap, IsoMessage request) {
        // TextUtils.isEmpty treats null and "" alike, so absent keys simply leave F23 or F35 out
        // of the request.
        if (!TextUtils.isEmpty(argsMap.get("F23_CARD_SERIAL"))) {
            // F23 is three BCD digits.
            request.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F23_CARD_SERIAL")));
        }
        if (!TextUtils.isEmpty(argsMap.get("F35_TRACK2"))) {
            request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, argsMap.get("F35_TRACK2")));
        }
    }

    /**
     *  F38 授权代码，非空时才设置
     */
    private void set38Field(Map<String, String> argsMap, IsoMessage request) {
        // Both null and "" leave F38 out, so the voids and mDCCTransferEDC can run without an
        // authorization code.
        if (null != argsMap.get("F38_AUTH_CODE") && !"".equals(argsMap.get("F38_AUTH_CODE"))) {
            request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, argsMap.get("F38_AUTH_CODE")));
        }
    }

    /**
     *   交易货币代码，固定为 156 (RMB)
     */
    private void set49Field(IsoMessage request) {
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
    }

    /**
     * F61=原始交易信息
     61.1=BATCH NO                            6
     61.2=POS 流水号                          6
     */
    private void set61_2Field(Map<String, String> argsMap, IsoMessage request) {
        // Two subfields, batch then serial, with 6 BCD digits each, give 12 digits inside the
        // LLLVAR wrapper.
        List<IsoField> args = new ArrayList<>();
        args.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F61_1_BATCH_NO")));
        args.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, argsMap.get("F61_2_SERIAL_NO")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, args));
    }

    /**
     * 63域，固定为 000
     */
    private void set63Fields(IsoMessage request) {
        // A single three-character ASCII subfield inside an LLLVAR wrapper; only refund calls
        // this.
        List<IsoField> args = new ArrayList<>();
        args.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "000"));
        request.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, args));
    }
}
