/*
 * Builds ISO 8583 request messages for card payments, scan-code orders, settlement, signature
 * upload and terminal management, and hands each one to RequestHelper for sending. Builders
 * combine values from the caller's params map, the terminal and merchant IDs in Config.IsoMsg, and
 * batch or serial numbers from serialNumGenerator. The card, scan-code and signature-upload
 * builders then take the message's MAB, run it through macCalculator and store the hex result in
 * field 64 as the last field set. Methods that take a TransactionApiListener send asynchronously,
 * mostly through requestServer, which chooses an encrypted or plain path from a configuration
 * flag. Methods without a listener block on a synchronous send and return its SocketResponse.
 * Several builders also wrap the request in a RecordMessage, and the scan-code ones tag it with a
 * "batch:serial" id read from a reversal message that transformUtils derives from the request.
 */
package com.brarenor.pos.sdk.manage;

import android.text.TextUtils;

import com.brarenor.j8583.MacCalculator;
import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.j8583.SerialNumGenerator;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.exception.IsoParseException;
import com.brarenor.j8583.type.EncodingType;
import com.brarenor.j8583.type.FormatType;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.j8583.type.SocketResponse;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.util.ChangeToHexUtil;
import com.brarenor.pos.sdk.util.RequestTransformUtils;
import com.brarenor.pos.sdk.util.SupportFuncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SdkTransactionApi的实现类，组装ISO8583报文并发送到服务端
 */
public class CILTransactionApi implements SdkTransactionApi {

    // MAC计算
    protected MacCalculator macCalculator;

    // 流水号等
    protected SerialNumGenerator serialNumGenerator;

    // 报文加密
    protected MessageCalculator messageCalculator;

    // 请求转换类
    protected RequestTransformUtils transformUtils;

    private String msgEncryptFlag = null;


    /**
     * Full constructor used when messages may be sent encrypted. transformUtils is built from the
     * same macCalculator and serialNumGenerator instances passed here, so reversal messages it
     * derives for the scan-code records share the MAC source and batch/serial values with the
     * requests this class builds.
     */
    public CILTransactionApi(SerialNumGenerator serialNumGenerator,
                             MacCalculator macCalculator, MessageCalculator messageCalculator) {
        this.serialNumGenerator = serialNumGenerator;
        this.macCalculator = macCalculator;
        this.messageCalculator = messageCalculator;
        this.transformUtils = new RequestTransformUtils(macCalculator,
                serialNumGenerator);
    }


    /**
     * Same wiring as the three-argument constructor except that messageCalculator stays null.
     * Within this class that field is read only by requestServer, on the branch taken when
     * encryption support is reported, where it is passed to RequestHelper.requestServerEncryption.
     */
    public CILTransactionApi(SerialNumGenerator serialNumGenerator,
                             MacCalculator macCalculator) {
        this.serialNumGenerator = serialNumGenerator;
        this.macCalculator = macCalculator;
        this.transformUtils = new RequestTransformUtils(macCalculator,
                serialNumGenerator);
    }


