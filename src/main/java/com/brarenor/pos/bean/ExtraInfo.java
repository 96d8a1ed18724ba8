/*
 * Carries the extra details a card payment or settlement returns, such as chip data, the plain
 * card number, brand, trace and authorisation codes, top-up values, and per-brand settlement
 * counts and sums. It passes them between Android components as a Parcelable. Each value sits
 * behind a plain getter and setter with no checks, and amounts and counts are kept as strings.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order with
 * matching write and read calls, because a Parcel is read by position. CREATOR is the hook Android
 * uses to rebuild an instance from that stream.
 */
package com.brarenor.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付返回的额外信息
 */

public class ExtraInfo implements Parcelable {

    // 磁条，ic, nfc
    private int consumeType;
    /**
     * Stored as given with no format check; it is parcelled second, right after consumeType.
     */
    private String field6;
    /**
     * Parcelled third, between field6 and field49, matching the declaration order.
     */
    private String field10;
    // Cup 8583 规定字段 49
    private String field49;
    // Cup 8583 规定字段 51
    private String field51;
    /**
     * These six values are parcelled as one block right after field51, in the same order as
     * declared here, so a new field inserted among them needs the same slot in both parcel
     * methods.
     */
    private String ARQC;
    private String TVR;
    private String AID;
    private String PAN_SN;
    private String APP_LAB;
    private String CREDIT_APP_NAME;
    // 卡号明文
    private String acctNum;

    // 原交易网络交易序号
    private String beforeTransCode;
    // 卡类型（借记卡、贷记卡）
    private String cardType;
    // 终端交易流水号
    private String termTraceNum;
    // 发卡行授权码
    private String respAuthCode;
    // 卡标
    private String cardBrand;

    /* 返回的交易金额 */
    private String transAmt;

    /* 充值交易日期时间 */
    private String chargeUpDatetime;
    /* 充值交易卡内金额    */
    private String chargeUpAmount;

    /* 银联结算流水ID--子流水id */
    private Long transSettleSubSumId = null;
    /* 结算流水id--父流水id */
    private Long subTransSettleSumId = null;

    // 卡品牌
    private String subCardBrand;
    // 卡类型
    private String subCardType;
    // 支付笔数
    private String subSaleCountSum;
    // 支付总额
    private String subSaleAmtSum;
    // 撤销笔数
    private String subCompleteCountSum;
    // 撤销总额
    private String subCompleteAmtSum;
    // 退款笔数
    private String sunRefundCountSum;
    // 退款总额
    private String subRefundAmtSum;
    // 小费笔数
    private String subTipCountSum;
    // 小费总额
    private String subTipAmtSum;
    // 总金额
    private String subAmtSum;
    // 总笔数
    private String subCountSum;

    /**
     * Stored as plain text with no date parsing; it is parcelled right after transAmt.
     */
    public String getChargeUpDatetime() {
        return chargeUpDatetime;
    }

    public void setChargeUpDatetime(String chargeUpDatetime) {
        this.chargeUpDatetime = chargeUpDatetime;
    }

    public String getChargeUpAmount() {
        return chargeUpAmount;
    }

    public void setChargeUpAmount(String chargeUpAmount) {
        this.chargeUpAmount = chargeUpAmount;
    }

    /**
     * The sub* fields hold settlement totals as strings; no arithmetic or number check happens in
     * this class.
     */
    public String getSubCardBrand() {
        return subCardBrand;
    }

    public void setSubCardBrand(String subCardBrand) {
        this.subCardBrand = subCardBrand;
    }

    public String getSubCardType() {
        return subCardType;
    }

    public void setSubCardType(String subCardType) {
        this.subCardType = subCardType;
    }

    public String getSubSaleCountSum() {
        return subSaleCountSum;
    }

    public void setSubSaleCountSum(String subSaleCountSum) {
        this.subSaleCountSum = subSaleCountSum;
    }

    public String getSubSaleAmtSum() {
        return subSaleAmtSum;
    }

    public void setSubSaleAmtSum(String subSaleAmtSum) {
        this.subSaleAmtSum = subSaleAmtSum;
    }

    public String getSubCompleteCountSum() {
        return subCompleteCountSum;
    }

    public void setSubCompleteCountSum(String subCompleteCountSum) {
        this.subCompleteCountSum = subCompleteCountSum;
    }

