/*
 * Builds follow-up ISO 8583 messages from a request that was already built. Each public method
 * parses the request's bytes into a new IsoMessage, rewrites or clears fields on it, and then puts
 * a freshly computed MAC in field 64 using the shared MacCalculator. makeToCancelQR rebuilds most
 * fields itself and draws a new serial and batch number from the SerialNumGenerator. Every other
 * method sets message type 0400, sets field 39 to "98" and removes a fixed set of fields. Inside
 * each method the order is fixed: all field edits, then clearing field 64, then computing the MAC
 * over the finished message, then storing it.
 */
package com.brarenor.pos.sdk.util;

import android.text.TextUtils;

import com.brarenor.j8583.MacCalculator;
import com.brarenor.j8583.SerialNumGenerator;
import com.brarenor.j8583.exception.IsoParseException;
import com.brarenor.j8583.type.EncodingType;
import com.brarenor.j8583.type.FormatType;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.MessageFactory;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.sdk.constant.Config;

import java.util.ArrayList;
import java.util.List;

public class RequestTransformUtils {
	/**
	 * Supplies the new field 11 serial and the field 60 batch number, and only makeToCancelQR
	 * reads it.
	 */
	private SerialNumGenerator serialNumGenerator;
	/**
	 * Computes field 64 for every message this class returns.
	 */
	private MacCalculator macCalculator;
	/**
	 * Being private, this constructor leaves the two-argument one as the only way for other
	 * classes to create an instance, so both collaborators must be passed in.
	 */
	@SuppressWarnings("unused")
	private RequestTransformUtils() {
	}
	public RequestTransformUtils(MacCalculator macCalculator,SerialNumGenerator serialNumGenerator) {
		this.macCalculator = macCalculator;
		this.serialNumGenerator = serialNumGenerator;
	}
	/*
	 * 扫码
	 */
	public IsoMessage makeToCancelQR(IsoMessage request) throws IsoParseException {
		// The request is serialized and parsed again, so the edits below act on the parsed message
		// rather than on the request object. Any field not overwritten here keeps the request's
		// value, including its message type.
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());
		revRequest.setValue(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
				"220000"));
		// The amount and field 22 are re-wrapped from the request's own values with fixed lengths
		// of 12 and 3 BCD digits, so the request must carry both fields.
		revRequest.setValue(4, new IsoField(12,EncodingType.ENCODING_TYPE_BCD, request.getValue(4).getValue()));
		// A fresh serial number replaces the request's; the request's own field 11 is still read
		// later for field 61.
		revRequest.setValue(11, new IsoField(6,EncodingType.ENCODING_TYPE_BCD,serialNumGenerator.getSerialNum()));
		revRequest.setValue(22, new IsoField(3,EncodingType.ENCODING_TYPE_BCD,request.getValue(22).getValue()));
		revRequest.setValue(23, new IsoField(3,EncodingType.ENCODING_TYPE_BCD,"016"));
		// 25表示服务点条件码
		// 00 正常 30 人工输入 34 POS 无卡 59 电子商务支付 66 持卡人收到终端支持提示后要求以人为干预的方式进行交易
		// 82 cvv错误 83 到期日期错误
		// "00"认证(授权)一般交易 91 预授权完成请求 "20"认证(授权)撤销
		revRequest.setValue(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
				"30"));
		// Terminal and merchant IDs come from Config, not from the request, so any IDs the request
		// carried are overwritten.
		revRequest.setValue(41,new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
		revRequest.setValue(42,new IsoField(15, EncodingType.ENCODING_TYPE_ASCII,Config.IsoMsg.MERCHANT_ID));
		revRequest.setValue(49,new IsoField(3, EncodingType.ENCODING_TYPE_ASCII,"156"));

		// 60 自定义域
		List<IsoField> fields60 = new ArrayList<>();
		// The five subfields add up to 2+6+3+1+1 = 13 BCD digits, which are packed into one LLLVAR
		// field 60 below.
		fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));// 消息类型
		// 批次号
		fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
		fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));// 网络管理信息码
		fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));// 集团号
		fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));// 银行卡识别标志
		revRequest.setValue(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));
		// 61自定义域
		List<IsoField> fields61 = new ArrayList<>();
		// The batch number for field 61 defaults to "000000". It is replaced by characters 2 to 7
		// of the request's field 60 when that value has at least 8 characters, e.g. "22000123003"
		// gives "000123". A null, empty or shorter value keeps the default, and any exception
		// while reading field 60 is printed and also leaves the default.
		String batchNum = "000000";
		try {
			String f60 = request.getValue(60).getValue();
			if (!TextUtils.isEmpty(f60) && f60.length() >= 8) {
				batchNum = f60.substring(2, 8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, batchNum));
		// Pairs that batch number with the request's original serial (not the new one in field
		// 11), 6 digits each, so field 61 carries 12 digits.
		fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, request.getValue(11).getValue()));
		revRequest.setValue(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));

		// 62自定义域
		revRequest.setValue(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII,
				FormatType.FORMAT_TYPE_LLLVAR, "000000000000"));
		// 64域
		revRequest.setValue(64, null);

		// Field 64 was emptied just above, so the MAC block is taken while field 64 holds no
		// value, and the MAC is stored only after it is computed.
		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		// The MAC bytes become a hex string of two characters per byte, which is then given as the
		// value of an 8-length binary field.
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	/**
	 * Sets message type 0400, sets field 39 to "98" and removes fields 26, 35, 37, 52, 53 and 57,
	 * keeping every other field of the request, including serial 11. Unlike the other 0400
	 * builders, it also clears 37 and 57.
	 */
	public IsoMessage makeToCancel(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());
		
		revRequest.setMsgType("0400");
		
		revRequest.setValue(26, null);
		revRequest.setValue(35, null);
		revRequest.setValue(37, null);
		revRequest.setValue(39, new IsoField(2,
				EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(57, null);
		revRequest.setValue(64, null);
		

		// Same MAC sequence as in makeToCancelQR: the MAC is computed over the message with field
		// 64 cleared, then stored hex-encoded.
		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	/*
	 * catpp02
	 */
	public IsoMessage makeToPACancelRevocation(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());
		
		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2,
				EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);
		
		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	/*
	 * catpp
	 * 预授权撤销
	 */
	public IsoMessage makeToPACRevocation(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());

		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2,
				EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);

		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	/*
	 * catpp
	 * ctpch
	 * 消费撤销
	 */
	public IsoMessage makeToPACCRevocation(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());

		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2,
				EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);

		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	/*
	 * catpp
	 * 离线消费撤销
	 * 
	 */
	public IsoMessage makeToBackRevocation(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());

		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2,EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);

		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	
	/*
	 * catic
	 * ctpch
	 * IC消费撤销
	 * 
	 */
	public IsoMessage makeToCancelIC(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());

		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);

		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	/*
	 * catic
	 * ctpch
	 * IC预授权撤销
	 * 
	 */
	public IsoMessage makeToPARevocationIC(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());

		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);

		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	/*
	 * catic
	 * 预授权完成撤销
	 * 
	 */
	public IsoMessage makeToPACancelRevocationIC(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());

		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);

		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	/*
	 * catic
	 * 预授权撤销交易
	 */
	public IsoMessage makeToPACRevocationIC(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());

		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);

		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	/*
	 * catic
	 * 预授权撤销交易
	 */
	public IsoMessage makeToPACCRevocationIC(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());

		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);

		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
	
	/*
	 * catic
	 * 离线消费撤销
	 * 
	 */
	public IsoMessage makeToBackRevocationIC(IsoMessage request) throws IsoParseException {
		MessageFactory factory = new MessageFactory();
		IsoMessage revRequest =  factory.parseMessage(request.getBytes());

		revRequest.setMsgType("0400");
		revRequest.setValue(39, new IsoField(2,EncodingType.ENCODING_TYPE_ASCII, "98"));
		revRequest.setValue(35, null);
		revRequest.setValue(26, null);
		revRequest.setValue(52, null);
		revRequest.setValue(53, null);
		revRequest.setValue(64, null);

		byte[] mab = revRequest.getMAB();
		byte[] macBytes = macCalculator.calcMac(mab);
		String mac = HexCodec.hexEncode(macBytes, 0, macBytes.length);
		revRequest.setValue(64,new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
		return revRequest;
	}
}
