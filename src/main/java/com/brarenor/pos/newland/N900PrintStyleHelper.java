/*
 * Builds complete receipt print data for the N900 by routing each receipt kind to a matching
 * PrintStyleUtils formatter and returning the bytes it produces. The sale and QR receipt methods
 * first normalise the transaction code through ReceiptFormatUtils.getTransType and store it on the
 * Receipt, because the formatter reads it from the receipt rather than from a parameter.
 * Exceptions are printed and swallowed, so callers receive null instead of an exception and must
 * check for it. The settlement methods return lists of byte arrays, which N900Printer sends one
 * after another. getSignMsg assembles the signature footer directly as GBK-encoded script text.
 */
package com.brarenor.pos.newland;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brarenor.pos.IPosPrintStyleHelper;
import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.newland.util.PrintStyleUtils;
import com.brarenor.pos.util.ReceiptFormatUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class N900PrintStyleHelper implements IPosPrintStyleHelper {
	/**
	 * A single formatter instance is reused for every receipt this helper builds.
	 */
	private PrintStyleUtils printStyleUtils;

	public N900PrintStyleHelper() {
		printStyleUtils = new PrintStyleUtils();
	}

	@Override
	public byte[] printCommonReceipt(Receipt receipt, ExtraInfo extraInfo, String transCode, boolean isCustomer, boolean displaySign) {
		byte[] receiptBuffers = null;
		try {
			// The normalised code overwrites the parameter and is stored on the receipt so the
			// chosen layout can print it.
			transCode = ReceiptFormatUtils.getTransType(transCode);
			receipt.setTransCode(transCode);
			// 如果是DCC交易
			if (isCustomer) {
				// The flag is checked first, so it wins over extraInfo. extraInfo is only tested
				// for null to pick the IC layout and is never read.
				receiptBuffers = printStyleUtils.setDCCPayStyle(receipt, displaySign);
			} else if (extraInfo != null) {
				receiptBuffers = printStyleUtils.setICTransStyle(receipt, displaySign);
			} else {
				receiptBuffers = printStyleUtils.setCommonStyle(receipt, displaySign);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return receiptBuffers;
	}

	@Override
	public byte[] printQRReceipt(Receipt receipt, String method) {
		String brand = receipt.getCardBrand();
		// An empty brand skips the mapping and prints with the method alone. A brand starting with
		// "WXP" or "ALP" is replaced by its display name, and any other brand returns null without
		// building anything.
		if (!TextUtils.isEmpty(brand)) {
			String originalBrand = brand;
			brand = null;
			if (originalBrand.startsWith("WXP")) {
				brand = "微信";
			} else if (originalBrand.startsWith("ALP")) {
				brand = "支付宝";
			}else {
				return null;
			}
		}
		byte[] receiptBuffers = null;
		try {
			method = ReceiptFormatUtils.getTransType(method);
			// brand is null here only when it was empty, so the stored code is then just the
			// normalised method.
			receipt.setTransCode((brand == null ? "" : brand) + method);
			receiptBuffers = printStyleUtils.setQRStyle(receipt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return receiptBuffers;
	}

	@Override
	public byte[] printCashTrans(Receipt receipt, ExtraInfo extraInfo) {
		byte[] receiptBuffers = null;
		try {
			// extraInfo is not used; the cash detail layout reads everything from the receipt.
			receiptBuffers = printStyleUtils.setCashDetailStyle(receipt);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return receiptBuffers;
	}

	@Override
	public java.util.List<byte[]> printCashSettlesDetail(Receipt receipt, List<ExtraInfo> displayCashTransList) {
		java.util.List<byte[]> receiptBuffers = null;
		try {
			// The method returns null when the formatter cannot encode its text, and callers must
			// treat that as a failed build.
			receiptBuffers = printStyleUtils.setCashSettlesDetailStyle(receipt, displayCashTransList);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return receiptBuffers;
	}

	@Override
	public java.util.List<byte[]> printCashSettlesTotal(Receipt receipt, List<ExtraInfo> cashtransList) {
		java.util.List<byte[]> receiptBuffers = null;
		try {
			receiptBuffers = printStyleUtils.setCashTotalStyle(receipt, cashtransList);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return receiptBuffers;
	}

	@Override
	public java.util.List<byte[]> printSettlesDetail(Receipt receipt, List<ExtraInfo> displayTransList) {
		java.util.List<byte[]> receiptBuffers = null;
		try {
			receiptBuffers = printStyleUtils.setSettleDetailStyle(receipt, displayTransList);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return receiptBuffers;
	}

	@Override
	public java.util.List<byte[]> printSettlesTotal(Receipt receipt, List<ExtraInfo> transDetails) {
		java.util.List<byte[]> receiptBuffers = null;
		try {
			// As with the other settlement builders, an encoding failure yields null rather than
			// an empty list.
			receiptBuffers = printStyleUtils.setSettleTotalStyle(receipt, transDetails);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return receiptBuffers;
	}

	@Override
	public byte[] printQRCodeReceipt(String data, int gravity, int size) {
		byte[] buffer = null;
		try {
			buffer = printStyleUtils.setQRCodeStyle(data, gravity, size);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	@Override
	public byte[] printBarCodeReceipt(String data, int gravity) {
		byte[] buffer = null;
		try {
			buffer = printStyleUtils.setBarCodeStyle(data, gravity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	@Override
	public byte[] printImage(Bitmap printMap, int gravity) {
		return null;
	}

	@Override
	public byte[] getSignMsg(Receipt receiptMsg) throws UnsupportedEncodingException {
		StringBuffer printContentPersonal = new StringBuffer();
		// 设置字体
		printContentPersonal.append("!hz sn\n!asc sn\n");
		printContentPersonal.append("*line\n");
		printContentPersonal.append("*text l ").append("本人确认以上交易，同意将其记入本账户").append("\n");
		printContentPersonal.append("*text l ").append("备注(REFERENCE):").append("\n");
		printContentPersonal.append("*line\n");
		Map<String, String> field57Msg = receiptMsg.getField57();
		// Field 57 tag A8, when present, is rendered as a centred QR code of size 150 by reusing
		// printQRCodeReceipt, and its bytes are turned back into script text.
		if (field57Msg != null && !TextUtils.isEmpty(field57Msg.get("A8"))) {
			printContentPersonal.append(new String(printQRCodeReceipt(field57Msg.get("A8"), 1, 150)));
		}
		// Tag A7 is printed as centred text after an empty centred line. Either tag may be absent
		// independently of the other.
		if (field57Msg != null && !TextUtils.isEmpty(field57Msg.get("A7"))) {
			printContentPersonal.append("*text c ").append("\n");
			printContentPersonal.append("*text c ").append(field57Msg.get("A7")).append("\n");
		}
		// The script is encoded as GBK so the Chinese text can be represented. An unsupported
		// charset surfaces as the declared UnsupportedEncodingException.
		return printContentPersonal.toString().getBytes("GBK");
	}
}
