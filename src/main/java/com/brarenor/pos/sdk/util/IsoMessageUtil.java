/*
 * Converts a parsed ISO 8583 response into the SDK's own models. transform copies the listed
 * fields into a ParcelableIsoMessage and stores absent fields as empty strings. isoChangeToTrans
 * builds a Trans in which only fields present in the response are set; it also formats the amount
 * and stamps the device's current date. formatIso is a separate helper that left-pads a string
 * with zeros. All methods are static and share no state, so they can be called in any order.
 */
package com.brarenor.pos.sdk.util;

import android.text.TextUtils;

import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.pos.sdk.model.ParcelableIsoMessage;
import com.brarenor.pos.sdk.model.Trans;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stateless helpers; every method works only on its arguments.
 */
public class IsoMessageUtil {

	// 将接口返回的消息体解析成仅包含POS机SDK所需数据域的model类
	public static ParcelableIsoMessage transform(IsoMessage isoMessage) {

		// Each field is read with getValue(n), and a null result means the field is absent from
		// the message. Storing "" instead of null means readers of the parcelable never have to
		// null-check a field.
		ParcelableIsoMessage parcelableIsoMessage = new ParcelableIsoMessage();
		parcelableIsoMessage.setF02(null == isoMessage.getValue( 2) ? "" : isoMessage.getValue( 2).getValue());
		parcelableIsoMessage.setF03(null == isoMessage.getValue( 3) ? "" : isoMessage.getValue( 3).getValue());
		parcelableIsoMessage.setF04(null == isoMessage.getValue( 4) ? "" : isoMessage.getValue( 4).getValue());
		parcelableIsoMessage.setF06(null == isoMessage.getValue( 6) ? "" : isoMessage.getValue( 6).getValue());
		parcelableIsoMessage.setF10(null == isoMessage.getValue(10) ? "" : isoMessage.getValue(10).getValue());
		parcelableIsoMessage.setF11(null == isoMessage.getValue(11) ? "" : isoMessage.getValue(11).getValue());
		parcelableIsoMessage.setF12(null == isoMessage.getValue(12) ? "" : isoMessage.getValue(12).getValue());
		parcelableIsoMessage.setF13(null == isoMessage.getValue(13) ? "" : isoMessage.getValue(13).getValue());
		parcelableIsoMessage.setF14(null == isoMessage.getValue(14) ? "" : isoMessage.getValue(14).getValue());
		parcelableIsoMessage.setF15(null == isoMessage.getValue(15) ? "" : isoMessage.getValue(15).getValue());
		parcelableIsoMessage.setF22(null == isoMessage.getValue(22) ? "" : isoMessage.getValue(22).getValue());
		parcelableIsoMessage.setF23(null == isoMessage.getValue(23) ? "" : isoMessage.getValue(23).getValue());
		parcelableIsoMessage.setF25(null == isoMessage.getValue(25) ? "" : isoMessage.getValue(25).getValue());
		parcelableIsoMessage.setF26(null == isoMessage.getValue(26) ? "" : isoMessage.getValue(26).getValue());
		parcelableIsoMessage.setF32(null == isoMessage.getValue(32) ? "" : isoMessage.getValue(32).getValue());
		parcelableIsoMessage.setF35(null == isoMessage.getValue(35) ? "" : isoMessage.getValue(35).getValue());
		parcelableIsoMessage.setF37(null == isoMessage.getValue(37) ? "" : isoMessage.getValue(37).getValue());
		parcelableIsoMessage.setF38(null == isoMessage.getValue(38) ? "" : isoMessage.getValue(38).getValue());
		parcelableIsoMessage.setF39(null == isoMessage.getValue(39) ? "" : isoMessage.getValue(39).getValue());
		parcelableIsoMessage.setF41(null == isoMessage.getValue(41) ? "" : isoMessage.getValue(41).getValue());
		parcelableIsoMessage.setF42(null == isoMessage.getValue(42) ? "" : isoMessage.getValue(42).getValue());
		parcelableIsoMessage.setF46(null == isoMessage.getValue(46) ? "" : isoMessage.getValue(46).getValue());
		parcelableIsoMessage.setF49(null == isoMessage.getValue(49) ? "" : isoMessage.getValue(49).getValue());
		parcelableIsoMessage.setF51(null == isoMessage.getValue(51) ? "" : isoMessage.getValue(51).getValue());
		parcelableIsoMessage.setF52(null == isoMessage.getValue(52) ? "" : isoMessage.getValue(52).getValue());
		parcelableIsoMessage.setF53(null == isoMessage.getValue(53) ? "" : isoMessage.getValue(53).getValue());
		parcelableIsoMessage.setF54(null == isoMessage.getValue(54) ? "" : isoMessage.getValue(54).getValue());
		parcelableIsoMessage.setF55(null == isoMessage.getValue(55) ? "" : isoMessage.getValue(55).getValue());
		parcelableIsoMessage.setF57(null == isoMessage.getValue(57) ? "" : isoMessage.getValue(57).getValue());
		parcelableIsoMessage.setF60(null == isoMessage.getValue(60) ? "" : isoMessage.getValue(60).getValue());
		parcelableIsoMessage.setF61(null == isoMessage.getValue(61) ? "" : isoMessage.getValue(61).getValue());
		parcelableIsoMessage.setF62(null == isoMessage.getValue(62) ? "" : isoMessage.getValue(62).getValue());
		parcelableIsoMessage.setF63(null == isoMessage.getValue(63) ? "" : isoMessage.getValue(63).getValue());
		parcelableIsoMessage.setF64(null == isoMessage.getValue(64) ? "" : isoMessage.getValue(64).getValue());
		// Fields not listed above, such as 44, are not carried into the parcelable even when the
		// response contains them.
		return parcelableIsoMessage;
	}
	
