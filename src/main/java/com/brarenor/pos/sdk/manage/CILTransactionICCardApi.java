/*
 * Builds ISO 8583 request messages for IC-card transactions and sends them: sale,
 * pre-authorisation, its completion and cancellations, sale void, refund, the MDCC-to-EDC transfer
 * and balance inquiry. Each public method fills numbered fields from a string map keyed by names
 * such as F2_CARD_NUM, plus fixed terminal and merchant IDs from Config. Every method follows the
 * same order. It creates the message with TPDU, header and message type, then sets fields in
 * ascending number through shared private and inherited helpers. Field 64 is set last, and the
 * message is then passed to requestServer with the caller's listener. The inherited
 * serialNumGenerator supplies both the field 11 trace number and the batch number inside field 60.
 */
package com.brarenor.pos.sdk.manage;

import android.text.TextUtils;

import com.brarenor.j8583.HardNumGenerator;
import com.brarenor.j8583.MacCalculator;
import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.EncodingType;
import com.brarenor.j8583.type.FormatType;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.pos.sdk.constant.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * IC-card flavour of CILTransactionApi. Its builders use POS entry mode 051 or 052 from setPIn and
 * carry optional card sequence number and track 2 data. Sale, pre-authorisation and balance
 * inquiry also carry chip data in field 55.
 */
public class CILTransactionICCardApi extends CILTransactionApi {


    /**
     * Hands all four collaborators to the superclass unchanged.
     */
    public CILTransactionICCardApi(HardNumGenerator hardNumGenerator, com.brarenor.j8583.SerialNumGenerator serialNumGenerator, MacCalculator macCalculator, MessageCalculator messageCalculator) {
        super(hardNumGenerator, serialNumGenerator, macCalculator, messageCalculator);
    }

    /**
     * Delegates to the three-argument superclass constructor with null as its third argument; no
     * HardNumGenerator is passed on this path.
     */
    public CILTransactionICCardApi(com.brarenor.j8583.SerialNumGenerator serialNumGenerator, MacCalculator macCalculator) {
        super(serialNumGenerator, macCalculator, null);
    }

