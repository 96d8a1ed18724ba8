/*
 * Builds ISO 8583 request messages for a payment terminal, signs most transaction messages with a
 * MAC and hands each one to RequestHelper to be sent. Management calls build an 0800 or 0820
 * message, block on RequestHelper.requestServerSync and return its SocketResponse; these include
 * key download, sign-in, sign-off, parameter, AID and public-key download, and the synchronous
 * signature uploads. Card and scan-code transactions build an 0100, 0200 or 0220 message and add
 * shared fields through helpers (setPin, set49Field, setField47, setField55, setField57ForUPLD).
 * Field 64 comes last, through setField64, and the message is then sent asynchronously so that the
 * outcome reaches the TransactionApiListener. The injected serial-number generator fills field 11
 * and the batch subfield of field 60 for most requests, and the MAC calculator that signs requests
 * is also the one validateMac uses.
 */
package com.brarenor.pos.sdk.manage;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brarenor.j8583.HardNumGenerator;
import com.brarenor.j8583.MacCalculator;
import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.EncodingType;
import com.brarenor.j8583.type.FormatType;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.j8583.type.SocketResponse;
import com.brarenor.j8583.util.AsciiCodec;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.util.ChangeToHexUtil;
import com.brarenor.pos.sdk.util.RequestTransformUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于发送C+L的各种交易报文
 * 担负生成报文以及签名工作
 */
public class CILTransactionApi implements SdkTransactionApi {

    /**
     * Computes the MAC over a message's MAB; setField64, the inline signing in sale and
     * validateMac all use this one calculator.
     */
    protected MacCalculator macCalculator;
    /**
     * Source of the field 11 serial number and the 60.2 batch number; each build method asks it
     * for these values at build time.
     */
    protected com.brarenor.j8583.SerialNumGenerator serialNumGenerator;
    /**
     * Passed on by requestServer to RequestHelper.requestServerAsync; only the four- and
     * three-argument constructors set it.
     */
    protected MessageCalculator messageCalculator;
    /**
     * Built in every constructor from the same MAC calculator and serial-number generator held in
     * the fields above.
     */
    protected RequestTransformUtils transformUtils;
    /**
     * Supplies the device values for field 47; only the four-argument constructor sets it, and
     * while it is null setField47 adds no field 47.
     */
    protected HardNumGenerator hardNumGenerator;

    /**
     * Only this constructor sets hardNumGenerator, so only instances built here can add field 47
     * to sale and preAuth.
     */
    public CILTransactionApi(HardNumGenerator hardNumGenerator, com.brarenor.j8583.SerialNumGenerator serialNumGenerator,
    MacCalculator macCalculator, MessageCalculator messageCalculator) {
        this.serialNumGenerator = serialNumGenerator;
        this.macCalculator = macCalculator;
        this.messageCalculator = messageCalculator;
        this.hardNumGenerator = hardNumGenerator;
        transformUtils = new RequestTransformUtils(macCalculator, serialNumGenerator);
    }

    /**
     * Leaves hardNumGenerator null, so sale and preAuth send no field 47 from instances built this
     * way.
     */
    public CILTransactionApi(com.brarenor.j8583.SerialNumGenerator serialNumGenerator, MacCalculator macCalculator, MessageCalculator messageCalculator) {
        this.serialNumGenerator = serialNumGenerator;
        this.macCalculator = macCalculator;
        this.messageCalculator = messageCalculator;
        transformUtils = new RequestTransformUtils(macCalculator, serialNumGenerator);
    }

    /**
     * Leaves messageCalculator and hardNumGenerator null; asynchronous sends then pass a null
     * messageCalculator to RequestHelper, and field 47 is never added.
     */
    public CILTransactionApi(com.brarenor.j8583.SerialNumGenerator serialNumGenerator, MacCalculator macCalculator) {
        this.serialNumGenerator = serialNumGenerator;
        this.macCalculator = macCalculator;
        transformUtils = new RequestTransformUtils(macCalculator, serialNumGenerator);
    }

