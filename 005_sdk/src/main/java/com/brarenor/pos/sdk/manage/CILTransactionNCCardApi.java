/*
 * Builds ISO 8583-style request messages for card transactions and sends them through the
 * inherited requestServer. Each public method fills an IsoMessage from the caller's map by fixed
 * keys and adds constant values. It then calls private helpers for grouped fields: PIN data
 * (22/26/52/53), card serial and track (23/35), currency (49), IC data (55), and the composite
 * fields 60, 61 and 63. Every method calls setMac only after all other fields are set, so the MAC
 * covers the whole message. Most methods then build a RecordMessage, pass the request and listener
 * to requestServer, and return the record; refund, mDCCTransferEDC and checkBalance return the
 * request instead.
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

public class CILTransactionNCCardApi extends CILTransactionApi {

    /**
     * Passes the three collaborators to the superclass. The serialNumGenerator and macCalculator
     * fields used below come from there, so these arguments decide field 11, the batch number
     * inside field 60, and the field 64 MAC of every message.
     */
    public CILTransactionNCCardApi(SerialNumGenerator serialNumGenerator, MacCalculator macCalculator, MessageCalculator messageCalculator) {
        super(serialNumGenerator, macCalculator, messageCalculator);
    }

    @Override
    public RecordMessage sale(Map<String, String> data, TransactionApiListener receiveListener) {
        // Every method uses the same TPDU and header from Config and differs only in the type code
        // given here and in the field values that follow.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        // 1. 基本域(2-14)
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F2_CARD_NUM")));
        // In sale, the processing code here, field 25 and the field 60 trade type "22" are the
        // only fixed values that separate it from preAuthComplete, which also uses type "0200".
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, data.get("F4_AMOUNT")));
        // Each call to a public method takes exactly one serial number from the generator for
        // field 11, whether or not the server later answers.
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        // The map must hold F14_EXPIRATION_DATE with at least four characters: a missing key
        // throws NullPointerException and a shorter value throws StringIndexOutOfBoundsException.
        // A longer value is cut to its first four characters.
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, data.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // 2. POS基本域(22-53)
        setPIn(data, request);                                          // 22, 52, 53
        // Field 25 is "00" for sale, saleCancel, refund, mDCCTransferEDC and checkBalance, and
        // "06" for the four pre-authorization methods.
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00")); // 25
        set23and35Fields(data, request);                                // 23, 35

        // 4. 商户信息域(41-51)
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        // Terminal and merchant IDs come from Config rather than from the data map, so every
        // message from one build carries the same pair.
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // Writes the fixed three-character value "156" as field 49; mDCCTransferEDC instead takes
        // field 49 from the map.
        set49Fields(request);                                           // 49

        // 5. 用户输入内容域（55）
        set55Field(data, request);                                      // 55

        // 8. 保留域(57-63)
        request.setValue(57, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, "218BE9FB1          "));
        // The two-digit trade type leads field 60. Across this class: sale 22, preAuth 10,
        // preAuthComplete 20, saleCancel 23, refund 25, preAuthCompleteCancel 21, preAuthCancel
        // 11, mDCCTransferEDC 00, checkBalance 01.
        set60Field("22", request);                                      // 60

        // Must stay after every other setValue call, because setMac reads the MAB of the message
        // as assembled so far; a field added after this line would not be covered by field 64.
        setMac(request);                                                // 64

        // The record is built from the request only after field 64 has been set, and before the
        // request is handed to requestServer.
        RecordMessage recordMsg = getRecordMessage(request);
        requestServer(receiveListener, request);
        return recordMsg;
    }

    @Override
    public RecordMessage preAuth(Map<String, String> data, TransactionApiListener receiveListener) {
        // preAuth uses type "0100", processing code "030000", field 25 "06" and trade type "10";
        // otherwise its field set matches sale, including the required F55_IC_CARD entry.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");

        // 1. 基本域(2-14)
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "030000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, data.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, data.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // 2. POS基本域(22-53)
        setPIn(data, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        set23and35Fields(data, request);

        // 4. 商户信息域(41-51)
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Fields(request);

        // 5. 用户输入内容域（55）
        set55Field(data, request);

        // 8. 保留域(57-63)
        request.setValue(57, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, "218BE9FB1          "));
        // Trade type "10" marks this message as a pre-authorization in field 60.
        set60Field("10", request);

        setMac(request);

        // 9. 生成交易信息
        RecordMessage record = getRecordMessage(request);

        requestServer(receiveListener, request);

        return record;
    }

    /**
     * preAuthComplete adds no field 55, so F55_IC_CARD is not needed. It writes field 38 straight
     * from F38_AUTH_CODE without the emptiness check in set38Field, and it adds field 61 with
     * batch, serial and date from the map.
     */
    @Override
    public RecordMessage preAuthComplete(Map<String, String> data, TransactionApiListener receiveListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        // 1. 基本域(2-14)
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, data.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, data.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // 2. POS基本域(22-53)
        setPIn(data, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        // Fields 23 and 35 are added only when their map entries are non-empty; see
        // set23and35Fields.
        set23and35Fields(data, request);

        // 3. 商户信息域(38-39, 41-51)
        request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, data.get("F38_AUTH_CODE")));      // 38
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Fields(request);

        // 4. 用户输入内容域（54-59）
        request.setValue(57, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, "218BE9FB1          "));

        // 5. TC/SM域（60-63）
        set60Field("20", request);

        // 6. 保留域(60-63)
        setField61_3(data, request);

        // 7. 设置校验码（64）
        setMac(request);

        // 8. 生成交易信息
        RecordMessage record = getRecordMessage(request);

        requestServer(receiveListener, request);
        return record;
    }

    @Override
    public RecordMessage saleCancel(Map<String, String> data, TransactionApiListener receiveListener) {
        // saleCancel reads the original reference from F37_REF_ID and sets field 38 only when an
        // auth code is given. Its field 61 carries batch and serial but no date, through
        // set61_2Field.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        // 1. 基本域(2-14)
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, data.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, data.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // 2. POS基本域(22-53)
        setPIn(data, request);
        set23and35Fields(data, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        // The key here is F37_REF_ID, while preAuthCompleteCancel and mDCCTransferEDC read
        // F37_RET_REF_NUM, so callers must use the key that matches the method.
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, data.get("F37_REF_ID")));
        set38Field(data, request);                                      // 38

        // 4. 商户信息域(41-51)
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);

        // 6. 保留域(57-63)
        request.setValue(57, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, "218BE9FB1          "));
        set60Field("23", request);
        // Adds field 61 with two subfields (6 + 6 = 12 digits) instead of the three that
        // setField61_3 writes.
        set61_2Field(data, request);

        setMac(request);

        RecordMessage recordMsg = getRecordMessage(request);
        requestServer(receiveListener, request);
        return recordMsg;
    }

    @Override
    public IsoMessage refund(Map<String, String> data, TransactionApiListener receiveListener) {
        // refund uses type "0220" and returns the built IsoMessage itself rather than a
        // RecordMessage, so the caller gets no record from this method.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");

        // 1. 基本域(2-14)
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, data.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, data.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // 2. POS基本域(22-53)
        setPIn(data, request);
        set23and35Fields(data, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, data.get("F37_REF_ID")));

        // 4. 商户信息域(41-51)
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);

        // 8. 保留域(57-63)
        request.setValue(57, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, "218BE9FB1          "));
        set60Field("25", request);
        setField61_3(data, request);
        // Field 63 is added before setMac so that it is covered by the MAC like the rest.
        set63Fields(request);

        setMac(request);

        requestServer(receiveListener, request);

        return request;
    }

    @Override
    public RecordMessage preAuthCompleteCancel(Map<String, String> data, TransactionApiListener receiveListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        // 1. 基本域(2-14)
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, data.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, data.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // 2. POS基本域(22-53)
        setPIn(data, request);
        set23and35Fields(data, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        // Reads F37_RET_REF_NUM, unlike saleCancel, which reads F37_REF_ID for the same field.
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, data.get("F37_RET_REF_NUM")));
        set38Field(data, request);                                      // 38

        // 4. 商户信息域(41-51)
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);

        // 8. 保留域(57-63)
        request.setValue(57, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, "218BE9FB1          "));
        set60Field("21", request);
        setField61_3(data, request);

        setMac(request);

        // 9. 生成交易信息
        RecordMessage record = getRecordMessage(request);

        requestServer(receiveListener, request);
        return record;
    }

    @Override
    public RecordMessage preAuthCancel(Map<String, String> data, TransactionApiListener receiveListener) {
        // preAuthCancel keeps the "0100" type of preAuth but uses processing code "200000" and
        // trade type "11". It adds no field 37, and adds field 38 only when an auth code is given.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");

        // 1. 基本域(2-14)
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, data.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, data.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // 2. POS基本域(22-53)
        setPIn(data, request);
        set23and35Fields(data, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        set38Field(data, request);                                      // 38

        // 4. 商户信息域(41-51)
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);

        // 8. 保留域(57-63)
        request.setValue(57, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, "218BE9FB1          "));
        set60Field("11", request);
        setField61_3(data, request);

        setMac(request);

        // 9. 生成交易信息
        RecordMessage record = getRecordMessage(request);

        requestServer(receiveListener, request);
        return record;
    }

    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> data, TransactionApiListener receiveListener) {
        // mDCCTransferEDC uses type "0220" and processing code "960000", and adds field 6 from
        // F6_CUT_AMOUNT. It sets no field 14, so F14_EXPIRATION_DATE is not read here.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");

        // 1. 基本域(2-14)
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "960000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, data.get("F4_AMOUNT")));
        request.setValue(6, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, data.get("F6_CUT_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        // 2. POS基本域(22-53)
        setPIn(data, request);
        set23and35Fields(data, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, data.get("F37_RET_REF_NUM")));
        set38Field(data, request);

        // 4. 商户信息域(41-51)
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // Unlike the other methods, fields 49 and 51 both come from the map; each is declared as
        // three ASCII characters.
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, data.get("F49_TRANSACTION_CURRENCY_CODE")));
        request.setValue(51, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, data.get("F51_CARDHOLDER_CURRENCY_CODE")));

        // 8. 保留域(57-63)
        request.setValue(57, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, "218BE9FB1          "));
        // Trade type "00" is the only value in this class whose first digit is 0 besides
        // checkBalance's "01".
        set60Field("00", request);
        setField61_3(data, request);

        setMac(request);

        requestServer(receiveListener, request);
        return request;
    }

    @Override
    public IsoMessage checkBalance(Map<String, String> data, TransactionApiListener receiveListener) {
        // checkBalance sets no field 4, so F4_AMOUNT is not read. It does call set55Field, so
        // F55_IC_CARD must be present, and the method returns the request instead of a record.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        // 1. 基本域(2-14)
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "310000"));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, data.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // 2. POS基本域(22-53)
        setPIn(data, request);
        set23and35Fields(data, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));

        // 4. 商户信息域(41-51)
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);

        // 5. 用户输入内容域（55）
        set55Field(data, request);

        // 8. 保留域(57-63)
        request.setValue(57, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, "218BE9FB1          "));
        set60Field("01", request);

        setMac(request);

        requestServer(receiveListener, request);
        return request;
    }

    /**
     * Writes the same fixed field 49 as set49Field; sale, preAuth and preAuthComplete call this
     * one, and the other methods call set49Field.
     */
    private void set49Fields(IsoMessage request) {
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
    }

    /**
     * Chooses between two sets of entry fields, depending on whether F52_PIN is a non-empty
     * string. Null and "" both take the else branch, which sets only field 22.
     */
    private void setPIn(Map<String, String> data, IsoMessage request) {
        // 判断是否需要输入密码
        if (data.get("F52_PIN") != null && !data.get("F52_PIN").isEmpty()) {
            // With a PIN present, four fields are written together: 22 "071", 26 "06", the PIN
            // block as 8-length binary field 52, and the fixed 16-digit field 53.
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "071"));
            request.setValue(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            request.setValue(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, data.get("F52_PIN")));
            request.setValue(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            // Without a PIN, only field 22 is set, to "072"; fields 26, 52 and 53 stay absent from
            // the message.
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "072"));
        }
    }

    /**
     * Copies the IC data string unchanged into field 55 with an LLLVAR length prefix. F55_IC_CARD
     * must be present, or length() throws NullPointerException.
     */
    private void set55Field(Map<String, String> data, IsoMessage request) {
        String tag55 = data.get("F55_IC_CARD");
        // The declared length is half the string's length, counting two hex characters per byte: a
        // 300-character value gives 150, and an odd length of 7 is truncated to 3.
        IsoField field55 = new IsoField(FormatType.FORMAT_TYPE_LLLVAR, tag55, tag55.length() / 2);

        request.setValue(55, field55);
    }

    /**
     * Builds field 60 from five fixed-width BCD subfields: the trade type, the batch number from
     * the generator, "000", "6" and "0". That is 2 + 6 + 3 + 1 + 1 = 13 digits, wrapped as one
     * LLLVAR field.
     */
    private void set60Field(String tradeType, IsoMessage request) {
        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, tradeType));
        // The batch number is read from the generator on every call, so all messages of one batch
        // carry the same value here.
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "000"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "6"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));

        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
    }

    /**
     * Adds field 35 from F35_TRACK2, returning early when the entry is null or empty. This is the
     * same rule as the second half of set23and35Fields.
     */
    private void setField35(Map<String, String> data, IsoMessage request) {
        if (data.get("F35_TRACK2") == null || "".equals(data.get("F35_TRACK2"))) {
            return;
        }
        request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F35_TRACK2")));
    }

    /**
     * Builds field 61 from the map's F61_1_BATCH_NO, F61_2_SERIAL_NO and F61_3_TRADE_DATE as 6 + 6
     * + 4 BCD digits. Unlike the optional fields, no emptiness check is made on these entries.
     */
    private void setField61_3(Map<String, String> data, IsoMessage request) {
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, data.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, data.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, data.get("F61_3_TRADE_DATE")));

        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
    }

    /**
     * Computes the MAC over the MAB of the message as it stands, hex-encodes the bytes, and stores
     * the hex string as 8-length binary field 64.
     */
    private void setMac(IsoMessage request) {
        byte[] mab = request.getMAB();
        byte[] temp = macCalculator.calcMac(mab);
        // The MAC bytes become a hex string because IsoField takes string values; for example, the
        // bytes 0x1A 0x2B become "1A2B".
        String sMicData = HexCodec.hexEncode(temp, 0, temp.length);
        request.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, sMicData));
    }

    /**
     * Each of fields 23 and 35 is added on its own, only when its entry is non-empty;
     * TextUtils.isEmpty treats both null and "" as empty.
     */
    private void set23and35Fields(Map<String, String> data, IsoMessage request) {
        if (!TextUtils.isEmpty(data.get("F23_CARD_SERIAL"))) {
            request.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, data.get("F23_CARD_SERIAL")));
        }

        if (!TextUtils.isEmpty(data.get("F35_TRACK2"))) {
            request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, data.get("F35_TRACK2")));
        }
    }

    /**
     * Adds field 38 only for a non-null, non-empty F38_AUTH_CODE; saleCancel,
     * preAuthCompleteCancel, preAuthCancel and mDCCTransferEDC use this check.
     */
    private void set38Field(Map<String, String> data, IsoMessage request) {
        if (data.get("F38_AUTH_CODE") != null && !"".equals(data.get("F38_AUTH_CODE"))) {
            request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, data.get("F38_AUTH_CODE")));
        }
    }

    /**
     * Writes the same fixed three-character field 49 as set49Fields; saleCancel, refund,
     * preAuthCompleteCancel, preAuthCancel and checkBalance call this one.
     */
    private void set49Field(IsoMessage request) {
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
    }

    /**
     * Builds field 61 from batch number and serial number only, 6 + 6 BCD digits with no trade
     * date; only saleCancel uses this form.
     */
    private void set61_2Field(Map<String, String> data, IsoMessage request) {

        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, data.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, data.get("F61_2_SERIAL_NO")));

        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
    }

    /**
     * Field 63 holds one fixed three-character ASCII subfield "000" with an LLLVAR prefix; only
     * refund adds it.
     */
    private void set63Fields(IsoMessage request) {
        List<IsoField> fields63 = new ArrayList<IsoField>();
        fields63.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "000"));

        request.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields63));
    }
}
