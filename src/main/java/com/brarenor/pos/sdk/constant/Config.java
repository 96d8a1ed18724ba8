/*
 * Holds mutable static settings grouped by purpose: the management server base address, socket
 * endpoints and timeout, ISO message fields, and receipt text; fields without an initializer stay
 * null or zero until assigned.
 */
package com.brarenor.pos.sdk.constant;

import com.brarenor.pos.sdk.CILSDK;

public class Config {

	public static class ManagementServer {
		public static String BASE_ADDR_DEV = "http://203.0.113.10:10017/";
		public static String BASE_ADDR_PRO = "https://www.payment-gateway.example/";

		/**
		 * Chosen once when ManagementServer is initialized, so later changes to CILSDK.DEBUG or
		 * either address leave BASE_ADDR unchanged.
		 */
		public static String BASE_ADDR = CILSDK.DEBUG ? BASE_ADDR_DEV
				: BASE_ADDR_PRO;
	}

	/**
	 * Three host and port pairs share a single TIMEOUT.
	 */
	public static class SocketServer {
		public static String HOST;
		public static int PORT;

		public static String HOST1;
		public static int PORT1;

		public static String HOST2;
		public static int PORT2;

		public static int TIMEOUT;
	}

	public static class IsoMsg {
		public static String ISO_HEADER = "602200000000";

		public static String TPDU;

		public static String MERCHANT_NAME;
		public static String TERMINAL_ID;
		public static String MERCHANT_ID;
		public static String TRANS_CURR = "156";
		public static String CURR_EXPONENT = "2";
		public static String MSG_ENCRYPTF_FLAG;  //消息加密标识
	}

	public static class ReceiptConfig {
		public static String receiptTitle = "POS签购单";
		public static String receiptSubTitleOne = "商户存根 MERCHANT COPY";
		public static String receiptSubTitleTwo = "消费者存根 CONSUMER COPY";
		/**
		 * Unlike the titles above, this starts null.
		 */
		public static String receiptMerName ;
	}
}
