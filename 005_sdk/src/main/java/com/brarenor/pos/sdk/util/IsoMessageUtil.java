/*
 * Converts a parsed IsoMessage into two app-side forms: a ParcelableIsoMessage that copies a fixed
 * set of field numbers as strings, and a Trans record built from selected response fields with the
 * amount reformatted. formatIso is a separate helper that pads a value with zeros on the left. The
 * methods share no state and can be called in any order. Each one reads fields by number through
 * getValue and treats a null result as an absent field.
 */
package com.brarenor.pos.sdk.util;

import android.text.TextUtils;

import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.pos.sdk.model.ParcelableIsoMessage;
import com.brarenor.pos.sdk.model.Trans;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IsoMessageUtil {
    /**
     * Copies a fixed list of field numbers one by one, and any absent field becomes an empty
     * string, so none of these setters receives null. Field numbers not in the list, such as 44,
     * are not carried over. The isoMessage argument is used right away, so it must not be null.
     */
    public static ParcelableIsoMessage transform(IsoMessage isoMessage) {
        ParcelableIsoMessage messageParcelable= new ParcelableIsoMessage();
        messageParcelable.setF02(null==isoMessage.getValue(2)?"":isoMessage.getValue(2).getValue());
        messageParcelable.setF03(null==isoMessage.getValue(3)?"":isoMessage.getValue(3).getValue());
        messageParcelable.setF04(null==isoMessage.getValue(4)?"":isoMessage.getValue(4).getValue());
        messageParcelable.setF06(null==isoMessage.getValue(6)?"":isoMessage.getValue(6).getValue());
        messageParcelable.setF10(null==isoMessage.getValue(10)?"":isoMessage.getValue(10).getValue());
        messageParcelable.setF11(null==isoMessage.getValue(11)?"":isoMessage.getValue(11).getValue());
        messageParcelable.setF12(null==isoMessage.getValue(12)?"":isoMessage.getValue(12).getValue());
        messageParcelable.setF13(null==isoMessage.getValue(13)?"":isoMessage.getValue(13).getValue());
        messageParcelable.setF14(null==isoMessage.getValue(14)?"":isoMessage.getValue(14).getValue());
        messageParcelable.setF15(null==isoMessage.getValue(15)?"":isoMessage.getValue(15).getValue());
        messageParcelable.setF22(null==isoMessage.getValue(22)?"":isoMessage.getValue(22).getValue());
        messageParcelable.setF23(null==isoMessage.getValue(23)?"":isoMessage.getValue(23).getValue());
        messageParcelable.setF25(null==isoMessage.getValue(25)?"":isoMessage.getValue(25).getValue());
        messageParcelable.setF26(null==isoMessage.getValue(26)?"":isoMessage.getValue(26).getValue());
        messageParcelable.setF32(null==isoMessage.getValue(32)?"":isoMessage.getValue(32).getValue());
        messageParcelable.setF35(null==isoMessage.getValue(35)?"":isoMessage.getValue(35).getValue());
        messageParcelable.setF37(null==isoMessage.getValue(37)?"":isoMessage.getValue(37).getValue());
        messageParcelable.setF38(null==isoMessage.getValue(38)?"":isoMessage.getValue(38).getValue());
        messageParcelable.setF39(null==isoMessage.getValue(39)?"":isoMessage.getValue(39).getValue());
        messageParcelable.setF41(null==isoMessage.getValue(41)?"":isoMessage.getValue(41).getValue());
        messageParcelable.setF42(null==isoMessage.getValue(42)?"":isoMessage.getValue(42).getValue());
        messageParcelable.setF46(null==isoMessage.getValue(46)?"":isoMessage.getValue(46).getValue());
        messageParcelable.setF49(null==isoMessage.getValue(49)?"":isoMessage.getValue(49).getValue());
        messageParcelable.setF51(null==isoMessage.getValue(51)?"":isoMessage.getValue(51).getValue());
        messageParcelable.setF52(null==isoMessage.getValue(52)?"":isoMessage.getValue(52).getValue());
        messageParcelable.setF53(null==isoMessage.getValue(53)?"":isoMessage.getValue(53).getValue());
        messageParcelable.setF54(null==isoMessage.getValue(54)?"":isoMessage.getValue(54).getValue());
        messageParcelable.setF55(null==isoMessage.getValue(55)?"":isoMessage.getValue(55).getValue());
        messageParcelable.setF57(null==isoMessage.getValue(57)?"":isoMessage.getValue(57).getValue());
        messageParcelable.setF60(null==isoMessage.getValue(60)?"":isoMessage.getValue(60).getValue());
        messageParcelable.setF61(null==isoMessage.getValue(61)?"":isoMessage.getValue(61).getValue());
        messageParcelable.setF62(null==isoMessage.getValue(62)?"":isoMessage.getValue(62).getValue());
        messageParcelable.setF63(null==isoMessage.getValue(63)?"":isoMessage.getValue(63).getValue());
        messageParcelable.setF64(null==isoMessage.getValue(64)?"":isoMessage.getValue(64).getValue());
        return messageParcelable;
    }

    // 左补0至指定长度
    public static String formatIso(String value, int lenght) {
        // A null value comes back as null and an empty one as empty, so callers still have to
        // check for null after padding.
        if (TextUtils.isEmpty(value))
            return value;
        int now = value.length();
        // Padding only happens when the value is no longer than the target length, and a longer
        // value is returned unchanged, not cut short. For example, formatIso("123", 6) runs the
        // loop three times and returns "000123".
        if (now > 0 && now <= lenght) {
            for (int i = 0; i < lenght - now; i++) {
                value = "0" + value;
            }
        }
        return value;
    }


    public static Trans IsoChangeToTrans(IsoMessage response) {

        // A null response gives null rather than an empty Trans, so callers must check the result.
        if (response == null)
            return null;
        Trans model = new Trans();

        if (null != response.getValue(42)) {
            model.setMerCode(response.getValue(42).getValue());
        }
        if (null != response.getValue(41)) {
            model.setTermCode(response.getValue(41).getValue());
        }
        if (null != response.getValue(2)) {
            model.setCardNo(response.getValue(2).getValue());
        }
        // The subfields of field 60 are read by position: index 0 becomes the transaction code and
        // index 1 the batch number. Each element is cast to IsoField before its value is read.
        if (response.getValue(60) != null && response.getValue(60).getSubFields() != null &&
                response.getValue(60).getSubFields().get(0) != null) {
            model.setTransCode(((IsoField) response.getValue(60).getSubFields().get(0)).getValue());
        }

        if (response.getValue(60) != null && response.getValue(60).getSubFields() != null &&
                response.getValue(60).getSubFields().get(1) != null) {
            model.setBatchNum(((IsoField) response.getValue(60).getSubFields().get(1)).getValue());
        }

        if (null != response.getValue(11)) {
            model.setTraceNum(response.getValue(11).getValue());
        }
        if (null != response.getValue(37)) {
            model.setRefNum(response.getValue(37).getValue());
        }
        if (null != response.getValue(38)) {
            model.setRevAuthCode(response.getValue(38).getValue());
        }
        if (null != response.getValue(44)) {
            model.setRevInsCode(response.getValue(44).getValue());
        }
        if (null != response.getValue(51)) {
            model.setBillingCurr(response.getValue(51).getValue());
        }
        // The transaction date comes from the device clock in the default locale, not from any
        // field of the message, so it reflects when this conversion runs.
        String transDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        model.setTransDate(transDate);

        // Set only when both fields are present. The value is field 13 followed directly by field
        // 12 with no separator, so the date part comes before the time part.
        if (null != response.getValue(13) && null != response.getValue(12)) {
            String transDateTime = response.getValue(13).getValue() + response.getValue(12).getValue();
            model.setTransDatetime(transDateTime);
        }
        if (null != response.getValue(49)) {
            model.setTransCurr(response.getValue(49).getValue());
        }
        if (null != response.getValue(6)) {
            model.setBillingAmt(response.getValue(6).getValue());
        }
        if (null != response.getValue(4)) {
            // 分转元，保留两位小数
            String a = response.getValue(4).getValue();
            // Field 4 is taken as an amount in minor units, divided by 100 and rounded half-up to
            // two decimals. For example, "000000012345" parses to 12345.0, becomes 123.45 and is
            // stored as "123.45". A value that is not numeric makes Double.valueOf throw
            // NumberFormatException, which this method does not catch.
            double volumn = Double.valueOf(a);
            BigDecimal bigDecimal = new BigDecimal(volumn / 100);
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            String transAmt = bigDecimal.toString();
            model.setTransAmt(
                    transAmt
            );
        }
        if (null != response.getValue(10)) {
            model.setTransRate(response.getValue(10).getValue());
        }
        if (null != response.getValue(39)) {
            model.setRespCode(response.getValue(39).getValue());
        }

        // Field 32 is stored as the institution code, while field 44 was stored above as a
        // separate institution code.
        if (null != response.getValue(32)) {
            model.setInsCode(response.getValue(32).getValue());
        }
        if (null != response.getValue(63)) {
            model.setCardBrand(response.getValue(63).getValue());
        }
        // Only fields present in the response are set on the model. Every other Trans property
        // keeps whatever value the Trans constructor gives it.
        return model;
    }
}