	//填充数字，对不足长度的字符串前面补0
	public static String formatIso(String p_str, int size) {

		// The input is returned unchanged when it is null or empty, so null in gives null out.
		String f_str = p_str;
		
		if (TextUtils.isEmpty(p_str)) {
			return f_str;
		}
		
		int t_len = p_str.length();
		// Padding only happens when the input fits within size. A longer string is returned as is,
		// not truncated. For example, "123" with size 6 gains three zeros and becomes "000123".
		if (t_len > 0 && t_len <= size) {
			for (int i = 0; i < (size - p_str.length()); i++) {
				f_str = "0" + f_str;
			}
		}
		
		return f_str;
	}
	
    /**
     * 将交易返回的报文进行组装，返回Trans对象
     *
     * @param response      交易返回的报文
     */
    
	@SuppressWarnings("deprecation")
	public static Trans isoChangeToTrans(IsoMessage response) {

		// A null response yields a null Trans, so callers must check the result.
		if (null == response) {
			return null;
		}

		// Each setter below runs only when its field is present. Absent fields keep whatever
		// default Trans gives them.
		Trans trans = new Trans();

		if (response.getValue(42) != null) {
			trans.setMerCode(response.getValue(42).getValue());// 商户号
		}

		if (null != response.getValue(41)) {
			trans.setTermCode(response.getValue(41).getValue());// 终端号
		}

		if (null != response.getValue(2)) {
			trans.setCardNo(response.getValue(2).getValue());// 卡号
		}

		// Subfield 0 of field 60 is taken as the transaction code and subfield 1 as the batch
		// number. Both checks must pass before the index is read.
		if (null != response.getValue(60) && null != response.getValue(60).getSubFields() && null != response.getValue(60).getSubFields().get(0)) {
			trans.setTransCode(response.getValue(60).getSubFields().get(0).getValue());
		}

		if (null != response.getValue(60) && null != response.getValue(60).getSubFields() && null != response.getValue(60).getSubFields().get(1)) {
			trans.setBatchNum(response.getValue(60).getSubFields().get(1).getValue());// 批次号
		}

		if (null != response.getValue(11)) {
			trans.setTraceNum(response.getValue(11).getValue());// 流水号
		}

		if (null != response.getValue(37)) {
			trans.setRefNum(response.getValue(37).getValue());// 系统参考号
		}

		if (null != response.getValue(38)) {
			trans.setRevAuthCode(response.getValue(38).getValue());//授权码
		}

		if (null != response.getValue(44)) {
			trans.setRevInsCode(response.getValue(44).getValue());
		}

		if (null != response.getValue(51)) {
			trans.setBillingCurr(response.getValue(51).getValue());
		}

		// The transaction date comes from the device clock in the default locale at parse time,
		// not from the response.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		trans.setTransDate(sdf.format(new Date()));

		// The datetime is field 13 followed by field 12. For example, "0315" and "142530" give
		// "0315142530". It is set only when both fields are present.
		if (null != response.getValue(13) && null != response.getValue(12)) {
			trans.setTransDatetime(response.getValue(13).getValue() + response.getValue(12).getValue());
		}

		if (null != response.getValue(49)) {
			trans.setTransCurr(response.getValue(49).getValue());
		}

		if (null != response.getValue(6)) {
			trans.setBillingAmt(response.getValue(6).getValue());
		}

		if (null != response.getValue(4)) {
			// Field 4 holds the amount in minor units. For example, "000000012345" parses to
			// 12345, which divided by 100 gives 123.45.
			double transAmt = new Double(response.getValue(4).getValue()) / 100;
			BigDecimal decimal = new BigDecimal(transAmt);
			// Rounding to two places half-up turns the binary double back into a plain decimal
			// string such as "123.45". A non-numeric field 4 would already have thrown at the
			// parse above.
			String transAmt_s = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

			trans.setTransAmt(transAmt_s);
		}

		if (null != response.getValue(10)) {
			trans.setTransRate(response.getValue(10).getValue());
		}

		if (null != response.getValue(39)) {
			trans.setRespCode(response.getValue(39).getValue());// 返回码
		}

		if (null != response.getValue(32)) {
			trans.setInsCode(response.getValue(32).getValue());// 机构码
		}
		
		// The card brand is taken as the whole value of field 63, not one of its subfields.
		if (null != response.getValue(63)) {
			trans.setCardBrand(response.getValue(63).getValue());
		}

		return trans;
	}

}
