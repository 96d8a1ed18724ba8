/*
 * Builds ISO 8583 request messages for IC card transactions and sends them: sale,
 * pre-authorization with its completion and cancellations, sale cancel, refund, a transfer with
 * processing code 960000, and balance inquiry. Each public method creates a message from the
 * static Config TPDU and header. It fills fields from the caller's params map and from Config,
 * takes a new serial number from the inherited generator, and adds shared fields through private
 * helpers. setMac must run after every other field is set, because it signs the message as it
 * stands and writes F64. Most methods then take a RecordMessage from the finished request before
 * requestServer sends it with the listener.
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

public class CILTransactionICCardApi extends CILTransactionApi {

    public CILTransactionICCardApi(SerialNumGenerator serialNumGenerator, MacCalculator macCalculator, MessageCalculator messageCalculator) {
        super(serialNumGenerator, macCalculator, messageCalculator);
    }

    /**
     * Sends a 0200 message with processing code 000000 and F60 trade type "22". It throws
     * NullPointerException if F14_EXPIRATION_DATE is absent, because substring is called on it,
     * and the value needs at least four characters. It returns the record obtained before the
     * request is sent.
     */
    @Override
    public RecordMessage sale(Map<String, String> params, TransactionApiListener listener) {
        // F0-0200
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        // F2 is LLVAR BCD, so the card number goes out at its given length with no padding to a
        // fixed width.
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, params.get("F4_AMOUNT")));
        // Each call to getSerialNum supplies this message's 6-digit trace number.
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        // Only the first four characters of the expiry are kept; an input of "251231" becomes
        // "2512".
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        // Sets F22 on every path. When a PIN is present it also sets F26, F52 and F53 (see
        // setPIn).
        setPIn(params, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));

        set23and35Fields(params, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));// F41 终端号
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));// F42 商户号

        set49Field(request);

        // set55Field does not check for null, so a sale needs F55_IC_CARD chip data in params.
        set55Field(params, request);

        setField57ForUPLD(params, request);

        set60Field("22", request);

        // Must stay after every other setValue call. The MAC covers the fields present at this
        // point, so a field added later would go unsigned.
        setMac(request);


        // Obtained from the completed request, MAC included, before requestServer is called with
        // the same request object.
        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(listener, request);

        return recordMessage;
    }

    /**
     * Sends a 0100 message with processing code 030000, F25 "06" and F60 trade type "10". Like
     * sale, it needs F55_IC_CARD and F14_EXPIRATION_DATE in params.
     */
    @Override
    public RecordMessage preAuth(Map<String, String> params, TransactionApiListener listener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "030000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, params.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(params, request);

        set23and35Fields(params, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));

        // 23, 35
        set23and35Fields(params, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));// F41 终端号
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));// F42 商户号

        set49Field(request);

        set55Field(params, request);

        setField57ForUPLD(params, request);

        set60Field("10", request);// preauth

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(listener, request);

        return recordMessage;

    }

    /**
     * Sends a 0200 message with processing code 000000 and F60 trade type "20". Unlike sale, it
     * sends no F55 chip data. Instead it carries the F38 auth code when one is valid, and F61 with
     * batch number, serial number and trade date taken from params.
     */
    @Override
    public RecordMessage preAuthComplete(Map<String, String> params, TransactionApiListener listener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, params.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(params, request);

        set23and35Fields(params, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));

        // F38 is added only when F38_AUTH_CODE has exactly six characters. Any other value leaves
        // the field out without an error.
        set38Field(params, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));// F41 终端号
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));// F42 商户号

        set49Field(request);

        setField57ForUPLD(params, request);

        set60Field("20", request);// preauth Complete

        set61_3Field(params, request);

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(listener, request);

        return recordMessage;
    }

    /**
     * Processing code 200000 with F60 trade type "23". The reference number is read from key
     * F37_REF_ID, and F61 holds only the batch and serial numbers (set61_2Field) with no trade
     * date.
     */
    @Override
    public RecordMessage saleCancel(Map<String, String> params, TransactionApiListener listener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, params.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(params, request);

        set23and35Fields(params, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        // F37 is fixed at 12 ASCII characters.
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, params.get("F37_REF_ID")));  // SALES_REF_ID
        set38Field(params, request);
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));// F41 终端号
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));// F42 商户号

        set49Field(request);


        setField57ForUPLD(params, request);

        set60Field("23", request);
        set61_2Field(params, request);

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(listener, request);


        return recordMessage;

    }

    /**
     * Sends a 0220 message with F60 trade type "25". Unlike most methods here it returns the
     * IsoMessage itself, not a RecordMessage. It is the only method that adds F63.
     */
    @Override
    public IsoMessage refund(Map<String, String> params, TransactionApiListener listener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, params.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(params, request);

        set23and35Fields(params, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, params.get("F37_REF_ID")));  // SALES_REF_ID
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));// F41 终端号
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));// F42 商户号

        set49Field(request);

        setField57ForUPLD(params, request);

        set60Field("25", request);
        set61_3Field(params, request);

        set63Fields(request);

        setMac(request);

        requestServer(listener, request);

        return request;
    }

    /**
     * Processing code 200000 with F25 "06" and F60 trade type "21". The reference number is read
     * from key F37_RET_REF_NUM, not F37_REF_ID as in saleCancel and refund, so callers must fill
     * the matching key.
     */
    @Override
    public RecordMessage preAuthCompleteCancel(Map<String, String> params, TransactionApiListener listener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, params.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(params, request);

        set23and35Fields(params, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, params.get("F37_RET_REF_NUM")));  // SALES_REF_ID
        set38Field(params, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));// F41 终端号
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));// F42 商户号

        set49Field(request);

        setField57ForUPLD(params, request);

        set60Field("21", request);

        set61_3Field(params, request);

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(listener, request);

        return recordMessage;
    }

    /**
     * Sends a 0100 message with processing code 200000 and F60 trade type "11". It sends no F37
     * reference number, only F38 when valid, plus F61 with batch, serial and date.
     */
    @Override
    public RecordMessage preAuthCancel(Map<String, String> params, TransactionApiListener listener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, params.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(params, request);

        set23and35Fields(params, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        set38Field(params, request);
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));// F41 终端号
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));// F42 商户号

        set49Field(request);

        setField57ForUPLD(params, request);

        set60Field("11", request);

        set61_3Field(params, request);

        setMac(request);

        RecordMessage recordMessage = getRecordMessage(request);

        requestServer(listener, request);

        return recordMessage;

    }

    /**
     * Sends a 0220 message with processing code 960000 and F60 "00". It adds F6 from F6_CUT_AMOUNT
     * and sends no F14. Both currency codes, F49 and F51, come from params instead of the fixed
     * "156" that set49Field writes.
     */
    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> params, TransactionApiListener listener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "960000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, params.get("F4_AMOUNT")));
        request.setValue(6, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, params.get("F6_CUT_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        setPIn(params, request);

        set23and35Fields(params, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, params.get("F37_RET_REF_NUM")));  // REF_ID

        set38Field(params, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));// F41 终端号
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));// F42 商户号

        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, params.get("F49_TRANSACTION_CURRENCY_CODE")));
        // The two literals join to the key "F51_CARDHOLDER_CURRENCY_CODE".
        request.setValue(51, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, params.get("F51_CARD" +
                "HOLDER_CURRENCY_CODE")));

        setField57ForUPLD(params, request);

        set60Field("00", request);

        // F61轨迹信息
        set61_3Field(params, request);

        setMac(request);

        requestServer(listener, request);

        return request;

    }

    /**
     * Balance inquiry with processing code 310000 and F60 trade type "01". No F4 amount is set.
     * F55 chip data is required, and the request itself is returned.
     */
    @Override
    public IsoMessage checkBalance(Map<String, String> params, TransactionApiListener listener) {

        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "310000"));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(params, request);

        set23and35Fields(params, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));// F41 终端号
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));// F42 商户号

        set49Field(request);

        set55Field(params, request);

        set60Field("01", request);

        setMac(request);

        requestServer(listener, request);

        return request;
    }

    /**
     * Picks the F22 value by whether a PIN was entered. A non-null, non-empty F52_PIN gives "051"
     * plus F26, F52 and F53. A null or empty one gives "052" and no PIN fields. Every public
     * method calls this, so F22 is always present.
     */
    private void setPIn(Map<String, String> params, IsoMessage request) {

        if (params.get("F52_PIN") != null && !params.get("F52_PIN").isEmpty()) {
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "051"));

            // F26_POS 密码获取字符最大可接受长度
            request.setValue(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            // F52 is 8 binary bytes, given as a string in the same form setMac uses for the 8-byte
            // F64 value, which is hex text of 16 characters.
            request.setValue(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, params.get("F52_PIN")));

            // The same fixed 16-digit F53 value is sent whenever a PIN is present.
            request.setValue(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "052"));
        }
    }


    /**
     * F60 is an LLLVAR composite of five BCD subfields: the caller's 2-digit trade type, the
     * 6-digit batch number from the generator, then fixed "000", "6" and "0", 13 digits in all.
     * For example, a sale in batch 000123 gives 22, 000123, 000, 6, 0.
     */
    private void set60Field(String tradeType, IsoMessage request) {
        // 60
        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, tradeType));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "000"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "6"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
    }

    /**
     * Both fields are optional. Each is skipped when its key is missing or empty, because
     * TextUtils.isEmpty is true for null and "". A request without F35_TRACK2 therefore carries no
     * F35.
     */
    private void set23and35Fields(Map<String, String> params, IsoMessage request) {
        // 23
        if (!TextUtils.isEmpty(params.get("F23_CARD_SERIAL"))) {
            request.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, params.get("F23_CARD_SERIAL")));
        }
        // 35
          if (!TextUtils.isEmpty(params.get("F35_TRACK2"))) {
            request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, params.get("F35_TRACK2")));
        }
    }

    private void set55Field(Map<String, String> params, IsoMessage request) {
        String tag55 = params.get("F55_IC_CARD");
        // The length passed is half the string length, so tag55 is hex text with two characters
        // per byte; 300 characters declare 150 bytes. A missing F55_IC_CARD throws
        // NullPointerException on length().
        IsoField field55 = new IsoField(FormatType.FORMAT_TYPE_LLLVAR, tag55, tag55.length() / 2);
        request.setValue(55, field55);
    }

    /**
     * Takes the MAB from the fields set so far, has macCalculator compute the MAC bytes,
     * hex-encodes them, and stores the result as the 8-byte binary F64. It must be the last field
     * written before sending.
     */
    private void setMac(IsoMessage request) {
        byte[] mab = request.getMAB();
        byte[] macBytes = macCalculator.calcMac(mab);// 根据密钥计算 MAC
        String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
        // 64
        request.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
    }


    /**
     * Always writes the fixed code "156". mDCCTransferEDC skips this helper and writes F49 from
     * params.
     */
    private void set49Field(IsoMessage request) {
        // 49 货币代码
        String transactionCurrencyCode = "156";
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, transactionCurrencyCode));
    }

    /**
     * F61 holds three BCD subfields taken straight from params without checks: 6-digit batch
     * number, 6-digit serial number and 4-digit trade date.
     */
    private void set61_3Field(Map<String, String> params, IsoMessage request) {
        //set61
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
    }

    /**
     * Same as set61_3Field but without the trade-date subfield, so F61 holds 12 digits.
     */
    private void set61_2Field(Map<String, String> params, IsoMessage request) {
        //set61
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
    }

    /**
     * A null, empty or wrong-length auth code is ignored, so F38 may be absent from the messages
     * that call this.
     */
    private void set38Field(Map<String, String> params, IsoMessage request) {
        // 38

        if (params.get("F38_AUTH_CODE") != null && !"".equals(params.get("F38_AUTH_CODE"))) {
            if (params.get("F38_AUTH_CODE").length() == 6) {

                request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, params.get("F38_AUTH_CODE")));
            }
        }
    }

    /**
     * F63 is an LLLVAR composite holding a single 3-character ASCII subfield, always "000".
     */
    private void set63Fields(IsoMessage request) {
        // F63 自定义域
        List<IsoField> fields63 = new ArrayList<IsoField>();
        fields63.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "000"));

        request.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields63));
    }
}