    /**
     * Synchronous 0800 request that carries only the terminal id, the merchant id and field 60,
     * with no serial number and no MAC. Field 60 holds a fixed 00, the current batch number and
     * network code 352. downloadTMK (350) and startUseTMK (351) use the same frame with a
     * different code.
     */
    @Override
    public SocketResponse downloadRSA() {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "352"));
        // Field 60 is an LLLVAR built from its subfield list, and the order of the list sets the
        // order of the subfields: 2-digit code, 6-digit batch, 3-digit network code.
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        return RequestHelper.requestServerSync(request);
    }

    /**
     * Same frame as downloadRSA but with network code 350, plus field 62 carrying four TLV tags
     * copied from the caller's map. A missing key still adds its tag, with a null value.
     */
    @Override
    public SocketResponse downloadTMK(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "350"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        // Field 62 is declared as binary LLLVAR and receives its content through setTlvTags, not
        // through a direct value.
        IsoField isoField62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        HashMap<String, String> tlvTags62 = new HashMap<>();
        tlvTags62.put("9F06", map.get("9F06"));
        tlvTags62.put("9F22", map.get("9F22"));
        tlvTags62.put("DF23", map.get("DF23"));
        tlvTags62.put("DF24", map.get("DF24"));
        isoField62.setTlvTags(tlvTags62);
        request.setValue(62, isoField62);
        return RequestHelper.requestServerSync(request);
    }

    /**
     * Same frame as downloadRSA with network code 351 and no further fields.
     */
    @Override
    public SocketResponse startUseTMK() {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "351"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        return RequestHelper.requestServerSync(request);
    }

    /**
     * Unlike the key calls, sign-in takes a fresh serial number for field 11 and adds field 63
     * with the ASCII subfield 003; field 60.3 is also 003. The map argument is never read.
     */
    @Override
    public SocketResponse signIn(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        List<IsoField> fields63 = new ArrayList<>();
        fields63.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "003"));
        request.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields63));

        return RequestHelper.requestServerSync(request);
    }

    /**
     * Sign-off uses message type 0820, network code 002 in field 60.3 and a fresh serial number;
     * it sends no field 63, and its map argument is never read.
     */
    public SocketResponse signOff(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "002"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        return RequestHelper.requestServerSync(request);
    }

    /**
     * Starts from buildSaleCommonRequest, then adds track 2 and field 47 before signing, because
     * the MAC has to cover every field. Field 64 is computed inline, the same way setField64 does
     * it. The RecordMessage is made before the asynchronous send, so it wraps the request only.
     */
    @Override
    public RecordMessage sale(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = buildSaleCommonRequest(map);

        // Track 2 is set here with no emptiness check, whereas preAuth adds it only when the map
        // holds a value.
        request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F35_TRACK2")));

        // setField47 reads F2_CARD_NUM without a null check, so a sale needs a card number of at
        // least six characters.
        setField47(map, request);
        // getMAB is read only after all data fields are in place; a field added after this point
        // would not be covered by the MAC.
        byte[] mab = request.getMAB();
        byte[] bytesMac = macCalculator.calcMac(mab);
        String mac = HexCodec.hexEncode(bytesMac, 0, bytesMac.length);
        // The MAC bytes are stored as hex in a field declared as 8 binary bytes, which matches 16
        // hex characters.
        request.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));

        // Built before sending; its second constructor argument is null, so the record holds the
        // request alone.
        RecordMessage recordMessage = getRecordMessage(request);

        // 发送请求
        requestServer(transactionApiListener, request);

        return recordMessage;
    }


    /**
     * Wraps the request in a RecordMessage whose second constructor argument is null; preAuth,
     * saleCancel, sCanCodeOrderRefund and the other card builders use it.
     */
    public RecordMessage getRecordMessage(IsoMessage request) {
        return new RecordMessage(request, null);
    }

    /**
     * Same body as getRecordMessage. The scan-code order, cancel, revoke and query calls use it,
     * while sCanCodeOrderRefund uses getRecordMessage.
     */
    public RecordMessage getRecordMessageForScancode(IsoMessage request) {
        return new RecordMessage(request, null);
    }

    /**
     * 0100 pre-authorisation with processing code 030000, field 25 set to 06 and field 60.1 set to
     * 10; the expiry date and track 2 are added only when present. Fields 47 and 49 and the
     * optional field 57 come from the shared helpers, and setField64 signs the finished message.
     */
    @Override
    public RecordMessage preAuth(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "030000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        // Only the first four characters go into the 4-digit BCD field, so 251231 becomes 2512. A
        // non-empty value shorter than four characters makes substring throw.
        if (!TextUtils.isEmpty(map.get("F14_EXPIRATION_DATE"))) {
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F14_EXPIRATION_DATE").substring(0, 4)));
        }

        // Sets field 22 in every case, and fields 26, 52 and 53 only when a PIN is present.
        setPin(map, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        if (!TextUtils.isEmpty(map.get("F35_TRACK2"))) {
            request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F35_TRACK2")));
        }
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // setField47 reads F2_CARD_NUM without a null check, so preAuth also needs a card number
        // of at least six characters.
        setField47(map, request);
        set49Field(request);
        setField57ForUPLD(map, request);
        // Five subfields: message code 10, the current batch, network code 003 and two
        // single-digit zeros.
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "10"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        // Signing is the last field step; any change to the message after this would leave field
        // 64 out of step with the MAB.
        setField64(request);
        RecordMessage recordMessage = getRecordMessage(request);

        // 发送请求
        requestServer(transactionApiListener, request);
        return recordMessage;
    }


    /**
     * 组装刷卡密码和IC卡密码
     */
    private void setPin(Map<String, String> map, IsoMessage request) {
        // A null or empty F52_PIN counts as no PIN. Without a PIN only field 22 is set: to the
        // caller's F22_POS_INPUT_STYLE if there is one, otherwise to 022.
        if (map.get("F52_PIN") == null || map.get("F52_PIN").isEmpty()) {
            if (TextUtils.isEmpty(map.get("F22_POS_INPUT_STYLE"))) {
                request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "022"));
            } else {
                request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F22_POS_INPUT_STYLE")));
            }
        } else {
            // With a PIN the default entry mode is 021 instead of 022, and a caller-given
            // F22_POS_INPUT_STYLE wins in both branches. For example, a PIN with an empty F22
            // gives 021, and no PIN with F22 set to 051 gives 051.
            if (TextUtils.isEmpty(map.get("F22_POS_INPUT_STYLE"))) {
                request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "021"));
            } else {
                request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F22_POS_INPUT_STYLE")));
            }
            // Fields 26, 52 and 53 are added together and only when a PIN exists: 26 is fixed at
            // 06, 52 holds the caller's PIN string as an 8-byte binary field, and 53 is a fixed
            // 16-digit BCD value.
            request.setValue(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            request.setValue(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, map.get("F52_PIN")));
            request.setValue(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        }
    }

    /**
     * 0200 completion of an earlier pre-authorisation: processing code 000000, field 25 set to 06,
     * the authorisation code in field 38, and field 61 naming the original batch, serial number
     * and date. Field 60.1 is 20, and no field 47 is added.
     */
    @Override
    public RecordMessage preAuthComplete(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(map.get("F14_EXPIRATION_DATE"))) {
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F14_EXPIRATION_DATE").substring(0, 4)));
        }

        setPin(map, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        if (!TextUtils.isEmpty(map.get("F35_TRACK2"))) {
            request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F35_TRACK2")));
        }
        // F38_AUTH_CODE is set with no presence check, so the original authorisation code must be
        // supplied.
        request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, map.get("F38_AUTH_CODE")));

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        setField57ForUPLD(map, request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "20"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        // Field 61 points at the original transaction: the 6-digit batch, the 6-digit serial
        // number and the 4-digit date from the map, in that order.
        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        setField64(request);

        RecordMessage recordMessage = getRecordMessage(request);

        // 发送请求
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    /**
     * Shared base for sale. It sets everything except track 2, field 47 and the MAC, which sale
     * adds itself so they come before signing. Field 25 is 00 and field 60.1 is 22.
     */
    private IsoMessage buildSaleCommonRequest(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(map.get("F14_EXPIRATION_DATE"))) {
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F14_EXPIRATION_DATE").substring(0, 4)));
        }

        setPin(map, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        setField57ForUPLD(map, request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "22"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        return request;
    }

    //消费撤销
    @Override
    public RecordMessage saleCancel(Map<String, String> map, TransactionApiListener transactionApiListener) {
        // 0200 void of a sale: processing code 200000, field 60.1 set to 23, the original
        // reference number in field 37, and the original batch and serial number in field 61, with
        // no date subfield. Track 2 and F37_REF_ID are set unconditionally and the authorisation
        // code only when present; field 57 is not added.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(map.get("F14_EXPIRATION_DATE"))) {
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F14_EXPIRATION_DATE").substring(0, 4)));
        }

        setPin(map, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F35_TRACK2")));
        // This method reads the reference number from F37_REF_ID, while preAuthCompleteCancel,
        // tips and mDCCTransferEDC read F37_RET_REF_NUM.
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, map.get("F37_REF_ID")));
        if (!TextUtils.isEmpty(map.get("F38_AUTH_CODE"))) {
            request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, map.get("F38_AUTH_CODE")));
        }
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "23"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        // Only two subfields here, batch and serial number; refund and the pre-authorisation
        // cancels also send the trade date.
        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        setField64(request);
        RecordMessage recordMessage = getRecordMessage(request);

        // 发送请求
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    //退货
    @Override
    public IsoMessage refund(Map<String, String> map, TransactionApiListener transactionApiListener) {
        // 0220 refund with processing code 200000 and field 60.1 set to 25; it returns the
        // IsoMessage itself, not a RecordMessage. Field 61 carries the original batch, serial
        // number and date, and field 63 holds a fixed ASCII 000.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(map.get("F14_EXPIRATION_DATE"))) {
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F14_EXPIRATION_DATE").substring(0, 4)));
        }

        setPin(map, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F35_TRACK2")));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, map.get("F37_REF_ID")));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);

        setField57ForUPLD(map, request);

        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "25"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        List<IsoField> fields63 = new ArrayList<>();
        fields63.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "000"));
        request.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields63));

        setField64(request);
        // 发送请求
        requestServer(transactionApiListener, request);
        return request;
    }

    //预授权完成撤销
    @Override
    public RecordMessage preAuthCompleteCancel(Map<String, String> map, TransactionApiListener transactionApiListener) {

        // 0200 with processing code 200000, field 25 set to 06 and field 60.1 set to 21. The
        // reference number comes from F37_RET_REF_NUM, not from F37_REF_ID as in saleCancel, so
        // callers have to fill the key this method reads.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(map.get("F14_EXPIRATION_DATE"))) {
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F14_EXPIRATION_DATE").substring(0, 4)));
        }

        setPin(map, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        if (!TextUtils.isEmpty(map.get("F35_TRACK2"))) {
            request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F35_TRACK2")));
        }
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, map.get("F37_RET_REF_NUM")));
        request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, map.get("F38_AUTH_CODE")));

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "21"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        setField64(request);

        RecordMessage recordMessage = getRecordMessage(request);

        // 发送请求
        requestServer(transactionApiListener, request);

        return recordMessage;
    }

    //预授权撤销
    @Override
    public RecordMessage preAuthCancel(Map<String, String> map, TransactionApiListener transactionApiListener) {

        // 0100 cancel with processing code 200000, field 60.1 set to 11 and field 38 from
        // F38_AUTH_CODE; unlike preAuthCompleteCancel it sends no field 37.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(map.get("F14_EXPIRATION_DATE"))) {
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F14_EXPIRATION_DATE").substring(0, 4)));
        }

        setPin(map, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));

        if (!TextUtils.isEmpty(map.get("F35_TRACK2"))) {
            request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F35_TRACK2")));
        }

        request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, map.get("F38_AUTH_CODE")));

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "11"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));


        setField64(request);

        RecordMessage recordMessage = getRecordMessage(request);

        // 发送请求
        requestServer(transactionApiListener, request);

        return recordMessage;
    }

    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> map, TransactionApiListener transactionApiListener) {
        // 0220 with processing code 960000 that carries two amounts, field 4 from F4_AMOUNT and
        // field 6 from F6_CUT_AMOUNT. Field 49 and the optional field 51 hold caller-supplied
        // currency codes instead of set49Field's fixed code.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "960000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(6, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F6_CUT_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));

        // Entry mode is 012 in both branches and F22_POS_INPUT_STYLE is ignored, unlike setPin;
        // the PIN only decides whether fields 26, 52 and 53 are added.
        if (map.get("F52_PIN") == null || map.get("F52_PIN").isEmpty()) {
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
        } else {
            request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
            request.setValue(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            request.setValue(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, map.get("F52_PIN")));
            request.setValue(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        }

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, map.get("F37_RET_REF_NUM")));
        if (!TextUtils.isEmpty(map.get("F38_AUTH_CODE"))) {
            request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, map.get("F38_AUTH_CODE")));
        }
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        // Field 49 comes from the map here and set49Field is not called, so a missing
        // F49_TRANSACTION_CURRENCY_CODE puts a null value into the field.
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, map.get("F49_TRANSACTION_CURRENCY_CODE")));

        if (!TextUtils.isEmpty(map.get("F51_CARDHOLDER_CURRENCY_CODE"))) {
            request.setValue(51, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, map.get("F51_CARDHOLDER_CURRENCY_CODE")));
        }

        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        List<IsoField> fields61 = new ArrayList<>();

        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
        setField64(request);

        requestServer(transactionApiListener, request);
        return request;
    }


    /**
     * 0500 message with network code 201 in field 60.3, carrying F48_ADDIO_DATA in field 48 and a
     * 6-character operator code in field 63. It sets no field 64 and returns nothing; the listener
     * receives the outcome.
     */
    public void mBatchClear(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0500");
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        // Field 14 here is six digits long and takes the whole F14_EXPIRATION_DATE value, unlike
        // the four-character substring used in the card transactions.
        request.setValue(14, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F14_EXPIRATION_DATE")));

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        request.setValue(48, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLLVAR, map.get("F48_ADDIO_DATA")));

        set49Field(request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "201"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        List<IsoField> fields63 = new ArrayList<>();
        fields63.add(new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, map.get("F63_1_OPER_CODE")));
        request.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields63));

        requestServer(transactionApiListener, request);
    }

    /**
     * Scan-code order with no card number, track 2 or PIN: fields 22, 23 and 25 all come from the
     * map, and field 62 holds F62_TERMINAL_STATUS as ASCII LLLVAR. The amount is read from
     * F4_AMOUNT, while the other scan-code calls read F4_TRADE_MONEY.
     */
    @Override
    public RecordMessage sCanCodeOrder(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F22_POS_INPUT_STYLE")));
        request.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F23_CARD_SERIAL")));
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, map.get("F25_POS_COND_CODE")));

        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        setField57ForUPLD(map, request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        // Field 62 here is a plain ASCII value, not a TLV map as in getAID or a subfield list as
        // in getParameterIndexList.
        request.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, map.get("F62_TERMINAL_STATUS")));

        setField64(request);
        RecordMessage recordMessage = getRecordMessageForScancode(request);

        // 发送请求
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    //扫码撤销
    @Override
    public RecordMessage sCanCodeOrderCancel(Map<String, String> map, TransactionApiListener transactionApiListener) {
        // Processing code 220000 and a fixed field 25 of 30; field 61 names only the original
        // batch and serial number. No field 57 is added.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "220000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_TRADE_MONEY")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F22_POS_INPUT_STYLE")));
        request.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F23_CARD_SERIAL")));
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "30"));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Field(request);

        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));

        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
        request.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, map.get("F62_TERMINAL_STATUS")));

        setField64(request);
        RecordMessage recordMessage = getRecordMessageForScancode(request);

        // 发送请求
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    //扫码撤销
    @Override
    public RecordMessage sCanCodeOrderRevoke(Map<String, String> map, TransactionApiListener transactionApiListener) {
        // Same as sCanCodeOrderCancel except that the processing code is 200000 instead of 220000.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_TRADE_MONEY")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F22_POS_INPUT_STYLE")));
        request.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F23_CARD_SERIAL")));
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "30"));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Field(request);

        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
        request.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, map.get("F62_TERMINAL_STATUS")));
        setField64(request);

        RecordMessage recordMessage = getRecordMessageForScancode(request);

        // 发送请求
        requestServer(transactionApiListener, request);

        return recordMessage;
    }

    //扫码查询
    @Override
    public RecordMessage sOrderQuery(final Map<String, String> map, TransactionApiListener transactionApiListener) {
        // Query with processing code 310000 and no amount. Field 60 has only two subfields, 00 and
        // the batch, and field 61 names the order's batch and serial number; the result is still
        // signed by setField64.
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "310000"));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F22_POS_INPUT_STYLE")));
        request.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F23_CARD_SERIAL")));
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, map.get("F25_POS_COND_CODE")));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        setField64(request);

        RecordMessage recordMessage = getRecordMessageForScancode(request);

        requestServer(transactionApiListener, request);

        return recordMessage;
    }

    /**
     * 0820 request whose network code comes from F60_3_NETWORK_MANAGE_CODE; field 62 is a subfield
     * list holding a 3-character ASCII terminal status. It is sent synchronously and without a
     * MAC.
     */
    @Override
    public SocketResponse getParameterIndexList(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F60_3_NETWORK_MANAGE_CODE")));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        List<IsoField> fields62 = new ArrayList<>();
        fields62.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, map.get("F62_TERMINAL_STATUS")));
        request.setValue(62, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields62));
        return RequestHelper.requestServerSync(request);
    }

    /**
     * 0800 frame like the key calls, but with the network code taken from the map and no field 62.
     */
    @Override
    public SocketResponse completeDownloadParameters(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F60_3_NETWORK_MANAGE_CODE")));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        return RequestHelper.requestServerSync(request);
    }

    /**
     * Asks for one AID entry: field 62 carries the single TLV tag 9F06 from the map, and field
     * 60.3 holds the network code from the map.
     */
    @Override
    public SocketResponse getAID(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F60_3_NETWORK_MANAGE_CODE")));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        IsoField isoField62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        Map<String, String> tlvTags62 = new HashMap<>();
        tlvTags62.put("9F06", map.get("9F06"));
        isoField62.setTlvTags(tlvTags62);
        request.setValue(62, isoField62);
        return RequestHelper.requestServerSync(request);
    }

    /**
     * Asks for one IC public key, identified by tags 9F22 and 9F06 that go into field 62 as TLV;
     * the network code comes from the map.
     */
    @Override
    public SocketResponse getICPublicKey(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F60_3_NETWORK_MANAGE_CODE")));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        IsoField isoField62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        HashMap<String, String> tlvTags62 = new HashMap<>();
        tlvTags62.put("9F22", map.get("9F22"));
        tlvTags62.put("9F06", map.get("9F06"));
        isoField62.setTlvTags(tlvTags62);
        request.setValue(62, isoField62);
        return RequestHelper.requestServerSync(request);
    }


    /**
     * 这个方法，需要确保报文是完成数据（即mab没有被修改过）
     */
    public boolean validateMac(byte[] mab, String receivedHexMac) {
        // Recomputes the MAC over the given bytes and compares hex strings with String.equals. The
        // match is therefore case-sensitive and depends on the caller's hex using the same letter
        // case as HexCodec. A null receivedHexMac throws NullPointerException.
        byte[] bytesMac = macCalculator.calcMac(mab);
        String hexMac = HexCodec.hexEncode(bytesMac, 0, bytesMac.length);
        return receivedHexMac.equals(hexMac);
    }

    /**
     * 0220 scan-code refund with processing code 200000 and field 25 set to 30. It adds the
     * optional field 57 and a three-part field 61 that includes the trade date, and it builds its
     * record with getRecordMessage, not getRecordMessageForScancode.
     */
    @Override
    public RecordMessage sCanCodeOrderRefund(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_TRADE_MONEY")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F22_POS_INPUT_STYLE")));
        request.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F23_CARD_SERIAL")));
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "30"));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        set49Field(request);
        setField57ForUPLD(map, request);

        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        List<IsoField> fields61 = new ArrayList<>();

        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
        request.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, map.get("F62_TERMINAL_STATUS")));
        setField64(request);
        RecordMessage recordMessage = getRecordMessage(request);

        // 发送请求
        requestServer(transactionApiListener, request);
        return recordMessage;
    }

    /**
     * 0200 balance enquiry with processing code 310000, no amount and field 60.1 set to 01; track
     * 2 is required, and the method returns the request itself.
     */
    @Override
    public IsoMessage checkBalance(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "310000"));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        if (!TextUtils.isEmpty(map.get("F14_EXPIRATION_DATE"))) {
            request.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F14_EXPIRATION_DATE").substring(0, 4)));
        }

        setPin(map, request);

        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F35_TRACK2")));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);

        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "01"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        setField64(request);

        // 发送请求
        requestServer(transactionApiListener, request);
        return request;
    }

    /**
     * Uploads electronic signature data as an 0820 message whose serial number and batch come from
     * the map (F11_SERIAL_NUM, F60_1_BATCH_NO) rather than from the generators. It sends through
     * the two-argument requestServerAsync, without the messageCalculator that requestServer
     * passes.
     */
    @Override
    public IsoMessage elecSignUpper(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_TRADE_MONEY")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F11_SERIAL_NUM")));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, map.get("F37_REF_ID")));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        // Field 55 holds the signature tags built by setField55, so it has to be set before
        // setField64 computes the MAC.
        setField55(map, request);

        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "07"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F60_1_BATCH_NO")));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F60_3_NETWORK_MANAGE_CODE")));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        // Field 62 here is binary LLLVAR taken from the map, unlike the ASCII field 62 of the
        // scan-code calls.
        request.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, map.get("F62_TERMINAL_STATUS")));
        setField64(request);
        RequestHelper.requestServerAsync(request, transactionApiListener);
        return request;
    }


    /**
     * 电子签名信息，保存在Field55中进行传送
     */
    private void setField55(Map<String, String> map, IsoMessage request) {
        // Collects the signature tags into a TLV map. FF00 is the merchant name from
        // CILSDK.getSystemParams, converted as GBK text, and FF02 is always the BCD value 01.
        // Every other tag is added only when the map holds a non-empty value, and the number
        // passed with each conversion is the size for that tag.
        HashMap<String, String> tlvTags = new HashMap<>();
        CILResponse.Info info = CILSDK.getSystemParams();

        // Missing system parameters or an empty merchant name leave FF00 out of the map instead of
        // sending it empty.
        if (info != null && !TextUtils.isEmpty(info.getMerName())) {
            tlvTags.put("FF00", ChangeToHexUtil.gbkChangeToHex(info.getMerName(), 40));
        }

        if (!TextUtils.isEmpty(map.get("FF01"))) {
            tlvTags.put("FF01", ChangeToHexUtil.gbkChangeToHex(map.get("FF01"), 25));
        }

        tlvTags.put("FF02", ChangeToHexUtil.bcdChangeToHex("01"));

        if (!TextUtils.isEmpty(map.get("FF03"))) {
            tlvTags.put("FF03", ChangeToHexUtil.asciiChangeToHex(map.get("FF03"), 11));
        }

        if (!TextUtils.isEmpty(map.get("FF04"))) {
            tlvTags.put("FF04", ChangeToHexUtil.asciiChangeToHex(map.get("FF04"), 11));
        }

        if (!TextUtils.isEmpty(map.get("FF06"))) {
            tlvTags.put("FF06", ChangeToHexUtil.bcdChangeToHex(map.get("FF06"), 7));
        }
        if (!TextUtils.isEmpty(map.get("FF07"))) {
            tlvTags.put("FF07", ChangeToHexUtil.asciiChangeToHex(map.get("FF07"), 6));
        }
        if (!TextUtils.isEmpty(map.get("FF0A"))) {
            tlvTags.put("FF0A", ChangeToHexUtil.asciiChangeToHex(map.get("FF0A"), 3));
        }
        if (!TextUtils.isEmpty(map.get("FF40"))) {
            tlvTags.put("FF40", ChangeToHexUtil.asciiChangeToHex(map.get("FF40"), 60));
        }

        // The tag map becomes the content of a binary LLLVAR field 55 through setTlvTags.
        IsoField isoField55 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        isoField55.setTlvTags(tlvTags);
        request.setValue(55, isoField55);
    }

    /**
     * Adds field 57 only when the map has a non-empty C2 value. The content, kept as hex, is the
     * ASCII bytes of UPLDC2, then a 3-digit ASCII byte count, then the C2 text in GBK. For
     * example, two Chinese characters give 4 GBK bytes and the count 004, so the field is 6 + 3 +
     * 4 = 13 bytes.
     */
    protected void setField57ForUPLD(Map<String, String> map, IsoMessage request) {
        if (!TextUtils.isEmpty(map.get("C2"))) {
            IsoField isoField57 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append(ChangeToHexUtil.asciiChangeToHex("UPLDC2"));
            //这边转模块默认gbk
            String gbkValue = ChangeToHexUtil.gbkChangeToHex(map.get("C2"));
            StringBuilder lengthBuffer = getThreeRightLength(gbkValue);
            stringBuffer.append(ChangeToHexUtil.asciiChangeToHex(lengthBuffer.toString()));
            stringBuffer.append(gbkValue);
            // setLength takes bytes, so the hex string's length is halved.
            isoField57.setLength(stringBuffer.length() / 2);
            isoField57.setValue(stringBuffer.toString());
            request.setValue(57, isoField57);
        }
    }

    /**
     * Turns a hex string's byte count into a decimal string left-padded with zeros to three
     * digits: 8 hex characters give 4 bytes and 004, 60 give 030, and 400 give 200 unchanged.
     * Counts of 1000 bytes or more come out as four or more digits with no padding.
     */
    @NonNull
    private StringBuilder getThreeRightLength(String gbkValue) {
        StringBuilder lengthBuffer = new StringBuilder();
        // Integer division by two, so for an odd-length hex string the last half-byte is left out
        // of the count.
        int length = gbkValue.length() / 2;
        lengthBuffer.append(length);
        switch (lengthBuffer.length()) {
            case 1:
                lengthBuffer.insert(0, "00");
                break;
            case 2:
                lengthBuffer.insert(0, "0");
                break;
        }
        return lengthBuffer;
    }

    /**
     * Always hands the last six characters of the card number to the generator first, then adds
     * field 47 only when a generator exists and isInuse() returns false. The field is a TLV block
     * of device and location values, with a prefix of PI and the block's three-digit byte length.
     */
    public void setField47(Map<String, String> map, IsoMessage request) {
        //每次交易都设置一下
        String carnNum = map.get("F2_CARD_NUM");
        // Needs a non-null card number of at least six characters, or substring throws; for
        // example, 1234567890123456 gives 123456.
        String last6Stream = carnNum.substring(carnNum.length() - 6, carnNum.length());
        // The random factor is set before the isInuse check, so the generator receives it even
        // when field 47 is then skipped.
        if (hardNumGenerator != null) {
            hardNumGenerator.setEncrypedRandomFactor(last6Stream);
        }
        if (hardNumGenerator == null || hardNumGenerator.isInuse()) {
            return;
        }
        IsoField isoField47 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        String longitude = map.get("longitude");      //经度
        String latitude = map.get("latitude");        //纬度
        String authenticationCode = hardNumGenerator.getAuthenticationCode();//组织认证码
        String deviceType = hardNumGenerator.getDeviceType();
        String hardNum = hardNumGenerator.getHardWareNum();      //机器码
        String hardEncrytedNum = hardNumGenerator.getHardWareEncryptedNum(); //硬件随机因子
        // Each generator value is read before close(), which is the last generator call in this
        // method.
        hardNumGenerator.close();
        String versionNum = map.get("version_number"); //软件版本号


        HashMap<String, String> tlvTags47 = new HashMap<>();

        // Tags 01 to 08 are each added only for a non-empty value. The number passed with most of
        // them is the size for that tag, while 07 is converted without one.
        if (!TextUtils.isEmpty(longitude)) {
            tlvTags47.put("01", ChangeToHexUtil.asciiChangeToHex(longitude, 10));
        }
        if (!TextUtils.isEmpty(latitude)) {
            tlvTags47.put("02", ChangeToHexUtil.asciiChangeToHex(latitude, 10));
        }
        if (!TextUtils.isEmpty(authenticationCode)) {
            tlvTags47.put("03", ChangeToHexUtil.asciiChangeToHex(authenticationCode, 5));
        }
        if (!TextUtils.isEmpty(deviceType)) {
            tlvTags47.put("04", ChangeToHexUtil.asciiChangeToHex(deviceType, 2));
        }
        if (!TextUtils.isEmpty(hardNum)) {
            tlvTags47.put("05", ChangeToHexUtil.asciiChangeToHex(hardNum, 50));
        }
        if (!TextUtils.isEmpty(last6Stream)) {
            tlvTags47.put("06", ChangeToHexUtil.asciiChangeToHex(last6Stream, 10));
        }
        if (!TextUtils.isEmpty(hardEncrytedNum)) {
            tlvTags47.put("07", ChangeToHexUtil.asciiChangeToHex(hardEncrytedNum));
        }
        if (!TextUtils.isEmpty(versionNum)) {
            tlvTags47.put("08", ChangeToHexUtil.asciiChangeToHex(versionNum, 8));
        }

        isoField47.setTlvTags(tlvTags47);

        // Read back after setTlvTags and then treated as hex, since its length is halved to get
        // the byte count.
        String lvTagHex = isoField47.getValue();
        // 前缀 "PI" + 三位长度
        StringBuilder text = getThreeRightLength(lvTagHex);
        text.insert(0, "PI");

        // Example: a TLV hex string of 40 characters is 20 bytes, which gives the text PI020. Its
        // 5 ASCII bytes plus the 20 TLV bytes make a 25-byte field.
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(ChangeToHexUtil.asciiChangeToHex(text.toString()));
        stringBuffer.append(lvTagHex);
        isoField47.setValue(stringBuffer.toString());

        // The length has to be recomputed here, because setValue replaced the TLV-only value with
        // the prefixed one.
        isoField47.setLength(isoField47.getValue().length() / 2);

        request.setValue(47, isoField47);
    }

    /**
     * Sets field 49 to the fixed Config.IsoMsg.TRANS_CURR code; it is protected, so a subclass can
     * supply another code.
     */
    protected void set49Field(IsoMessage request) {
        request.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TRANS_CURR));
    }


    /**
     * Must run after every other field is set. getMAB reads the message as it stands at that
     * moment, and the MAC computed over it is stored hex-encoded in the 8-byte field 64.
     */
    protected void setField64(IsoMessage request) {
        byte[] mab = request.getMAB();
        byte[] bytesMac = macCalculator.calcMac(mab);
        String mac = HexCodec.hexEncode(bytesMac, 0, bytesMac.length);
        request.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
    }

    /**
     * Synchronous form of the signature upload: it builds the same fields as the listener overload
     * and returns the SocketResponse from requestServerSync.
     */
    @Override
    public SocketResponse elecSignUpper(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_TRADE_MONEY")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F11_SERIAL_NUM")));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, map.get("F37_REF_ID")));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        setField55(map, request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "07"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F60_1_BATCH_NO")));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F60_3_NETWORK_MANAGE_CODE")));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        request.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, map.get("F62_TERMINAL_STATUS")));
        setField64(request);
        return RequestHelper.requestServerSync(request);
    }

    /**
     * 0820 upload with field 60.1 set to 08 and a fourth subfield from
     * F60_4_TERMINAL_READ_ABILITY. Fields 15 and 37 are optional here, and no card number, amount
     * or field 55 is sent.
     */
    @Override
    public SocketResponse partOfElecSignUpper(Map<String, String> map) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F11_SERIAL_NUM")));
        if (!TextUtils.isEmpty(map.get("F15_clear_data"))) {
            request.setValue(15, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F15_clear_data")));
        }
        if (!TextUtils.isEmpty(map.get("F37_REF_ID"))) {
            request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, map.get("F37_REF_ID")));
        }
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "08"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F60_1_BATCH_NO")));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, map.get("F60_3_NETWORK_MANAGE_CODE")));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, map.get("F60_4_TERMINAL_READ_ABILITY")));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        request.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, map.get("F62_TERMINAL_STATUS")));
        setField64(request);
        return RequestHelper.requestServerSync(request);
    }

    /**
     * 0220 tip with processing code 950000, a fixed entry mode of 012 and field 60 made of 95, the
     * batch and 000. The original reference number, the authorisation code and a field 61 with the
     * date come from the map. setPin is not called, so no PIN fields are sent.
     */
    @Override
    public IsoMessage tips(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "950000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, map.get("F37_RET_REF_NUM")));
        request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, map.get("F38_AUTH_CODE")));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "95"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "000"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
        setField64(request);
        // 发送请求
        requestServer(transactionApiListener, request);
        return request;
    }

    /**
     * Uses the same field 60 as tips (95, the batch, 000) and the same other fields; it differs
     * only in message type 0200 and processing code 200000.
     */
    @Override
    public IsoMessage tipsCancels(Map<String, String> map, TransactionApiListener transactionApiListener) {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        request.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, map.get("F2_CARD_NUM")));
        request.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        request.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, map.get("F4_AMOUNT")));
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
        request.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        request.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, map.get("F37_RET_REF_NUM")));
        request.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, map.get("F38_AUTH_CODE")));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(request);
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "95"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "000"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
        List<IsoField> fields61 = new ArrayList<>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, map.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, map.get("F61_3_TRADE_DATE")));
        request.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
        setField64(request);
        // 发送请求
        requestServer(transactionApiListener, request);
        return request;
    }

    /**
     * 0800 exchange with network code 850 and a fresh serial number. Field 62 is a 47-character
     * ASCII string, hex-encoded and sent as binary LLLVAR, and field 63 is the ASCII subfield 000.
     */
    @Override
    public SocketResponse posParameterExchange() {
        IsoMessage request = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        request.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));
        request.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        request.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "850"));
        request.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        // 62域: 终端参数串，按型号区分
        StringBuilder stringBuilder = new StringBuilder();
        // The segments add up to 3 + 10 + 20 + 4 + 10 = 47 characters; only the four-character
        // segment depends on the device.
        stringBuilder.append("XDL");
        stringBuilder.append("N900000000");
        stringBuilder.append("00000000000000000000");
        // Build.MODEL is compared exactly, so every other model string, including one in different
        // case, takes the 0000 branch.
        if (Build.MODEL.equals("KS8223")) {
            stringBuilder.append("0001");
        } else {
            stringBuilder.append("0000");
        }
        stringBuilder.append("0000000000");
        String str = stringBuilder.toString();
        // The ASCII bytes are hex-encoded because the binary field takes a hex value: 47 bytes
        // become 94 hex characters.
        byte[] bytes = AsciiCodec.string2Bytes(str);
        IsoField field62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, HexCodec.hexEncode(bytes, 0, bytes.length));
        request.setValue(62, field62);
        List<IsoField> fields63 = new ArrayList<>();
        // A fixed 3-character ASCII subfield, the same value that refund sends in field 63.
        fields63.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "000"));
        request.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields63));

        return RequestHelper.requestServerSync(request);
    }


    /**
     * Asynchronous send shared by most transaction builders; it always passes messageCalculator,
     * which is null when the two-argument constructor was used.
     */
    void requestServer(TransactionApiListener transactionApiListener, IsoMessage request) {
        RequestHelper.requestServerAsync(request, messageCalculator, transactionApiListener);
    }
}
