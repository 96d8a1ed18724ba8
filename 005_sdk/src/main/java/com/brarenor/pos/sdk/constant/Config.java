/*
 * Holds the SDK settings as mutable public static fields grouped into nested classes: the terminal
 * serial, the management server address and channel, the socket host, port and timeout, message
 * header values with terminal and merchant identifiers, and receipt texts. Nothing here checks
 * values; callers read and overwrite them directly.
 */
package com.brarenor.pos.sdk.constant;

import com.brarenor.pos.sdk.CILSDK;

public class Config {
	/**
	 * pos终端SN号,每个pos都有唯一的SN号
	 */
	public static String     SNCode = "N9NL10087092";
	/**
	 * 设备管理端
	 */
	public static class ManagementServer {
		public static String BASE_ADDR_DEV = "http://203.0.113.18:10009/";
		public static String BASE_ADDR_PRO = "https://www.mgmt-server.example/";
		/**
		 * Chosen once, when ManagementServer is first initialized; changing CILSDK.DEBUG or the
		 * _DEV/_PRO fields afterwards does not update it, so assign BASE_ADDR itself to switch
		 * servers.
		 */
		public  static String BASE_ADDR     = CILSDK.DEBUG ? BASE_ADDR_DEV : BASE_ADDR_PRO;
		
		public static String CHANNEL_DEV = "smartpos"; // 开发者
		public static String CHANNEL_PRO = "smartpospro";
		/**
		 * Fixed at class initialization, like BASE_ADDR.
		 */
		public static String CHANNEL = CILSDK.DEBUG ? CHANNEL_DEV : CHANNEL_PRO;
	}
	
	/**
	 * Socket服务端地址
	 */
    public static class SocketServer {
        /**
         * 1000 * 60 gives 60000.
         */
        public static int TIMEOUT = 1000 * 60;  //通讯超时
    	public static String HOST = "192.168.1.102";
        public static int PORT = 5811;
       
    }
    
    /**
	 * 银联通讯报文参数
	 */
	public static class IsoMsg {
		public static String TPDU = "6004010000";
		public static String ISO_HEADER  = "602200000000"; //默认
        public static String TERMINAL_ID = "00000038";  //测试终端号
        public static String MERCHANT_ID = "100000000000009"; // 测试商户号
        public static String MERCHANT_NAME; //正式商户名称
        public static String MSG_ENCRYPTF_FLAG;  //消息加密标识
	}
	
	
	public static class ReceiptConfig {
		public static String receiptTitle = "POS签购单";
		public static String receiptSubTitleOne = "商户存根 MERCHANT COPY";
		public static String receiptSubTitleTwo = "消费者存根 CONSUMER COPY";
		public static String receiptMerName = null;
	}
}
