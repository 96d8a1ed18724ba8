/*
 * Formats text for printed receipts by mapping transaction type codes to bilingual labels, padding
 * strings to a fixed column width and masking card numbers. The static methods share no state and
 * can be called in any order.
 */
package com.brarenor.pos.util;

import android.text.TextUtils;

import java.util.Locale;

public class ReceiptFormatUtils {

	public static String getTransType(String transType) {
		String type = transType;
		// A null code makes this switch throw a NullPointerException; any code not listed is
		// returned unchanged, and several codes share one label.
		switch(transType) {
			case "BPP": // B2C 扫码支付
				type = "支付(SALE)";
				break;
			case "BVD": // B2C 撤销
				type = "撤销(CANCEL)";
				break;
			case "BTH": // B2C 扫码退货
				type = "退货(REFUND)";
				break;
			case "BVE": // B2C 扫码取消
				type = "取消(VOID)";
				break;
			case "BPA": // B2C 扫码预授权
				type = "支付(SALE)";
				break;
			case "PER": // POS 消费
				type = "消费(SALE)";
				break;
			case "PVR": // POS 消费撤销
				type = "撤销(CANCEL)";
				break;
			case "CTH": // POS 退货
				type = "退货(REFUND)";
				break;
			case "PPA": // POS 预授权
				type = "预授权(AUTH)";
				break;
			case "PNP": // POS 预授权撤销
				type = "预授权撤销(CANCEL)";
				break;
			case "ACR": // POS 预授权完成
				type = "预授权完成(AUTH COMPLETE)";
				break;
			case "PCR": // POS 预授权完成撤销
				type = "预授权完成撤销(COMPLETE VOID)";
				break;
			case "PER2EDC": // EDC 消费
				type = "消费(SALE)";
				break;
			case "ACR2EDC": // EDC 预授权完成
				type = "预授权完成(AUTH COMPLETE)";
				break;
			case "TTD": // EDC 小费
				type = "小费(TIP)";
				break;
			case "TVD": // EDC 小费撤销
				type = "小费撤销(CANCEL)";
				break;
			case "CASH": // EDC 现金
				type = "现金交易(CASH)";
				break;
			case "CCL": // EDC 现金撤销
				type = "现金撤销(CANCEL)";
				break;
		}

		return type;
	}

	public static String addSpace(String queryStr, int width, int mode) {//指定width 输出打印数据
		StringBuffer queryStrBuffer = new StringBuffer();
		// Null or empty input yields width spaces, and a zero or negative width yields an empty
		// string.
		if (TextUtils.isEmpty(queryStr)) {
			for (int i = 0; i < width; i++) {
				queryStrBuffer.append(" ");
			}
		} else {
			// Text longer than width comes back untrimmed, and an unlisted mode returns the text
			// with no padding.
			if (queryStr.length() > width) {
				return queryStr;
			} else {
				queryStrBuffer.append(queryStr);
				switch (mode) {
					case 0: //左对齐
						for (int i = 0; i < width - queryStr.length(); i++) {
							queryStrBuffer.append(" ");
						}
						break;
					case 1: //右对齐
						for (int i = 0; i < width - queryStr.length(); i++) {
							queryStrBuffer.insert(0, " ");
						}
						break;
					case 2: //居中对齐
						// Centring puts the smaller half on the left: width 7 with "abcd" gives
						// one space before and two after.
						for (int i = 0; i < (width - queryStr.length()) / 2; i++) {
							queryStrBuffer.insert(0, " ");
						}
						for (int i = (width - queryStr.length()) / 2; i < width - queryStr.length(); i++) {
							queryStrBuffer.append(" ");
						}
						break;
				}
			}
		}

		return queryStrBuffer.toString();
	}

	public static String handleCardNum(String cardNo) {
		// The length check runs before trimming, so surrounding spaces count toward the
		// ten-character minimum.
		if (TextUtils.isEmpty(cardNo) || cardNo.length() < 10) {
			return cardNo;
		}

		cardNo = cardNo.trim();
		// Keeps the first six and last four characters around four asterisks, so
		// "6222021234567890" becomes "622202****7890".
		String formatCardNo = String.format(Locale.getDefault(), "%s****%s", cardNo.substring(0, 6), cardNo.substring(cardNo.length() - 4, cardNo.length()));
		return formatCardNo;
	}
}