    /* 消费 (IC卡) */
    @Override
    public RecordMessage sale(Map<String, String> requestData, TransactionApiListener transactionApiListener) {
        // Message type 0200, with TPDU and ISO header taken from Config.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        // Field 2 is BCD LLVAR, so its length prefix follows the length of F2_CARD_NUM rather than
        // a fixed size.
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, requestData.get("F2_CARD_NUM")));
        // Processing code 000000 marks this 0200 as a sale; the other builders change only this
        // code and a few fields.
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        // F4_AMOUNT goes as-is into a 12-digit BCD field, so the caller supplies the amount digits
        // in the form the field expects.
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, requestData.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        // Field 14 is added only for a non-empty expiry, and only its first four characters are
        // kept. For example "251231" becomes "2512". A non-empty value shorter than four
        // characters throws StringIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(requestData.get("F14_EXPIRATION_DATE")))
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, requestData.get("F14_EXPIRATION_DATE").substring(0, 4)));
        // Sets field 22 always; fields 26, 52 and 53 are set only when a PIN block is present.
        setPIn(requestData, request);
        // Service condition code 00 here; the pre-authorisation family uses 06 instead.
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        // Adds fields 23 and 35 only when their map entries are non-empty.
        set23and35Fields(requestData, request);
        // Terminal and merchant IDs are fixed-width ASCII fields of 8 and 15 characters, filled
        // from Config.
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // setField47 is an inherited helper; it reads from the same request map.
        setField47(requestData, request);
        set49Field(request);
        // Chip data is mandatory here: set55Field needs F55_IC_CARD in the map.
        set55Field(requestData, request);
        setField57ForUPLD(requestData, request);
        // Type code 22 becomes the first sub-field of field 60.
        set60Field("22", request);
        // Field 64 is set after every other field of the message is in place; adding a field after
        // this call would leave it out of whatever setField64 derives.
        setField64(request);
        // The record is taken from the fully built request before it is sent, so it reflects
        // exactly what goes to the server.
        RecordMessage recordMessage = getRecordMessage(request);
        // The outcome reaches the caller through transactionApiListener; the return value is only
        // the record built above.
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    /* 预授权 (IC卡) */
    @Override
    public RecordMessage preAuth(Map<String, String> requestData, TransactionApiListener transactionApiListener) {
        // Message type 0100 rather than 0200.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, requestData.get("F2_CARD_NUM")));
        // Processing code 030000 with service condition 06 distinguishes pre-authorisation from a
        // sale.
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "030000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, requestData.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(requestData.get("F14_EXPIRATION_DATE")))
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, requestData.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(requestData, request);

        // Fields 23 and 35 are written only when F23_CARD_SERIAL or F35_TRACK2 are non-empty.
        set23and35Fields(requestData, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));

        set23and35Fields(requestData, request);

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        setField47(requestData, request);
        set49Field(request);
        set55Field(requestData, request);
        setField57ForUPLD(requestData, request);
        // Type code 10 in field 60 for pre-authorisation.
        set60Field("10", request);
        setField64(request);
        RecordMessage recordMessage = getRecordMessage(request);
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    /* 预授权完成 (IC卡) */
    @Override
    public RecordMessage preAuthComplete(Map<String, String> requestData, TransactionApiListener transactionApiListener) {
        // Completion uses 0200 with processing code 000000 like a sale, told apart by condition
        // code 06 and field 60 type 20.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, requestData.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, requestData.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(requestData.get("F14_EXPIRATION_DATE")))
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, requestData.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(requestData, request);
        set23and35Fields(requestData, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        // Field 38 carries the approval code only when F38_AUTH_CODE is exactly six characters
        // long.
        set38Field(requestData, request);
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        setField57ForUPLD(requestData, request);
        set60Field("20", request);
        // Field 61 points back to the original transaction through its batch number, serial number
        // and date from the request map; this builder sends no field 55.
        set61_3Field(requestData, request);
        setField64(request);
        RecordMessage recordMessage = getRecordMessage(request);
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    /* 消费撤销 (IC卡) */
    @Override
    public RecordMessage saleCancel(Map<String, String> requestData, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, requestData.get("F2_CARD_NUM")));
        // Processing code 200000 is shared by the void, refund and cancellation builders.
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, requestData.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(requestData.get("F14_EXPIRATION_DATE")))
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, requestData.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(requestData, request);
        set23and35Fields(requestData, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        // The retrieval reference is read from key F37_REF_ID here, whereas the completion-cancel
        // and MDCC builders read F37_RET_REF_NUM.
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, requestData.get("F37_REF_ID")));
        set38Field(requestData, request);
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        setField57ForUPLD(requestData, request);
        set60Field("23", request);
        // Unlike the cancellations, a sale void carries only the original batch and serial numbers
        // in field 61, with no date.
        set61_2Field(requestData, request);
        setField64(request);
        RecordMessage recordMessage = getRecordMessage(request);
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    /* 退货 (IC卡) */
    @Override
    public IsoMessage refund(Map<String, String> requestData, TransactionApiListener transactionApiListener) {
        // Message type 0220; this builder returns the IsoMessage itself, not a RecordMessage.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, requestData.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, requestData.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(requestData.get("F14_EXPIRATION_DATE")))
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, requestData.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(requestData, request);
        set23and35Fields(requestData, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, requestData.get("F37_REF_ID")));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        setField57ForUPLD(requestData, request);
        // Type code 25 in field 60 for refund.
        set60Field("25", request);
        set61_3Field(requestData, request);
        // Refund is the only builder here that adds field 63, set after 61 and before 64.
        set63Fields(request);
        setField64(request);
        requestServer(transactionApiListener, request);
        return request;
    }

    /* 预授权完成撤销 (IC卡) */
    @Override
    public RecordMessage preAuthCompleteCancel(Map<String, String> requestData, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, requestData.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, requestData.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(requestData.get("F14_EXPIRATION_DATE")))
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, requestData.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(requestData, request);
        set23and35Fields(requestData, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        // The original reference number is read from F37_RET_REF_NUM for this cancellation.
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, requestData.get("F37_RET_REF_NUM")));
        set38Field(requestData, request);
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        setField57ForUPLD(requestData, request);
        // Type code 21 in field 60 for pre-authorisation completion cancellation.
        set60Field("21", request);
        set61_3Field(requestData, request);
        setField64(request);
        RecordMessage recordMessage = getRecordMessage(request);
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    /* 预授权撤销 (IC卡) */
    @Override
    public RecordMessage preAuthCancel(Map<String, String> requestData, TransactionApiListener transactionApiListener) {
        // Cancellation of a pre-authorisation keeps message type 0100 and condition code 06, but
        // sends no field 37.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, requestData.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, requestData.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(requestData.get("F14_EXPIRATION_DATE")))
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, requestData.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(requestData, request);
        set23and35Fields(requestData, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        set38Field(requestData, request);
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        setField57ForUPLD(requestData, request);
        // Type code 11 in field 60 for pre-authorisation cancellation.
        set60Field("11", request);
        set61_3Field(requestData, request);
        setField64(request);
        RecordMessage recordMessage = getRecordMessage(request);
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    /* MDCC 转 EDC */
    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> requestData, TransactionApiListener transactionApiListener) {
        // Message type 0220 with processing code 960000. It adds field 6 (F6_CUT_AMOUNT) and field
        // 51, and sends no expiry in field 14.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, requestData.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "960000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, requestData.get("F4_AMOUNT")));
        // Field 6 is a second 12-digit BCD amount taken straight from F6_CUT_AMOUNT.
        request.setValue(6, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, requestData.get("F6_CUT_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        setPIn(requestData, request);
        set23and35Fields(requestData, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, requestData.get("F37_RET_REF_NUM")));
        set38Field(requestData, request);
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // Fields 49 and 51 come from the caller's map instead of set49Field, so both currency
        // codes must be three-character strings supplied by the caller.
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, requestData.get("F49_TRANSACTION_CURRENCY_CODE")));
        request.setValue(51, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, requestData.get("F51_CARDHOLDER_CURRENCY_CODE")));
        setField57ForUPLD(requestData, request);
        // Type code 00 in field 60 for this transfer.
        set60Field("00", request);
        set61_3Field(requestData, request);
        setField64(request);
        requestServer(transactionApiListener, request);
        return request;
    }

    // 查询余额(IC卡)
    @Override
    public IsoMessage checkBalance(Map<String, String> requestData, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, requestData.get("F2_CARD_NUM")));
        // Processing code 310000 with no field 4: a balance inquiry sends no amount.
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "310000"));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(requestData.get("F14_EXPIRATION_DATE")))
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, requestData.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(requestData, request);
        set23and35Fields(requestData, request);
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        // Chip data is required here as well; a missing F55_IC_CARD fails inside set55Field.
        set55Field(requestData, request);
        // Type code 01 in field 60 for the balance inquiry.
        set60Field("01", request);
        setField64(request);
        requestServer(transactionApiListener, request);
        return request;
    }

    /**
     * Chooses the entry mode in field 22 from whether a PIN block was supplied. With no PIN it
     * sets 052 and nothing else. With a PIN it sets 051, the PIN capture code 06 in field 26, the
     * 8-byte binary PIN block in field 52 and a fixed 16-digit field 53.
     */
    private void setPIn(Map<String, String> requestData, IsoMessage request) {
        // A null and an empty F52_PIN are both treated as no PIN.
        if (requestData.get("F52_PIN") == null || requestData.get("F52_PIN").isEmpty()) {
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "052"));
        } else {
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "051"));
            request.setValue(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            // F52_PIN is stored with binary encoding and length 8.
            request.setValue(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, requestData.get("F52_PIN")));
            request.setValue(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        }
    }

    /**
     * Builds field 60 from five BCD sub-fields and packs them as LLLVAR. The sub-fields are the
     * 2-digit type code, the 6-digit batch number from serialNumGenerator, then fixed 000, 6 and
     * 0. For example, set60Field("22") with batch 000123 yields 22, 000123, 000, 6, 0, a total of
     * 13 digits.
     */
    private void set60Field(String tradeType, IsoMessage request) {
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, tradeType));
        // The batch number is fetched anew on each call, so every message carries the generator's
        // current batch.
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "000"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "6"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
    }

    /**
     * Each of the two fields is independent and is set only when its map value is non-null and
     * non-empty; absent values leave the field out of the message entirely.
     */
    private void set23and35Fields(Map<String, String> requestData, IsoMessage request) {
        if (!TextUtils.isEmpty(requestData.get("F23_CARD_SERIAL"))) {
            request.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, requestData.get("F23_CARD_SERIAL")));
        }

        if (!TextUtils.isEmpty(requestData.get("F35_TRACK2"))) {
            request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, requestData.get("F35_TRACK2")));
        }
    }

    /**
     * Sends the chip data as a binary LLLVAR field. F55_IC_CARD is taken as a character string
     * holding two characters per byte, so the byte length is half the string length. For example,
     * a 300-character string gives length 150. A missing key throws NullPointerException at
     * tag55.length().
     */
    private void set55Field(Map<String, String> requestData, IsoMessage request) {
        String tag55 = requestData.get("F55_IC_CARD");
        IsoField field55 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        // The length must be set before the value; an odd-length string rounds down through
        // integer division.
        field55.setLength(tag55.length() / 2);
        field55.setValue(tag55);
        request.setValue(55, field55);
    }

    /**
     * Field 61 with three BCD sub-fields: a 6-digit original batch, a 6-digit original serial and
     * a 4-digit original date, read from F61_1_BATCH_NO, F61_2_SERIAL_NO and F61_3_TRADE_DATE and
     * packed as LLLVAR.
     */
    private void set61_3Field(Map<String, String> requestData, IsoMessage request) {
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, requestData.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, requestData.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, requestData.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
    }

    /**
     * Same layout as set61_3Field but without the date sub-field, giving 12 digits instead of 16.
     */
    private void set61_2Field(Map<String, String> requestData, IsoMessage request) {
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, requestData.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, requestData.get("F61_2_SERIAL_NO")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
    }

    /**
     * Field 38 is added only for a non-null value of exactly six characters. For example "A1B2C3"
     * is sent, while "12345" or "1234567" is silently dropped and the message goes out without
     * field 38.
     */
    private void set38Field(Map<String, String> requestData, IsoMessage request) {
        if (requestData.get("F38_AUTH_CODE") != null && !"".equals(requestData.get("F38_AUTH_CODE")) && requestData.get("F38_AUTH_CODE").length() == 6) {
            request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, requestData.get("F38_AUTH_CODE")));
        }
    }

    /**
     * Field 63 holds a single 3-character ASCII sub-field with the fixed value 000, packed as
     * LLLVAR.
     */
    private void set63Fields(IsoMessage request) {
        List<IsoField> fields63 = new ArrayList<>();
        fields63.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "000"));
        request.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields63));
    }

}