    /*
    ** RSA公钥下载
    */
    @Override
    public SocketResponse downloadRSA() {
        // Synchronous management request with MTI 0800 carrying only the terminal ID (field 41, 8
        // ASCII characters), merchant ID (field 42, 15 ASCII characters) and field 60. No serial
        // number, no MAC and no params are involved, so it can be sent before any key material is
        // in place.
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0800");
        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.TERMINAL_ID));
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.MERCHANT_ID));

        // Field 60 is an LLLVAR field built from sub-fields in list order: a two-digit value, the
        // six-digit batch number from serialNumGenerator and a three-digit code. Across
        // downloadRSA, downloadTMK, startUseTMK, signIn and signOff the first two sub-fields are
        // the same and only the code changes: 352 here, 350, 351, 003 and 002 respectively.
        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "352"));
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));
        // Blocks until RequestHelper returns the SocketResponse; this path skips the encryption
        // check that requestServer performs for listener-based sends.
        return RequestHelper.requestServerSychronized(requestMsg);
    }


    /*
    ** 商户密钥下载
    */
    @Override
    public SocketResponse downloadTMK(Map<String, String> params) {
        // Same 0800 frame as downloadRSA with code 350 in field 60, plus a field 62 that carries
        // four TLV tags copied from params under their own tag names.
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0800");
        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.TERMINAL_ID));
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.MERCHANT_ID));

        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "350"));
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // Field 62 is declared as binary LLLVAR and filled through setTlvTags rather than a single
        // value, so IsoField builds its content from the tag map. A key missing from params is put
        // into the map with a null value, since params.get returns null for it.
        IsoField isoField62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY,
                FormatType.FORMAT_TYPE_LLLVAR);
        HashMap<String, String> tlvTags62 = new HashMap<String, String>();
        tlvTags62.put("9F06", params.get("9F06"));
        tlvTags62.put("9F22", params.get("9F22"));
        tlvTags62.put("DF23", params.get("DF23"));
        tlvTags62.put("DF24", params.get("DF24"));
        isoField62.setTlvTags(tlvTags62);

        requestMsg.setValue(62, isoField62);
        // Synchronous send, no MAC; the caller reads the outcome from the returned SocketResponse.
        return RequestHelper.requestServerSychronized(requestMsg);
    }


    /*
    ** 商户启用密钥
    */
    @Override
    public SocketResponse startUseTMK() {
        // Takes no parameters: the request holds only terminal ID, merchant ID and field 60 with
        // code 351, sent synchronously without a MAC.
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0800");
        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.TERMINAL_ID));
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.MERCHANT_ID));

        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "351"));
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));
        return RequestHelper.requestServerSychronized(requestMsg);
    }


    /*
    ** 签到
    */
    @Override
    public SocketResponse signIn(Map<String, String> params) {
        // Unlike the key-download requests, this one draws a serial number into field 11 and adds
        // field 63. params is accepted but not read.
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0800");

        // Field 11 is six BCD digits taken from serialNumGenerator.getSerialNum() once per
        // request.
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));

        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.TERMINAL_ID));
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // Field 63 is an LLLVAR list holding one three-character ASCII sub-field, here the fixed
        // text 003.
        List<IsoField> fields63 = new ArrayList<IsoField>();
        fields63.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "003"));
        requestMsg.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields63));

        return RequestHelper.requestServerSychronized(requestMsg);
    }

    
    public SocketResponse signOff(Map<String, String> params) {
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0820");
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));
        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.TERMINAL_ID));
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "002"));
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));
        return RequestHelper.requestServerSychronized(requestMsg);
    }


    @Override
    public RecordMessage sale(Map<String, String> params, TransactionApiListener listener) {

        // buildSaleCommonRequest supplies every field except track 2 and the MAC; sale adds those
        // two, in that order, so that field 35 is part of the MAC input.
        IsoMessage requestMsg = buildSaleCommonRequest(params);

        // Field 35 is BCD LLVAR: its length prefix comes from the F35_TRACK2 value, so no fixed
        // length is given here.
        requestMsg.setValue(35, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F35_TRACK2")));

        // The MAB is taken only after every other field is set; a field added after this call
        // would not be covered by the MAC in field 64.
        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);

        // hexEncode writes two hex characters per MAC byte, so an 8-byte result becomes 16
        // characters; field 64 is declared as 8 bytes of binary and receives that text.
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        // The record is created before the message is sent, so the caller gets it back whatever
        // the network outcome; its uid is null because getRecordMessage passes none.
        RecordMessage msg = getRecordMessage(requestMsg);
        // Asynchronous: the result reaches the listener, while sale returns right away with the
        // RecordMessage.
        requestServer(listener, requestMsg);

        return msg;
    }

    /**
     * Wraps the request in a RecordMessage with a null uid. Card builders use this, unlike the
     * scan-code builders, which compute a "batch:serial" uid through getRecordMessageForScancode.
     */
    public RecordMessage getRecordMessage(IsoMessage requestMsg) {
        String uid = null;

        RecordMessage msg = new RecordMessage(requestMsg, uid);
        return msg;
    }

    /**
     * 生成冲正报文，并返回"批次号:流水号"形式的记录标识
     */
    public String insertRecordBeforeTransaction(IsoMessage requestMsg) {
        byte[] cancelIso = null;

        try {
            // If makeToCancel throws IsoParseException the stack trace is printed and execution
            // continues; the uid is still built from requestMsg, so a failed reversal does not
            // stop this method.
            IsoMessage cancelMessage = transformUtils.makeToCancel(requestMsg);
            cancelIso = cancelMessage.getBytesWithLenHeader();
        } catch (IsoParseException e1) {
            e1.printStackTrace();
        }

        // Index 1 is the second entry of field 60, where every builder here places the batch
        // number; reordering field 60's sub-fields would make this read a different value.
        String batchNo = requestMsg.getValue(60).getSubFields().get(1).getValue();
        String serialNo = requestMsg.getValue(11).getValue();

        // For example, batch 000001 and serial 000027 give the uid "000001:000027".
        String uid = batchNo + ":" + serialNo;
        return uid;
    }


    /**
     * 扫码交易生成记录
     */
    public RecordMessage getRecordMessageForScancode(IsoMessage requestMsg) {

        // Computes the uid from a reversal message before building the record; if that derivation
        // fails the RecordMessage is created with a null uid.
        String uid = insertRecordBeforeTransactionForScancode(requestMsg);

        return new RecordMessage(requestMsg, uid);
    }

    /**
     * Scan-code counterpart of insertRecordBeforeTransaction: it builds the reversal with
     * makeToCancelQR and reads batch and serial from that reversal message rather than from
     * requestMsg.
     */
    public String insertRecordBeforeTransactionForScancode(IsoMessage requestMsg) {
        byte[] cancelIso = null;
        IsoMessage cancelMessage = null;

        try {
            // getBytesWithLenHeader runs right after the reversal is built; an IsoParseException
            // from either call is printed and leaves cancelMessage as it stood when the exception
            // occurred.
            cancelMessage = transformUtils.makeToCancelQR(requestMsg);
            cancelIso = cancelMessage.getBytesWithLenHeader();
        } catch (IsoParseException e1) {
            e1.printStackTrace();
        }

        // Returns null when makeToCancelQR threw before assigning cancelMessage, so a missing
        // reversal yields a null uid instead of an exception here.
        if (cancelMessage == null) {
            return null;
        }

        // The uid comes from the reversal's field 60 sub-field 1 and field 11, joined as
        // "batch:serial", for example "000003:000112".
        String batchNo = cancelMessage.getValue(60).getSubFields().get(1).getValue();
        String serialNo = cancelMessage.getValue(11).getValue();

        String uid = batchNo + ":" + serialNo;
        return uid;

    }

    /**
     * Card pre-authorisation with MTI 0100, processing code 030000 and field 25 set to 06. It
     * needs F2_CARD_NUM, F4_AMOUNT, F14_EXPIRATION_DATE and F35_TRACK2 in params; F14 must be
     * non-null and at least four characters long because substring(0, 4) is applied, otherwise a
     * runtime exception is thrown before anything is sent.
     */
    @Override
    public RecordMessage preAuth(Map<String, String> params, TransactionApiListener listener) {
        /**
         * ISO8583消息组装
         */
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0100");

        /**
         * 填充prot2数据域
         */
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));

        /**
         * 填充prot3数据域
         */
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "030000"));

        /**
         * 填充prot4数据域
         */
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));

        /**
         * 填充prot11数据域
         */
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));

        /**
         * 填充prot14数据域
         */
        requestMsg.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD,
                params.get("F14_EXPIRATION_DATE").substring(0, 4)));

        // Sets field 22 and, when a PIN is present, fields 26, 52 and 53; see setPin for the two
        // branches.
        setPin(params, requestMsg);

        /**
         * 填充prot25数据域
         */
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "06"));

        /**
         * 填充prot35数据域
         */
        requestMsg.setValue(35, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F35_TRACK2")));

        /**
         * 填充prot41数据域
         */
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));
        /**
         * 填充prot42数据域
         */
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        /**
         * 填入货币代码
         */
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));

        /**
         * 填充prot60数据域
         */
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 here has five sub-fields: the two-digit value 10, the batch number, 003 and two
        // one-digit zeros. The batch stays at index 1, which insertRecordBeforeTransaction relies
        // on.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "10"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // Every field except 64 is in place at this point, so the MAC covers the complete request.
        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);

        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        /**
         * 填入mac值
         */
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        // The record wraps the same IsoMessage object that is sent next, including field 64.
        RecordMessage msg = getRecordMessage(requestMsg);

        // Goes through requestServer, so encryption is applied when the configuration flag reports
        // support for it.
        requestServer(listener, requestMsg);

        return msg;
    }


    /**
     * Shared by the card builders to choose between PIN and no-PIN entry. Callers may pass any
     * map; a missing or empty F52_PIN key means no PIN.
     */
    private void setPin(Map<String, String> params, IsoMessage requestMsg) {
        // params.get is evaluated twice; both checks must pass, so an empty string takes the else
        // branch exactly like a missing key.
        if (params.get("F52_PIN") != null && !params.get("F52_PIN").isEmpty()) {
            requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "021"));
            requestMsg.setValue(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            // Field 52 carries the F52_PIN value as 8 bytes of binary, passed through unchanged;
            // field 53 gets a fixed 16-digit BCD value.
            requestMsg.setValue(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, params.get("F52_PIN")));
            requestMsg.setValue(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            // Without a PIN only field 22 is set, to 022, and fields 26, 52 and 53 stay absent
            // from the message and from the MAC input.
            requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "022"));
        }
    }

    /**
     * Completes an earlier pre-authorisation with MTI 0200 and processing code 000000; it adds the
     * auth code in field 38 and the original transaction's batch, serial and date in field 61.
     */
    @Override
    public RecordMessage preAuthComplete(Map<String, String> params, TransactionApiListener listener) {
        /**
         * ISO8583消息组装
         */
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");

        /**
         * 填充prot2数据域
         */
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));

        /**
         * 填充prot3数据域
         */
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "000000"));

        /**
         * 填充prot4数据域
         */
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));

        /**
         * 填充prot11数据域
         */
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));

        /**
         * 填充prot14数据域
         */
        requestMsg.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD,
                params.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPin(params, requestMsg);

        /**
         * 填充prot25数据域
         */
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "06"));

        /**
         * 填充prot35数据域
         */
        requestMsg.setValue(35, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F35_TRACK2")));

        /**
         * 填充prot38数据域
         */
        requestMsg.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F38_AUTH_CODE"))); // 6

        /**
         * 填充prot41数据域
         */
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));
        /**
         * 填充prot42数据域
         */
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        /**
         * 填入货币代码
         */
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));

        /**
         * 填充prot60数据域
         */
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 starts with 20 here; the other four sub-fields match preAuth.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "20"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // Field 61 lists the original transaction's batch (6 digits), serial (6 digits) and date
        // (4 digits) as BCD sub-fields, in that order, all taken from params.
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F61_3_TRADE_DATE")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));


        // The MAC is computed after field 61, so the reference to the original transaction is
        // protected by it too.
        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        /**
         * 填入mac值
         */
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        RecordMessage msg = getRecordMessage(requestMsg);

        requestServer(listener, requestMsg);

        return msg;
    }

    /**
     * Builds the shared part of a sale: MTI 0200, processing code 000000, field 25 set to 00 and
     * field 60 starting with 22. It leaves fields 35 and 64 unset; sale adds them, and the MAC
     * must be computed after field 35 is in.
     */
    private IsoMessage buildSaleCommonRequest(Map<String, String> params) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");
        // 填充prot2数据域
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));
        // 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "000000"));
        // 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));
        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));
        // 填充prot14数据域
        requestMsg.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD,
                params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        // Runs after field 14, so F14_EXPIRATION_DATE must already hold at least four characters
        // or the substring call above throws first.
        setPin(params, requestMsg);
        // 填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "00"));
        // 填充prot41数据域
        requestMsg.setValue(
                41,// 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));
        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        // 填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));
        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // The two-digit start of field 60 is what differs between the card builders: 22 for sale,
        // 10 for preAuth, 20 for preAuthComplete, 23 for saleCancel, 25 for refund, 21 for
        // preAuthCompleteCancel, 11 for preAuthCancel, 01 for checkBalance and 95 for tips and
        // tipsCancels.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "22"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        return requestMsg;
    }


    /**
     * Reverses a sale with MTI 0200, processing code 200000 and the original reference number from
     * F37_REF_ID in field 37.
     */
    @Override
    public RecordMessage saleCancel(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");
        // 填充prot2数据域
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));

        // 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));
        // 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));
        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));
        // 填充prot14数据域
        requestMsg.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD,
                params.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPin(params, requestMsg);
        // 填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "00"));
        // 填充prot35数据域
        requestMsg.setValue(35, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F35_TRACK2")));
        // 填充prot37数据域
        requestMsg.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F37_REF_ID"))); // 12
        // 填充prot38数据域
        if (!TextUtils.isEmpty(params.get("F38_AUTH_CODE"))) {
            // Field 38 is added only when F38_AUTH_CODE is non-empty per TextUtils.isEmpty;
            // otherwise the field is left out and so is absent from the MAC input.
            requestMsg.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII,
                    params.get("F38_AUTH_CODE"))); // 6
        }
        // 填充prot41数据域
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));
        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));
        // 填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));
        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "23"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));
        // 填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        // Unlike preAuthComplete, field 61 here carries only the original batch and serial,
        // without the trade date.
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        // MAC over all fields set so far, including the optional field 38 when present.
        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);
        // 填入mac值
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        RecordMessage msg = getRecordMessage(requestMsg);

        requestServer(listener, requestMsg);

        return msg;
    }


    /**
     * Refund sent as MTI 0220 with field 63 added. It returns the IsoMessage itself instead of a
     * RecordMessage, so no record uid is produced for it.
     */
    @Override
    public IsoMessage refund(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0220");

        // 填充prot2数据域
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));

        // 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));

        // 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));

        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));

        // 填充prot14数据域
        requestMsg.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD,
                params.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPin(params, requestMsg);

        // 填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "00"));

        // 填充prot35数据域
        requestMsg.setValue(35, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F35_TRACK2")));

        // 填充prot37数据域
        requestMsg.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F37_REF_ID"))); // 12

        // 填充prot41数据域
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));

        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        // 填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));

        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 starts with 25; the batch stays at sub-field index 1.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "25"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F61_3_TRADE_DATE")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        // Field 63 holds one three-character ASCII sub-field with the text 000, the same shape
        // signIn uses with 003.
        List<IsoField> fields63 = new ArrayList<IsoField>();
        fields63.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "000"));
        requestMsg.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields63));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        // 填入mac值
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        // Sent after field 64 is set; the returned object is the same message that was handed to
        // requestServer.
        requestServer(listener, requestMsg);

        return requestMsg;
    }


    /**
     * Cancels a pre-authorisation completion. Field 37 is read from the key F37_RET_REF_NUM, not
     * the F37_REF_ID key saleCancel uses, so callers must fill the right key for each method or
     * field 37 gets a null value.
     */
    @Override
    public RecordMessage preAuthCompleteCancel(Map<String, String> params, TransactionApiListener listener) {

        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");
        // 填充prot2数据域
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));

        // 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));

        // 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));

        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));

        // 填充prot14数据域
        requestMsg.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD,
                params.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPin(params, requestMsg);

        // 填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "06"));

        // 填充prot35数据域
        requestMsg.setValue(35, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F35_TRACK2")));

        // 填充prot37数据域
        requestMsg.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F37_RET_REF_NUM"))); // 12

        // 填充prot38数据域
        requestMsg.setValue(38, new IsoField(
                6, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F38_AUTH_CODE")));

        // 填充prot41数据域
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));

        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        // 填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));

        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 starts with 21; the rest matches the other card builders.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "21"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F61_3_TRADE_DATE")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        // 填入mac值
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        RecordMessage msg = getRecordMessage(requestMsg);

        requestServer(listener, requestMsg);

        return msg;
    }


    /**
     * Cancels a pre-authorisation with MTI 0100 (the same MTI as preAuth), processing code 200000
     * and field 25 set to 06. Field 38 is set unconditionally from F38_AUTH_CODE.
     */
    @Override
    public RecordMessage preAuthCancel(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0100");
        // 填充prot2数据域
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));

        // 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));

        // 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));

        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));

        // 填充prot14数据域
        requestMsg.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD,
                params.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPin(params, requestMsg);

        // 填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "06"));

        // 填充prot35数据域
        requestMsg.setValue(35, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F35_TRACK2")));

        // 填充prot38数据域
        requestMsg.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, params.get("F38_AUTH_CODE")));

        // 填充prot41数据域
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));

        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        // 填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));

        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 starts with 11, and field 61 below carries batch, serial and date of the
        // original pre-authorisation.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "11"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F61_3_TRADE_DATE")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));


        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        // 填入mac值
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        RecordMessage msg = getRecordMessage(requestMsg);

        requestServer(listener, requestMsg);

        return msg;
    }


    /**
     * Sent as MTI 0220 with processing code 960000. It carries a second amount in field 6 and two
     * currency codes from params, fields 49 and 51, instead of the fixed 156 the other card
     * builders put in field 49. It needs no expiration date or track 2.
     */
    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0220");
        // 填充prot2数据域
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));
        // 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "960000"));
        // 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));
        // 填充prot6数据域
        requestMsg.setValue(6, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F6_CUT_AMOUNT")));
        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));
        // 填充prot22数据域，有PIN时同时填充26、52、53域
        if (params.get("F52_PIN") != null && !params.get("F52_PIN").isEmpty()) {
            // Field 22 is set to 012 in both branches; only fields 26, 52 and 53 depend on whether
            // a non-empty F52_PIN was given.
            requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
            requestMsg.setValue(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            requestMsg.setValue(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, params.get("F52_PIN")));
            requestMsg.setValue(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
        }
        // 填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "00"));

        // 填充prot37数据域
        requestMsg.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F37_RET_REF_NUM")));
        // 填充prot38数据域
        if (!TextUtils.isEmpty(params.get("F38_AUTH_CODE"))) {
            requestMsg.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII,
                    params.get("F38_AUTH_CODE")));
        }
        // 填充prot41数据域
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));
        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        // 填入交易付款币种代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F49_TRANSACTION_CURRENCY_CODE")));

        // 填入交易持卡币种代码
        requestMsg.setValue(51, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F51_CARDHOLDER_CURRENCY_CODE")));

        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 starts with 00 here, followed by batch, 003 and two zero sub-fields.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));
        // 填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        // Original batch, serial and trade date, same layout as in refund.
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F61_3_TRADE_DATE")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        // 填入mac值
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        requestServer(listener, requestMsg);

        return requestMsg;
    }


    /**
     * Settlement-style request with MTI 0500, sent asynchronously without a MAC and returning
     * nothing. Field 14 here takes the whole F14_EXPIRATION_DATE value as six BCD digits instead
     * of the first four characters used by the card builders.
     */
    public void mBatchClear(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0500");

        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));
        // 填充prot14数据域
        requestMsg.setValue(14, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                params.get("F14_EXPIRATION_DATE")));
        // 填充prot41数据域
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));
        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));
        // 填充prot48数据域
        requestMsg.setValue(48, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLLVAR,
                params.get("F48_ADDIO_DATA")));
        // 填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));
        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 has three sub-fields, ending in 201; no one-digit sub-fields follow.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "201"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));
        // 填入操作员代码
        List<IsoField> fields63 = new ArrayList<IsoField>();
        // Field 63 carries the operator code from F63_1_OPER_CODE as one six-character ASCII
        // sub-field.
        fields63.add(new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, params.get("F63_1_OPER_CODE")));
        requestMsg.setValue(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields63));
        // Uses requestServer, so the encryption choice applies even though no MAC is attached.
        requestServer(listener, requestMsg);
    }


    /**
     * Scan-code order with MTI 0200 and processing code 000000. It carries no card number, expiry
     * or track data; entry mode, card serial and condition code come from params, and field 62
     * holds F62_TERMINAL_STATUS as a plain ASCII LLLVAR value.
     */
    @Override
    public RecordMessage sCanCodeOrder(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");

        // 1 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "000000"));
        // 2.填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));// 交易金额
        // 3.填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));
        // 4.填充prot22数据域
        requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F22_POS_INPUT_STYLE")));// pos输入方式
        // 5.填充prot23数据域
        requestMsg.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F23_CARD_SERIAL")));// 卡序列号
        // 6.填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                params.get("F25_POS_COND_CODE")));// pos条件码

        // Terminal and merchant IDs come from Config, not params, as in every builder here.
        requestMsg.setValue(41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));// 终端号
        requestMsg.setValue(42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));// 商户号

        // 7.填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));// 结算币种， 固定值 156

        // 8.填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 has the same five-sub-field shape as the card builders, starting with 00.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));// 批次号
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 9.填充prot62数据域
        requestMsg.setValue(62, new IsoField(
                EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR,
                params.get("F62_TERMINAL_STATUS")));

        // MAC over everything including field 62, since 62 is set before this call.
        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));
        // Unlike the card builders, the record gets a "batch:serial" uid derived from a reversal
        // message, or null if that derivation fails; this happens before sending.
        RecordMessage msg = getRecordMessageForScancode(requestMsg);

        requestServer(listener, requestMsg);

        return msg;
    }


    /**
     * Scan-code cancel with processing code 220000 and field 25 fixed at 30. The amount comes from
     * F4_TRADE_MONEY, not F4_AMOUNT. It returns the sent IsoMessage and builds no record.
     */
    @Override
    public IsoMessage sCanCodeOrderCancel(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");

        // 1 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "220000"));
        // 2.填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_TRADE_MONEY")));// 交易金额
        // 3.填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));
        // 4.填充prot22数据域
        requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F22_POS_INPUT_STYLE")));// pos输入方式
        // 5.填充prot23数据域
        requestMsg.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F23_CARD_SERIAL")));// 卡序列号
        // 6.填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "30"));

        requestMsg.setValue(41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));// 终端号
        requestMsg.setValue(42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));// 商户号

        // 7.填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));// 结算币种， 固定值 156

        // 8.填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));// 批次号
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 9.填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        // Original batch and serial only, no date, matching saleCancel.
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        // 10.填充prot62数据域
        requestMsg.setValue(62, new IsoField(
                EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR,
                params.get("F62_TERMINAL_STATUS")));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));
        // requestServer runs after field 64 is set so the sent message carries its MAC.
        requestServer(listener, requestMsg);
        return requestMsg;
    }


    /**
     * Scan-code revoke: same field layout as sCanCodeOrderCancel but processing code 200000, and
     * it returns a RecordMessage with a uid derived from a reversal message.
     */
    @Override
    public RecordMessage sCanCodeOrderRevoke(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");

        // 1 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));// 交易类型码
        // 2.填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_TRADE_MONEY")));// 交易金额
        // 3.填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));// 交易流水号
        // 4.填充prot22数据域
        requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F22_POS_INPUT_STYLE")));// pos输入方式
        // 5.填充prot23数据域
        requestMsg.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F23_CARD_SERIAL")));// 卡序列号
        // 6.填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "30"));

        requestMsg.setValue(41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));// 终端号
        requestMsg.setValue(42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));// 商户号

        // 7.填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));// 结算币种;固定值156（人民币）

        // 8.填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));// 批次号
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 9.填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        // 10.填充prot62数据域
        requestMsg.setValue(62, new IsoField(
                EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR,
                params.get("F62_TERMINAL_STATUS")));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        // Record creation precedes requestServer, so any exception while deriving the reversal is
        // caught and printed there before the send starts.
        RecordMessage msg = getRecordMessageForScancode(requestMsg);

        requestServer(listener, requestMsg);

        return msg;
    }


    /**
     * Scan-code order query with processing code 310000 and no amount field. It returns nothing;
     * the listener is the only channel for the reply.
     */
    @Override
    public void sOrderQuery(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");

        // 1 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "310000"));
        // 2.填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));
        // 3.填充prot22数据域
        requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F22_POS_INPUT_STYLE")));// pos输入方式
        // 4.填充prot23数据域
        requestMsg.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F23_CARD_SERIAL")));// 卡序列号
        // 5.填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                params.get("F25_POS_COND_CODE")));

        requestMsg.setValue(41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));// 终端号
        requestMsg.setValue(42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));// 商户号

        // 6.填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));// 结算币种， 固定值 156

        // 7.填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 has only two sub-fields here, the value 00 and the batch number.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));// 批次号
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 8.填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        // MAC still covers fields 60 and 61 even though this is a query.
        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));
        requestServer(listener, requestMsg);
    }


    /**
     * Sends terminal status synchronously as MTI 0820 without a serial number or MAC. The field 60
     * code comes from F60_3_NETWORK_MANAGE_CODE instead of a fixed value.
     */
    @Override
    public SocketResponse uPLoadPosStatus(Map<String, String> params) {
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0820");
        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.TERMINAL_ID));
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.MERCHANT_ID));
        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));// batchnumber
        // If F60_3_NETWORK_MANAGE_CODE is missing, null is passed as the sub-field value.
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, params.get("F60_3_NETWORK_MANAGE_CODE")));
        // 表示网络管理信息码
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 终端状态
        List<IsoField> fields62 = new ArrayList<IsoField>();
        // Here field 62 is a sub-field list with one three-character ASCII entry, unlike the
        // scan-code builders, which set it as a single LLLVAR value.
        fields62.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, params.get("F62_TERMINAL_STATUS")));
        requestMsg.setValue(62, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields62));

        return RequestHelper.requestServerSychronized(requestMsg);
    }

    /**
     * Synchronous 0800 request with only terminal ID, merchant ID and field 60; the caller chooses
     * the code in sub-field 3 through params.
     */
    @Override
    public SocketResponse mIcCardDownloaderOver(Map<String, String> params) {
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0800");
        requestMsg.setValue(41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));
        requestMsg.setValue(42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));// batchnumber
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, params.get("F60_3_NETWORK_MANAGE_CODE")));
        // 表示网络管理信息码
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));
        return RequestHelper.requestServerSychronized(requestMsg);
    }


    /**
     * Like mIcCardDownloaderOver, plus a field 62 carrying only the 9F06 TLV tag from params.
     */
    @Override
    public SocketResponse mSendPosParamterParameter(Map<String, String> params) {
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0800");
        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.TERMINAL_ID));
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                Config.IsoMsg.MERCHANT_ID));

        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));// batchnumber
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, params.get("F60_3_NETWORK_MANAGE_CODE")));
        // 表示网络管理信息码
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // Binary LLLVAR field filled from a one-entry tag map; a missing 9F06 key gives a null tag
        // value.
        IsoField isoField62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY,
                FormatType.FORMAT_TYPE_LLLVAR);
        HashMap<String, String> tlvTags62 = new HashMap<String, String>();
        tlvTags62.put("9F06", params.get("9F06"));
        isoField62.setTlvTags(tlvTags62);

        requestMsg.setValue(62, isoField62);

        return RequestHelper.requestServerSychronized(requestMsg);
    }


    /**
     * Same frame as mSendPosParamterParameter, but field 62 carries both 9F22 and 9F06 from
     * params.
     */
    @Override
    public SocketResponse mSendPosPublicKeyParameter(Map<String, String> params) {
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0800");
        requestMsg.setValue(41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));
        requestMsg.setValue(42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        List<IsoField> fields60 = new ArrayList<IsoField>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));// batchnumber
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, params.get("F60_3_NETWORK_MANAGE_CODE")));
        // 表示网络管理信息码
        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // The two tags go into a HashMap, so the map itself keeps no insertion order for them.
        IsoField isoField62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY,
                FormatType.FORMAT_TYPE_LLLVAR);
        HashMap<String, String> tlvTags62 = new HashMap<String, String>();
        tlvTags62.put("9F22", params.get("9F22"));
        tlvTags62.put("9F06", params.get("9F06"));
        isoField62.setTlvTags(tlvTags62);

        requestMsg.setValue(62, isoField62);

        return RequestHelper.requestServerSychronized(requestMsg);
    }


    /**
     * Recomputes the MAC over the given MAB with the same macCalculator used for outgoing messages
     * and hex-encodes it the same way before comparing.
     */
    @Override
    public boolean validateMac(byte[] mab, String mac) {
        byte[] mab_result = macCalculator.calcMac(mab);
        String calc_mac = HexCodec.hexEncode(mab_result, 0, mab_result.length);
        // String.equals is case-sensitive, so the result is true only when mac matches hexEncode's
        // output character for character; mac must be non-null because equals is called on it.
        return mac.equals(calc_mac);
    }

    /**
     * Scan-code refund sent as MTI 0220 with processing code 200000 and field 25 fixed at 30.
     * Unlike the scan-code cancel, field 61 also carries the original trade date.
     */
    @Override
    public IsoMessage sCanCodeOrderRefund(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0220");

        // 1 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));// 交易类型码
        // 2.填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_TRADE_MONEY")));// 交易金额
        // 3.填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));// 交易流水号
        // 4.填充prot22数据域
        requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F22_POS_INPUT_STYLE")));// pos输入方式
        // 5.填充prot23数据域
        requestMsg.setValue(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                params.get("F23_CARD_SERIAL")));// 卡序列号
        // 6.填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "30"));

        requestMsg.setValue(41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID)); // 终端号
        requestMsg.setValue(42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));// 商户号

        // 7.填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));// 结算币种;固定值156（人民币）

        // 8.填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));// 批次号
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 9.填入原交易批次号、流水号与交易日期
        List<IsoField> fields61 = new ArrayList<IsoField>();
        // Three sub-fields, batch, serial and a four-digit date, all from params.
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F61_3_TRADE_DATE")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        // 10.填充prot62数据域
        requestMsg.setValue(62, new IsoField(
                EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR,
                params.get("F62_TERMINAL_STATUS")));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));
        requestServer(listener, requestMsg);
        return requestMsg;
    }


    /**
     * Balance inquiry with MTI 0200 and processing code 310000. It has no amount field but needs
     * card number, expiry, track 2 and the PIN handling of setPin.
     */
    @Override
    public IsoMessage checkBalance(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");
        // 填充prot2数据域
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));

        // 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "310000"));

        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));

        // 填充prot14数据域
        requestMsg.setValue(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD,
                params.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPin(params, requestMsg);

        // 填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "00"));

        // 填充prot35数据域
        requestMsg.setValue(35, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F35_TRACK2")));

        // 填充prot41数据域
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));

        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        // 填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));

        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 starts with 01.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "01"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));// 批次号
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);

        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        // 填入mac值
        requestMsg.setValue(64,
                new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mabStr));

        // Returns the sent message; the balance itself arrives through the listener.
        requestServer(listener, requestMsg);

        return requestMsg;
    }


    /**
     * Asynchronous signature upload with MTI 0820. Serial number and batch come from params
     * (F11_SERIAL_NUM, F60_1_BATCH_NO), not from serialNumGenerator, so they can match an earlier
     * transaction. Field 55 is built by setFiled55 and field 62 carries F62_TERMINAL_STATUS as
     * binary.
     */
    @Override
    public IsoMessage elecSignUpper(Map<String, String> params, TransactionApiListener listener) {

        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");

        // 1.填充prot2数据域
        requestMsg.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM"))); // cardid

        // 2 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_TRADE_MONEY"))); // trade_money

        // 3.填充prot11数据域,设置交易流水号
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F11_SERIAL_NUM")));// 流水号

        // 4.填充prot37数据域,检索参考号
        requestMsg.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, params.get("F37_REF_ID"))); // 检索参考号

        // 5.填充prot41数据域;设置终端号
        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        // 6.填充prot42数据域;设置商户号
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        // 7.填充prot55数据域
        setFiled55(params, requestMsg);

        // 8.填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "07"));
        // The batch is read from params here, so field 60 may hold a batch other than the
        // generator's current one.
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F60_1_BATCH_NO"))); // 批次号;
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, params.get("F60_3_NETWORK_MANAGE_CODE")));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        // Field 62 is declared binary here, while the scan-code builders declare it ASCII.
        requestMsg.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR,
                params.get("F62_TERMINAL_STATUS")));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);// 计算MAC

        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mabStr));
        // Calls RequestHelper.requestServer directly, so unlike requestServer this send does not
        // consult the encryption flag.
        RequestHelper.requestServer(requestMsg, listener);
        return requestMsg;
    }

    /**
     * Builds field 55 as a tag map and stores it as an LLLVAR field. Each tag value is converted
     * to hex text first: FF00 and FF01 from GBK text, FF02 and FF06 from BCD digits, the rest from
     * ASCII.
     */
    private void setFiled55(Map<String, String> params, IsoMessage requestMsg) {
        HashMap<String, String> tlvTags = new HashMap<String, String>();

        // Reads system parameters from CILSDK; if they are null or carry an empty merchant name,
        // tag FF00 is left out.
        CILResponse.Info systemParams = CILSDK.getSystemParams();

        // Guards both null and empty, so FF00 is only added when a merchant name is actually
        // present.
        if (systemParams != null && !TextUtils.isEmpty(systemParams.getMerName())) {
            tlvTags.put("FF00", ChangeToHexUtil.gbkChangToHex(systemParams.getMerName()));// 商户名称，gbk编码转hex字符串
        }

        if (!TextUtils.isEmpty(params.get("FF01"))) {
            tlvTags.put("FF01", ChangeToHexUtil.gbkChangToHex(params.get("FF01")));// gbk编码转hex字符串
        }

        // FF02 is added on every call, so field 55 is never built from an empty map.
        tlvTags.put("FF02", ChangeToHexUtil.bcdChangToHex("01"));// bcd码转hex字符串，固定值"01"

        if (!TextUtils.isEmpty(params.get("FF03"))) {
            tlvTags.put("FF03", ChangeToHexUtil.asciiChangeToHex(params.get("FF03")));
        }

        if (!TextUtils.isEmpty(params.get("FF04"))) {
            tlvTags.put("FF04", ChangeToHexUtil.asciiChangeToHex(params.get("FF04")));
        }

        if (!TextUtils.isEmpty(params.get("FF06"))) {
            tlvTags.put("FF06", ChangeToHexUtil.bcdChangToHex(params.get("FF06")));// bcd码转hex字符串
        }

        if (!TextUtils.isEmpty(params.get("FF07"))) {
            tlvTags.put("FF07", ChangeToHexUtil.asciiChangeToHex(params.get("FF07")));
        }

        if (!TextUtils.isEmpty(params.get("FF0A"))) {
            tlvTags.put("FF0A", ChangeToHexUtil.asciiChangeToHex(params.get("FF0A")));
        }

        if (!TextUtils.isEmpty(params.get("FF40"))) {
            tlvTags.put("FF40", ChangeToHexUtil.asciiChangeToHex(params.get("FF40")));
        }

        // The field gets only a format type; no encoding type is given, unlike the binary field 62
        // built with TLV tags elsewhere.
        IsoField isoField55 = new IsoField(FormatType.FORMAT_TYPE_LLLVAR);
        isoField55.setTlvTags(tlvTags);
        // Field 55 is set before field 60, 62 and the MAB are built, so its tags are part of the
        // MAC input.
        requestMsg.setValue(55, isoField55);
    }

    /*
    ** 同步方式发送，报文与带监听的elecSignUpper相同
    */
    @Override
    public SocketResponse elecSignUpper(Map<String, String> params) {

        // ISO8583消息组装

        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");

        // 1.填充prot2数据域
        requestMsg.setValue(2, new IsoField(EncodingType.ENCODING_TYPE_BCD,
                FormatType.FORMAT_TYPE_LLVAR, params.get("F2_CARD_NUM"))); // cardid

        // 2 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_TRADE_MONEY"))); // trade_money

        // 3.填充prot11数据域,设置交易流水号
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F11_SERIAL_NUM")));// 流水号

        // 4.填充prot37数据域,检索参考号
        requestMsg.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, params.get("F37_REF_ID"))); // 检索参考号

        // 5.填充prot41数据域;设置终端号
        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        // 6.填充prot42数据域;设置商户号
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        // 7.填充prot55数据域
        setFiled55(params, requestMsg);

        // 8.填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Synchronous twin of the listener-based elecSignUpper: it builds the same fields in the
        // same order, including field 55 from setFiled55.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "07"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F60_1_BATCH_NO"))); // 批次号;
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, params.get("F60_3_NETWORK_MANAGE_CODE")));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        requestMsg.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR,
                params.get("F62_TERMINAL_STATUS")));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);// 计算MAC

        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mabStr));
        // Blocks on requestServerSynchronized and returns its SocketResponse; no encryption check
        // happens on this path.
        SocketResponse transactionDetails = requestServerSynchronized(requestMsg);
        return transactionDetails;
    }

    /**
     * Synchronous 0820 request with field 60 starting with 08 and four sub-fields. It carries no
     * card or amount fields; fields 15 and 37 are optional.
     */
    @Override
    public SocketResponse partOfElecSignUpper(Map<String, String> params) {

        // ISO8583消息组装

        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");

        // 1.填充prot11数据域,设置交易流水号
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F11_SERIAL_NUM")));// 流水号

        // 2 填充prot15数据域
        if (!TextUtils.isEmpty(params.get("F15_clear_data"))) {
            // Field 15 is set only when F15_clear_data is non-empty per TextUtils.isEmpty;
            // otherwise it is absent from the message and the MAC.
            requestMsg.setValue(15, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F15_clear_data")));
        }

        // 3.填充prot37数据域,检索参考号
        if (!TextUtils.isEmpty(params.get("F37_REF_ID"))) {
            // Same optional rule for the reference number in field 37.
            requestMsg.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, params.get("F37_REF_ID")));// 检索参考号
        }

        // 4.填充prot41数据域;设置终端号
        requestMsg.setValue(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));

        // 5.填充prot42数据域;设置商户号
        requestMsg.setValue(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        // 6.填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "08"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F60_1_BATCH_NO"))); // 批次号;
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, params.get("F60_3_NETWORK_MANAGE_CODE")));
        // A fourth one-digit sub-field from F60_4_TERMINAL_READ_ABILITY, which the full signature
        // upload does not include.
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, params.get("F60_4_TERMINAL_READ_ABILITY")));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        requestMsg.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR,
                params.get("F62_TERMINAL_STATUS")));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);// 计算MAC

        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);

        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mabStr));
        // Sent synchronously through requestServerSynchronized, the same path as the synchronous
        // elecSignUpper.
        SocketResponse transactionDetails = requestServerSynchronized(requestMsg);
        return transactionDetails;
    }

    /**
     * Tip request sent as MTI 0220 with processing code 950000. Field 22 is fixed at 012 with no
     * PIN handling, and expiry and track 2 are not sent; the original transaction is referenced by
     * fields 37, 38 and 61.
     */
    @Override
    public IsoMessage tips(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0220");

        // 填充prot2数据域
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));

        // 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "950000"));

        // 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));

        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));

        // 填充prot22数据域
        requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD,
                "012"));

        // 填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "00"));

        // 填充prot37数据域
        requestMsg.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F37_RET_REF_NUM"))); // 12
        // 填充prot38数据域
        requestMsg.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII,
                params.get("F38_AUTH_CODE"))); // 6
        // 填充prot41数据域
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));

        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        // 填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));

        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Field 60 starts with 95 and its third sub-field is 000 here, not the 003 most card
        // builders use.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "95"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator
                .getBatchNum()));
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "000"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F61_3_TRADE_DATE")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);
        // 填入mac值
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        requestServer(listener, requestMsg);

        return requestMsg;
    }

    /**
     * Cancels a tip with MTI 0200 and processing code 200000; otherwise it fills the same fields
     * as tips, including the same field 60 values.
     */
    @Override
    public IsoMessage tipsCancels(Map<String, String> params, TransactionApiListener listener) {
        // ISO8583消息组装
        IsoMessage requestMsg = new IsoMessage(Config.IsoMsg.TPDU,
                Config.IsoMsg.ISO_HEADER, "0200");

        // 填充prot2数据域
        requestMsg.setValue(2, new IsoField(
                EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                params.get("F2_CARD_NUM")));

        // 填充prot3数据域
        requestMsg.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));

        // 填充prot4数据域
        requestMsg.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD,
                params.get("F4_AMOUNT")));

        // 填充prot11数据域
        requestMsg.setValue(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getSerialNum()));

        // 填充prot22数据域
        requestMsg.setValue(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));

        // 填充prot25数据域
        requestMsg.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));

        // 填充prot37数据域
        requestMsg.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, params.get("F37_RET_REF_NUM"))); // 12
        // 填充prot38数据域
        requestMsg.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, params.get("F38_AUTH_CODE"))); // 6
        // 填充prot41数据域
        requestMsg.setValue(
                41, // 41
                new IsoField(8, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.TERMINAL_ID));

        // 填充prot42数据域
        requestMsg.setValue(
                42, // 42
                new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,
                        Config.IsoMsg.MERCHANT_ID));

        // 填入货币代码
        requestMsg.setValue(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,
                "156"));

        // 填充prot60数据域
        List<IsoField> fields60 = new ArrayList<IsoField>();

        // Same field 60 content as tips: 95, batch, 000 and two zeros.
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "95"));
        fields60.add(new IsoField(6,
                EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3,
                EncodingType.ENCODING_TYPE_BCD, "000"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1,
                EncodingType.ENCODING_TYPE_BCD, "0"));

        requestMsg.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR,
                fields60));

        // 填入原交易流水信息
        List<IsoField> fields61 = new ArrayList<IsoField>();
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_1_BATCH_NO")));
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, params.get("F61_2_SERIAL_NO")));
        fields61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, params.get("F61_3_TRADE_DATE")));
        requestMsg.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

        byte[] mab = requestMsg.getMAB();
        byte[] mab_result = macCalculator.calcMac(mab);
        String mabStr = HexCodec.hexEncode(mab_result, 0, mab_result.length);
        // 填入mac值
        requestMsg.setValue(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                mabStr));

        requestServer(listener, requestMsg);

        return requestMsg;
    }

    /**
     * Shared send step for the listener-based builders other than elecSignUpper. It returns
     * immediately, and the listener is handed to whichever RequestHelper call is chosen.
     */
    public void requestServer(TransactionApiListener listener, IsoMessage msg) {
        // The check runs on every send, passing Config.IsoMsg.MSG_ENCRYPTF_FLAG to
        // SupportFuncUtils.isSupportEncrypt. When it returns true the message goes through
        // requestServerEncryption together with messageCalculator; otherwise it is sent
        // unencrypted.
        if (SupportFuncUtils.isSupportEncrypt(Config.IsoMsg.MSG_ENCRYPTF_FLAG)) {
            RequestHelper.requestServerEncryption(msg, this.messageCalculator, listener);
        } else {
            RequestHelper.requestServer(msg, listener);
        }
    }

    /**
     * Thin wrapper over RequestHelper.requestServerSychronized, called here only by the
     * synchronous elecSignUpper and partOfElecSignUpper; the other synchronous builders call
     * RequestHelper directly.
     */
    public SocketResponse requestServerSynchronized(IsoMessage msg) {
        return RequestHelper.requestServerSychronized(msg);
    }
}