    public String getSubCompleteAmtSum() {
        return subCompleteAmtSum;
    }

    public void setSubCompleteAmtSum(String subCompleteAmtSum) {
        this.subCompleteAmtSum = subCompleteAmtSum;
    }

    public String getSunRefundCountSum() {
        return sunRefundCountSum;
    }

    public void setSunRefundCountSum(String sunRefundCountSum) {
        this.sunRefundCountSum = sunRefundCountSum;
    }

    public String getSubRefundAmtSum() {
        return subRefundAmtSum;
    }

    public void setSubRefundAmtSum(String subRefundAmtSum) {
        this.subRefundAmtSum = subRefundAmtSum;
    }

    public String getSubAmtSum() {
        return subAmtSum;
    }

    public void setSubAmtSum(String subAmtSum) {
        this.subAmtSum = subAmtSum;
    }

    public String getSubCountSum() {
        return subCountSum;
    }

    public void setSubCountSum(String subCountSum) {
        this.subCountSum = subCountSum;
    }

    /**
     * Returns null if never set: the field starts null, and writeValue/readValue carry that null
     * through a parcel round trip instead of turning it into 0.
     */
    public Long getSubTransSettleSumId() {
        return subTransSettleSumId;
    }

    public void setSubTransSettleSumId(Long subTransSettleSumId) {
        this.subTransSettleSumId = subTransSettleSumId;
    }

    public String getSubTipCountSum() {
        return subTipCountSum;
    }

    public void setSubTipCountSum(String subTipCountSum) {
        this.subTipCountSum = subTipCountSum;
    }

    public String getSubTipAmtSum() {
        return subTipAmtSum;
    }

    public void setSubTipAmtSum(String subTipAmtSum) {
        this.subTipAmtSum = subTipAmtSum;
    }

    public String getAcctNum() {
        return acctNum;
    }

    public void setAcctNum(String acctNum) {
        this.acctNum = acctNum;
    }

    public String getBeforeTransCode() {
        return beforeTransCode;
    }

