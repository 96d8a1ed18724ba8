/*
 * Holds SDK-wide defaults as public static fields grouped in nested classes: terminal serial,
 * message header values, receipt texts, and the socket and management server endpoints. None of
 * the fields is final, so any code can overwrite them at runtime.
 */
package com.brarenor.pos.sdk.constant;

import com.brarenor.pos.sdk.CILSDK;

public class Config {

    // 终端序列号
    public static String SNCode = "N9NL10087092";

    public static class IsoMsg {
        public static String TPDU = "6004010000";
        public static String ISO_HEADER = "602200000000";
        public static String TERMINAL_ID = "00000038";
        public static String MERCHANT_ID = "100000000000009";
        /**
         * These two fields and receiptMerName stay null until some caller assigns them.
         */
        public static String MERCHANT_NAME;// 商户名称
        public static String MSG_ENCRYPTF_FLAG;// 报文加密标志
    }

    public static class ReceiptConfig {
        public static String receiptTitle = "POS签购单";
        public static String receiptSubTitleOne = "商户存根 MERCHANT COPY";
        public static String receiptSubTitleTwo = "消费者存根 CONSUMER COPY";
        public static String receiptMerName;
    }

    public static class SocketServer {
        public static int TIMEOUT = 60000;

        public static String HOST = "192.168.1.102";
        public static int PORT = 5811;

    }

    public static class ManagementServer {
        public static String BASE_ADDR_DEV = "http://192.168.1.176:3810/";
        public static String BASE_ADDR_PRO = "https://www.paygateway.example/";

        /**
         * Chosen once, when ManagementServer is first initialized. Changing CILSDK.DEBUG afterward
         * does not update BASE_ADDR.
         */
        public static String BASE_ADDR = CILSDK.DEBUG ? BASE_ADDR_DEV : BASE_ADDR_PRO;

        public static String CHANNEL_DEV = "smartpos";
        public static String CHANNEL_PRO = "smartpospro";

        /**
         * Follows the same rule as BASE_ADDR: fixed at class initialization.
         */
        public static String CHANNEL = CILSDK.DEBUG ? CHANNEL_DEV : CHANNEL_PRO;

    }
}
