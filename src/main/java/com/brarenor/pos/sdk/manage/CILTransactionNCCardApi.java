/*
 * Builds ISO 8583 request messages for each card transaction type and hands them to the parent
 * class for sending. Every public method creates an IsoMessage with the configured TPDU and header
 * plus a message type, then fills its fields from the caller's input map, the serial-number
 * generator and fixed configuration. Each one sets field 64 last and then calls requestServer with
 * the caller's listener. The private helpers each fill one field or field group, often only when
 * the matching input is present, so the contents of the input map decide which optional fields
 * appear. Most methods build a RecordMessage from the finished message before sending and return
 * it; refund, mDCCTransferEDC and checkBalance return the IsoMessage itself.
 */
package com.brarenor.pos.sdk.manage;

import android.text.TextUtils;

import com.brarenor.j8583.HardNumGenerator;
import com.brarenor.j8583.MacCalculator;
import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.FormatType;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.pos.sdk.constant.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.brarenor.j8583.type.EncodingType.ENCODING_TYPE_ASCII;
import static com.brarenor.j8583.type.EncodingType.ENCODING_TYPE_BCD;
import static com.brarenor.j8583.type.EncodingType.ENCODING_TYPE_BINARY;
import static com.brarenor.j8583.type.FormatType.FORMAT_TYPE_LLLVAR;
import static com.brarenor.j8583.type.FormatType.FORMAT_TYPE_LLVAR;
import static com.brarenor.pos.sdk.constant.Config.IsoMsg.ISO_HEADER;
import static com.brarenor.pos.sdk.constant.Config.IsoMsg.TPDU;

public class CILTransactionNCCardApi extends CILTransactionApi {

    public CILTransactionNCCardApi(HardNumGenerator hardNumGenerator, com.brarenor.j8583.SerialNumGenerator serialNumGenerator, MacCalculator macCalculator, MessageCalculator messageCalculator) {
        super(hardNumGenerator, serialNumGenerator, macCalculator, messageCalculator);
    }

    /**
     * Hands the parent only the serial-number generator and the MAC calculator, with null as its
     * third argument; no HardNumGenerator is given.
     */
    public CILTransactionNCCardApi(com.brarenor.j8583.SerialNumGenerator serialNumGenerator, MacCalculator macCalculator) {
        super(serialNumGenerator, macCalculator, null);
    }