    public void setBeforeTransCode(String beforeTransCode) {
        this.beforeTransCode = beforeTransCode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTermTraceNum() {
        return termTraceNum;
    }

    public void setTermTraceNum(String termTraceNum) {
        this.termTraceNum = termTraceNum;
    }

    public String getRespAuthCode() {
        return respAuthCode;
    }

    public void setRespAuthCode(String respAuthCode) {
        this.respAuthCode = respAuthCode;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public String getField49() {
        return field49;
    }

    public String getField10() {
        return field10;
    }

    public void setField10(String field10) {
        this.field10 = field10;
    }

    public void setField49(String field49) {
        this.field49 = field49;
    }

    public String getField6() {
        return field6;
    }

    public void setField6(String field6) {
        this.field6 = field6;
    }

    public String getField51() {
        return field51;
    }

    public void setField51(String field51) {
        this.field51 = field51;
    }

    public String getARQC() {
        return ARQC;
    }

    public void setARQC(String ARQC) {
        this.ARQC = ARQC;
    }

    public String getTVR() {
        return TVR;
    }

    public void setTVR(String TVR) {
        this.TVR = TVR;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public String getPAN_SN() {
        return PAN_SN;
    }

    public void setPAN_SN(String PAN_SN) {
        this.PAN_SN = PAN_SN;
    }

    public String getAPP_LAB() {
        return APP_LAB;
    }

    public void setAPP_LAB(String APP_LAB) {
        this.APP_LAB = APP_LAB;
    }

    public String getCREDIT_APP_NAME() {
        return CREDIT_APP_NAME;
    }

    public void setCREDIT_APP_NAME(String CREDIT_APP_NAME) {
        this.CREDIT_APP_NAME = CREDIT_APP_NAME;
    }

    /**
     * A new instance returns 0 because the field is a primitive int, unlike the string fields,
     * which start as null.
     */
    public int getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    /**
     * Returns 0 because no field holds a file descriptor, so CONTENTS_FILE_DESCRIPTOR is never
     * reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed sequence that the Parcel constructor replays read for read; a
     * write added, removed or moved without the same change to the matching read shifts every
     * later value. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only primitive int goes first, matching readInt as the first read.
        dest.writeInt(this.consumeType);
        dest.writeString(this.field6);
        dest.writeString(this.field10);
        dest.writeString(this.field49);
        dest.writeString(this.field51);
        dest.writeString(this.ARQC);
        dest.writeString(this.TVR);
        dest.writeString(this.AID);
        dest.writeString(this.PAN_SN);
        dest.writeString(this.APP_LAB);
        dest.writeString(this.CREDIT_APP_NAME);
        dest.writeString(this.acctNum);
        dest.writeString(this.beforeTransCode);
        // cardBrand is written before cardType, the reverse of their declaration order; the
        // constructor reads them in this same order, which is what keeps them apart, since both
        // are strings.
        dest.writeString(this.cardBrand);
        dest.writeString(this.cardType);
        // Likewise, respAuthCode precedes termTraceNum here and in the constructor, opposite to
        // the declaration order.
        dest.writeString(this.respAuthCode);
        dest.writeString(this.termTraceNum);
        dest.writeString(this.transAmt);

        dest.writeString(this.chargeUpDatetime);
        dest.writeString(this.chargeUpAmount);

        // writeValue is used instead of writeLong so that a null Long gets through: it stores a
        // type tag with the value, and readValue returns null or a boxed Long accordingly.
        dest.writeValue(this.transSettleSubSumId);
        dest.writeString(this.subCardBrand);
        dest.writeString(this.subCardType);
        dest.writeString(this.subSaleCountSum);
        dest.writeString(this.subSaleAmtSum);
        dest.writeString(this.subCompleteCountSum);
        dest.writeString(this.subCompleteAmtSum);
        dest.writeString(this.sunRefundCountSum);
        dest.writeString(this.subRefundAmtSum);
        dest.writeString(this.subTipCountSum);
        dest.writeString(this.subTipAmtSum);
        dest.writeString(this.subAmtSum);
        dest.writeString(this.subCountSum);
        // The second Long is written last, after all the settlement-total strings, while the first
        // sits before them; the reads keep that split.
        dest.writeValue(this.subTransSettleSumId);
    }

    /**
     * Leaves all string and Long fields null and consumeType at 0; callers fill values through the
     * setters.
     */
    public ExtraInfo() {
    }

    /**
     * Each read consumes the next value from the Parcel, so this list must mirror writeToParcel
     * exactly; for example, if cardType were read before cardBrand, the two strings would silently
     * swap with no error.
     */
    protected ExtraInfo(Parcel in) {
        this.consumeType = in.readInt();
        this.field6 = in.readString();
        this.field10 = in.readString();
        this.field49 = in.readString();
        this.field51 = in.readString();
        this.ARQC = in.readString();
        this.TVR = in.readString();
        this.AID = in.readString();
        this.PAN_SN = in.readString();
        this.APP_LAB = in.readString();
        this.CREDIT_APP_NAME = in.readString();
        this.acctNum = in.readString();
        this.beforeTransCode = in.readString();
        this.cardBrand = in.readString();
        this.cardType = in.readString();
        this.respAuthCode = in.readString();
        this.termTraceNum = in.readString();
        this.transAmt = in.readString();

        this.chargeUpDatetime = in.readString();
        this.chargeUpAmount = in.readString();

        // Long's class loader is passed to readValue; the cast holds because writeValue stored
        // either a Long or null here.
        this.transSettleSubSumId = (Long) in.readValue(Long.class.getClassLoader());
        this.subCardBrand = in.readString();
        this.subCardType = in.readString();
        this.subSaleCountSum = in.readString();
        this.subSaleAmtSum = in.readString();
        this.subCompleteCountSum = in.readString();
        this.subCompleteAmtSum = in.readString();
        this.sunRefundCountSum = in.readString();
        this.subRefundAmtSum = in.readString();
        this.subTipCountSum = in.readString();
        this.subTipAmtSum = in.readString();
        this.subAmtSum = in.readString();
        this.subCountSum = in.readString();
        this.subTransSettleSumId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling ExtraInfo, so
     * its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<ExtraInfo> CREATOR = new Parcelable.Creator<ExtraInfo>() {
        @Override
        public ExtraInfo createFromParcel(Parcel source) {
            return new ExtraInfo(source);
        }

        @Override
        public ExtraInfo[] newArray(int size) {
            return new ExtraInfo[size];
        }
    };
}