    /**
     * Sends a 0200 message with field 25 "00" and function code "22" in field 60. Field 55 is
     * always set here, so the input must carry F55_IC_CARD. Field 14 keeps only the first four
     * characters of F14_EXPIRATION_DATE, so a six-character value loses its last two, and a null
     * or shorter value throws before anything is sent.
     */
    @Override
    public RecordMessage sale(Map<String, String> input, TransactionApiListener responseListener) {
        IsoMessage message = new IsoMessage(TPDU, ISO_HEADER, "0200");

        message.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F2_CARD_NUM")));
        message.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "000000"));
        message.setValue(4, new IsoField(12, ENCODING_TYPE_BCD, input.get("F4_AMOUNT")));
        // Each builder calls getSerialNum once for field 11; set60Field separately asks the same
        // generator for the batch number.
        message.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setValue(14, new IsoField(4, ENCODING_TYPE_BCD, input.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // setPIn also decides field 22, so fields 22, 26, 52 and 53 all depend on whether F52_PIN
        // is present.
        setPIn(input, message);

        message.setValue(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));

        set23and35Fields(input, message);

        // Terminal and merchant IDs come from fixed configuration, not from the input, so every
        // message built by this class carries the same pair.
        message.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        setField47(input, message);
        set49Field(message);
        set55Field(input, message);
        setField57ForUPLD(input, message);
        set60Field("22", message);
        // Every builder sets field 64 last, after all other fields; keep any added field above
        // this call to preserve that order.
        setField64(message);

        // The RecordMessage is built from the completed message before requestServer is called,
        // and it is returned after that call.
        RecordMessage recordMessage = getRecordMessage(message);
        requestServer(responseListener, message);
        return recordMessage;

    }

    /**
     * Has the same field layout as sale but uses message type 0100, field 3 "030000", field 25
     * "06" and function code "10". It too calls set55Field, so F55_IC_CARD is required.
     */
    @Override
    public RecordMessage preAuth(Map<String, String> input, TransactionApiListener responseListener) {

        IsoMessage message = new IsoMessage(TPDU, ISO_HEADER, "0100");

        message.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F2_CARD_NUM")));
        message.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "030000"));
        message.setValue(4, new IsoField(12, ENCODING_TYPE_BCD, input.get("F4_AMOUNT")));
        message.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setValue(14, new IsoField(4, ENCODING_TYPE_BCD, input.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(input, message);

        message.setValue(25, new IsoField(2, ENCODING_TYPE_BCD, "06"));

        set23and35Fields(input, message);

        message.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        setField47(input, message);
        set49Field(message);
        set55Field(input, message);
        setField57ForUPLD(input, message);
        set60Field("10", message);
        setField64(message);

        RecordMessage recordMessage = getRecordMessage(message);
        requestServer(responseListener, message);
        return recordMessage;
    }

    /**
     * Sends a 0200 message with field 25 "06" and function code "20". Unlike sale, it sets field
     * 38 unconditionally from F38_AUTH_CODE and adds field 61 from the three F61_* keys. It sets
     * neither field 47 nor field 55, so no IC card data is needed.
     */
    @Override
    public RecordMessage preAuthComplete(Map<String, String> input, TransactionApiListener responseListener) {
        IsoMessage message = new IsoMessage(TPDU, ISO_HEADER, "0200");

        message.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F2_CARD_NUM")));
        message.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "000000"));
        message.setValue(4, new IsoField(12, ENCODING_TYPE_BCD, input.get("F4_AMOUNT")));
        message.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setValue(14, new IsoField(4, ENCODING_TYPE_BCD, input.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(input, message);
        message.setValue(25, new IsoField(2, ENCODING_TYPE_BCD, "06"));
        set23and35Fields(input, message);
        message.setValue(38, new IsoField(6, ENCODING_TYPE_ASCII, input.get("F38_AUTH_CODE")));
        message.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(message);

        setField57ForUPLD(input, message);
        set60Field("20", message);
        setField61_3(input, message);
        setField64(message);

        RecordMessage recordMessage = getRecordMessage(message);
        requestServer(responseListener, message);
        return recordMessage;
    }

    /**
     * Sends a 0200 message with field 3 "200000" and function code "23". Field 37 comes from
     * F37_REF_ID, and field 38 is added only when an auth code is given. Field 61 holds only the
     * batch and serial number through set61_2Field, without the date subfield that setField61_3
     * adds in the other methods.
     */
    @Override
    public RecordMessage saleCancel(Map<String, String> input, TransactionApiListener responseListener) {
        IsoMessage message = new IsoMessage(TPDU, ISO_HEADER, "0200");

        message.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F2_CARD_NUM")));
        message.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "200000"));
        message.setValue(4, new IsoField(12, ENCODING_TYPE_BCD, input.get("F4_AMOUNT")));
        message.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setValue(14, new IsoField(4, ENCODING_TYPE_BCD, input.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(input, message);
        set23and35Fields(input, message);
        message.setValue(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));
        message.setValue(37, new IsoField(12, ENCODING_TYPE_ASCII, input.get("F37_REF_ID")));
        set38Field(input, message);
        message.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(message);

        setField57ForUPLD(input, message);
        set60Field("23", message);
        set61_2Field(input, message);
        setField64(message);

        RecordMessage recordMessage = getRecordMessage(message);
        requestServer(responseListener, message);
        return recordMessage;
    }

    /**
     * Builds a 0220 message with function code "25", field 37 from F37_REF_ID and a three-part
     * field 61; it is the only method here that sets field 63. It returns the IsoMessage itself
     * and builds no RecordMessage.
     */
    @Override
    public IsoMessage refund(Map<String, String> input, TransactionApiListener responseListener) {
        IsoMessage message = new IsoMessage(TPDU, ISO_HEADER, "0220");

        message.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F2_CARD_NUM")));
        message.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "200000"));
        message.setValue(4, new IsoField(12, ENCODING_TYPE_BCD, input.get("F4_AMOUNT")));
        message.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setValue(14, new IsoField(4, ENCODING_TYPE_BCD, input.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(input, message);
        set23and35Fields(input, message);
        message.setValue(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));
        message.setValue(37, new IsoField(12, ENCODING_TYPE_ASCII, input.get("F37_REF_ID")));

        message.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(message);
        setField57ForUPLD(input, message);

        set60Field("25", message);
        setField61_3(input, message);
        set63Fields(message);
        setField64(message);

        requestServer(responseListener, message);
        return message;
    }

    /**
     * Reads field 37 from F37_RET_REF_NUM, not from F37_REF_ID as saleCancel and refund do, so
     * callers must fill the key this method expects. It uses field 25 "06" and function code "21".
     */
    @Override
    public RecordMessage preAuthCompleteCancel(Map<String, String> input, TransactionApiListener responseListener) {
        IsoMessage message = new IsoMessage(TPDU, ISO_HEADER, "0200");

        message.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F2_CARD_NUM")));
        message.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "200000"));
        message.setValue(4, new IsoField(12, ENCODING_TYPE_BCD, input.get("F4_AMOUNT")));
        message.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setValue(14, new IsoField(4, ENCODING_TYPE_BCD, input.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(input, message);
        set23and35Fields(input, message);
        message.setValue(25, new IsoField(2, ENCODING_TYPE_BCD, "06"));
        message.setValue(37, new IsoField(12, ENCODING_TYPE_ASCII, input.get("F37_RET_REF_NUM")));
        set38Field(input, message);
        message.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(message);
        setField57ForUPLD(input, message);
        set60Field("21", message);
        setField61_3(input, message);

        setField64(message);

        RecordMessage recordMessage = getRecordMessage(message);
        requestServer(responseListener, message);
        return recordMessage;
    }

    /**
     * Sends a 0100 message with field 3 "200000", field 25 "06" and function code "11". No field
     * 37 is set, and field 38 appears only when F38_AUTH_CODE is non-empty.
     */
    @Override
    public RecordMessage preAuthCancel(Map<String, String> input, TransactionApiListener responseListener) {
        IsoMessage message = new IsoMessage(TPDU, ISO_HEADER, "0100");

        message.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F2_CARD_NUM")));
        message.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "200000"));
        message.setValue(4, new IsoField(12, ENCODING_TYPE_BCD, input.get("F4_AMOUNT")));
        message.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setValue(14, new IsoField(4, ENCODING_TYPE_BCD, input.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(input, message);
        set23and35Fields(input, message);
        message.setValue(25, new IsoField(2, ENCODING_TYPE_BCD, "06"));
        set38Field(input, message);
        message.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Field(message);
        setField57ForUPLD(input, message);

        set60Field("11", message);

        setField61_3(input, message);
        setField64(message);

        RecordMessage recordMessage = getRecordMessage(message);
        requestServer(responseListener, message);
        return recordMessage;
    }

    /**
     * Builds a 0220 message that alone carries field 6, from F6_CUT_AMOUNT. It takes both currency
     * codes from the input: field 49 from F49_TRANSACTION_CURRENCY_CODE in place of set49Field,
     * and field 51 from F51_CARDHOLDER_CURRENCY_CODE. It sets no field 14, so no expiration date
     * is read, and it uses function code "00".
     */
    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> input, TransactionApiListener responseListener) {
        IsoMessage message = new IsoMessage(TPDU, ISO_HEADER, "0220");

        message.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F2_CARD_NUM")));
        message.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "960000"));
        message.setValue(4, new IsoField(12, ENCODING_TYPE_BCD, input.get("F4_AMOUNT")));
        message.setValue(6, new IsoField(12, ENCODING_TYPE_BCD, input.get("F6_CUT_AMOUNT")));
        message.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));

        setPIn(input, message);
        set23and35Fields(input, message);
        message.setValue(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));
        message.setValue(37, new IsoField(12, ENCODING_TYPE_ASCII, input.get("F37_RET_REF_NUM")));
        set38Field(input, message);
        message.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        message.setValue(49, new IsoField(3, ENCODING_TYPE_ASCII, input.get("F49_TRANSACTION_CURRENCY_CODE")));
        message.setValue(51, new IsoField(3, ENCODING_TYPE_ASCII, input.get("F51_CARDHOLDER_CURRENCY_CODE")));

        setField57ForUPLD(input, message);
        set60Field("00", message);

        setField61_3(input, message);
        setField64(message);

        requestServer(responseListener, message);
        return message;
    }

    /**
     * Sends a 0200 message with field 3 "310000" and function code "01"; no amount field 4 is set.
     * Field 55 is included, so F55_IC_CARD is required here as in sale and preAuth.
     */
    @Override
    public IsoMessage checkBalance(Map<String, String> input, TransactionApiListener responseListener) {
        IsoMessage message = new IsoMessage(TPDU, ISO_HEADER, "0200");

        message.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F2_CARD_NUM")));
        message.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "310000"));
        message.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setValue(14, new IsoField(4, ENCODING_TYPE_BCD, input.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(input, message);
        set23and35Fields(input, message);
        message.setValue(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));
        message.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Field(message);
        set55Field(input, message);
        setField57ForUPLD(input, message);
        set60Field("01", message);
        setField64(message);

        /**
         * Note that here we send the request in this class.
         */
        requestServer(responseListener, message);

        return message;
    }


    /**
     * Chooses field 22 by whether a PIN block is present. A non-null, non-empty F52_PIN yields
     * "071" plus fields 26, 52 (8 binary bytes) and 53. Otherwise only field 22 "072" is set and
     * the three PIN fields are left out, so an empty string counts the same as null.
     */
    private void setPIn(Map<String, String> input, IsoMessage message) {
        if (input.get("F52_PIN") != null && !input.get("F52_PIN").isEmpty()) {
            message.setValue(22, new IsoField(3, ENCODING_TYPE_BCD, "071"));
            message.setValue(26, new IsoField(2, ENCODING_TYPE_BCD, "06"));
            message.setValue(52, new IsoField(8, ENCODING_TYPE_BINARY, input.get("F52_PIN")));
            message.setValue(53, new IsoField(16, ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            message.setValue(22, new IsoField(3, ENCODING_TYPE_BCD, "072"));
        }
    }

    /**
     * Sends F55_IC_CARD as binary LLLVAR data whose declared length is half the input's character
     * count, two characters per byte: a 20-character value gives length 10. The value must be
     * non-null, since length() is called on it directly.
     */
    private void set55Field(Map<String, String> input, IsoMessage message) {
        String tag55 = input.get("F55_IC_CARD");
        IsoField tag55Field = new IsoField(ENCODING_TYPE_BINARY, FORMAT_TYPE_LLLVAR);
        tag55Field.setLength(tag55.length() / 2);
        tag55Field.setValue(tag55);
        message.setValue(55, tag55Field);
    }

    /**
     * Packs field 60 as an LLLVAR of five BCD subfields: the caller's 2-digit function code, the
     * 6-digit batch number from serialNumGenerator, then the fixed "000", "6" and "0", for 13
     * digits in all. The function code is the only part the transaction methods vary.
     */
    private void set60Field(String function, IsoMessage message) {
        List<IsoField> fields = new ArrayList<>();

        fields.add(new IsoField(2, ENCODING_TYPE_BCD, function));
        fields.add(new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        fields.add(new IsoField(3, ENCODING_TYPE_BCD, "000"));
        fields.add(new IsoField(1, ENCODING_TYPE_BCD, "6"));
        fields.add(new IsoField(1, ENCODING_TYPE_BCD, "0"));

        message.setValue(60, new IsoField(FORMAT_TYPE_LLLVAR, fields));
    }

    private void setField35(Map<String, String> input, IsoMessage message) {
        if (input.get("F35_TRACK2") != null && !"".equals(input.get("F35_TRACK2"))) {
            message.setValue(35, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F35_TRACK2")));
        }
    }

    /**
     * Composes field 61 from F61_1_BATCH_NO (6 digits), F61_2_SERIAL_NO (6) and F61_3_TRADE_DATE
     * (4), 16 digits in all. Unlike the optional helpers, it checks none of these inputs for
     * presence.
     */
    private void setField61_3(Map<String, String> input, IsoMessage message) {
        List<IsoField> fields = new ArrayList<>();

        fields.add(new IsoField(6, ENCODING_TYPE_BCD, input.get("F61_1_BATCH_NO")));
        fields.add(new IsoField(6, ENCODING_TYPE_BCD, input.get("F61_2_SERIAL_NO")));
        fields.add(new IsoField(4, ENCODING_TYPE_BCD, input.get("F61_3_TRADE_DATE")));

        message.setValue(61, new IsoField(FORMAT_TYPE_LLLVAR, fields));
    }

    /**
     * Fields 23 and 35 are optional: TextUtils.isEmpty treats null and an empty string alike, so
     * either one leaves the field out.
     */
    private void set23and35Fields(Map<String, String> input, IsoMessage message) {
        if (!TextUtils.isEmpty(input.get("F23_CARD_SERIAL"))) {
            message.setValue(23, new IsoField(3, ENCODING_TYPE_BCD, input.get("F23_CARD_SERIAL")));
        }

        if (!TextUtils.isEmpty(input.get("F35_TRACK2"))) {
            message.setValue(35, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, input.get("F35_TRACK2")));
        }
    }

    /**
     * Adds field 38 only when F38_AUTH_CODE is non-null and non-empty; preAuthComplete bypasses
     * this helper and always sets the field.
     */
    private void set38Field(Map<String, String> input, IsoMessage message) {
        if (input.get("F38_AUTH_CODE") != null && !"".equals(input.get("F38_AUTH_CODE"))) {
            message.setValue(38, new IsoField(6, ENCODING_TYPE_ASCII, input.get("F38_AUTH_CODE")));
        }
    }

    /**
     * Two-subfield form of field 61 with batch and serial number only (12 digits); only saleCancel
     * uses it.
     */
    private void set61_2Field(Map<String, String> input, IsoMessage message) {
        List<IsoField> fields = new ArrayList<>();

        fields.add(new IsoField(6, ENCODING_TYPE_BCD, input.get("F61_1_BATCH_NO")));
        fields.add(new IsoField(6, ENCODING_TYPE_BCD, input.get("F61_2_SERIAL_NO")));

        message.setValue(61, new IsoField(FORMAT_TYPE_LLLVAR, fields));
    }

    /**
     * Field 63 is an LLLVAR wrapping a single fixed 3-character ASCII subfield "000"; only refund
     * sets it.
     */
    private void set63Fields(IsoMessage message) {
        List<IsoField> fields = new ArrayList<>();

        fields.add(new IsoField(3, ENCODING_TYPE_ASCII, "000"));

        message.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields));
    }

}
