/*
 * Carries the data of one transaction: fifty strings, a nullable Long id, an int cardType and a
 * transient IsoMessage, each behind a plain getter and setter. The object is written in two forms.
 * For Gson, one annotation renames processFlag to the key processflag, and the transient modifier
 * leaves the IsoMessage out. For Android Parcel, writeToParcel and the protected Parcel
 * constructor must visit the fields in identical order. The IsoMessage is written in neither form,
 * so it lives only on the instance it was set on.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarenor.j8583.type.IsoMessage;
import com.google.gson.annotations.SerializedName;

public class Trans implements Parcelable {
    /**
     * A boxed Long, so the id can be null. That is why writeToParcel writes it with writeValue,
     * since writeLong takes a primitive and cannot carry a null.
     */
    private Long id;
    private String insCode;
    private String merCode;
    private String termCode;
    private String cardNo;
    private String transCode;
    private String batchNum;
    private String traceNum;
    private String refNum;
    private String revAuthCode;
    private String revInsCode;
    private String revOrderNum;
    private String transDate;
    private String transDatetime;
    private String transCurr;
    private String billingCurr;
    /**
     * Amounts and the rate are held as text, and nothing in this class parses or checks them, so
     * whatever format the producer used passes through unchanged.
     */
    private String transAmt;
    private String billingAmt;
    private String transRate;
    private String respCode;
    private String cardBrand;
    /**
     * Gson reads and writes this field under the all-lowercase key processflag, which the Java
     * name processFlag would not match.
     */
    @SerializedName("processflag")
    private String processFlag;
    private String revFlag;
    private String localTransTime;
    private String localTransDate;
    private String reservedPrivate;
    private String scanCodeId;
    private String clearingDate;
    private String posInputStyle;
    private String merDiscount;
    private String coupon;
    /**
     * A primitive int, so it defaults to 0 and cannot be null. It is the only int in the class and
     * is parcelled with writeInt.
     */
    private int cardType;
    /**
     * transient keeps the IsoMessage out of Gson's default serialization, and writeToParcel does
     * not write it either. A copy made from JSON or from a Parcel therefore has it null until
     * setIsoMessage is called again.
     */
    private transient IsoMessage isoMessage;

    private String compInfoA1;
    private String compInfoA2;
    private String compInfoA3;
    private String compInfoA4;
    private String compInfoA6;
    private String compInfoA7;
    private String compInfoA8;
    private String compInfoA9;
    private String compAmount;
    private String compDisCountAmount;
    private String compCost;
    private String compDisCountDescribe;
    private String compPaymentDescribe;
    private String compExpirationDate;
    private String additionalResData;
    private String originTraceNum;
    private String field55;

    /**
     * Declared here but parcelled last, right after field55. Parcel order follows writeToParcel,
     * not the order of declaration.
     */
    private String cashierName;

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    /**
     * Returns the same static CREATOR that Android uses and adds no behaviour of its own.
     */
    public static Creator<Trans> getCREATOR() {
        return CREATOR;
    }


    public String getCashierNum() {
        return cashierNum;
    }

    public void setCashierNum(String cashierNum) {
        this.cashierNum = cashierNum;
    }

    /**
     * Declared below its accessors, which has no effect. Its parcel slot is the very last, after
     * afterTransCode.
     */
    private String cashierNum;

    public String getAfterTransCode() {
        return afterTransCode;
    }

    public void setAfterTransCode(String afterTransCode) {
        this.afterTransCode = afterTransCode;
    }

    /**
     * Parcelled second to last, between cashierName and cashierNum.
     */
    private String afterTransCode;

    /**
     * Getters return the stored value directly. Any String getter may return null when the field
     * was never set or arrived as null.
     */
    public Long getId() {
        return id;
    }

    public String getInsCode() {
        return insCode;
    }

    public String getMerCode() {
        return merCode;
    }

    public String getTermCode() {
        return termCode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getTransCode() {
        return transCode;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public String getTraceNum() {
        return traceNum;
    }

    public String getRefNum() {
        return refNum;
    }

    public String getRevAuthCode() {
        return revAuthCode;
    }

    public String getRevInsCode() {
        return revInsCode;
    }

    public String getRevOrderNum() {
        return revOrderNum;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransDatetime() {
        return transDatetime;
    }

    public String getTransCurr() {
        return transCurr;
    }

    public String getBillingCurr() {
        return billingCurr;
    }

    /**
     * Returns the amount text exactly as stored; callers must parse it themselves.
     */
    public String getTransAmt() {
        return transAmt;
    }

    public String getBillingAmt() {
        return billingAmt;
    }

    public String getTransRate() {
        return transRate;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getProcessFlag() {
        return processFlag;
    }

    public String getRevFlag() {
        return revFlag;
    }

    public String getLocalTransTime() {
        return localTransTime;
    }

    public String getLocalTransDate() {
        return localTransDate;
    }

    public String getReservedPrivate() {
        return reservedPrivate;
    }

    public String getScanCodeId() {
        return scanCodeId;
    }

    public String getClearingDate() {
        return clearingDate;
    }

    public String getPosInputStyle() {
        return posInputStyle;
    }

    public String getMerDiscount() {
        return merDiscount;
    }

    public String getCoupon() {
        return coupon;
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * May return null even on an otherwise fully populated object, because the message is never
     * serialized or parcelled.
     */
    public IsoMessage getIsoMessage() {
        return isoMessage;
    }

    public String getCompInfoA1() {
        return compInfoA1;
    }

    public String getCompInfoA2() {
        return compInfoA2;
    }

    public String getCompInfoA3() {
        return compInfoA3;
    }

    public String getCompInfoA4() {
        return compInfoA4;
    }

    public String getCompInfoA6() {
        return compInfoA6;
    }

    public String getCompInfoA7() {
        return compInfoA7;
    }

    public String getCompInfoA8() {
        return compInfoA8;
    }

    public String getCompInfoA9() {
        return compInfoA9;
    }

    public String getCompAmount() {
        return compAmount;
    }

    public String getCompDisCountAmount() {
        return compDisCountAmount;
    }

    public String getCompDisCountDescribe() {
        return compDisCountDescribe;
    }

    public String getCompPaymentDescribe() {
        return compPaymentDescribe;
    }

    public String getCompCost() {
        return compCost;
    }

    public String getCompExpirationDate() {
        return compExpirationDate;
    }

    public String getAdditionalResData() {
        return additionalResData;
    }

    public String getOriginTraceNum() {
        return originTraceNum;
    }

    public String getField55() {
        return field55;
    }

    /**
     * Accepts null, and the Parcel round trip keeps it null through writeValue and readValue.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Setters assign without checks. Null and empty strings are both accepted, and both come back
     * unchanged after parcelling.
     */
    public void setInsCode(String insCode) {
        this.insCode = insCode;
    }

    public void setMerCode(String merCode) {
        this.merCode = merCode;
    }

    public void setTermCode(String termCode) {
        this.termCode = termCode;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public void setTraceNum(String traceNum) {
        this.traceNum = traceNum;
    }

    public void setRefNum(String refNum) {
        this.refNum = refNum;
    }

    public void setRevAuthCode(String revAuthCode) {
        this.revAuthCode = revAuthCode;
    }

    public void setRevInsCode(String revInsCode) {
        this.revInsCode = revInsCode;
    }

    public void setRevOrderNum(String revOrderNum) {
        this.revOrderNum = revOrderNum;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransDatetime(String transDatetime) {
        this.transDatetime = transDatetime;
    }

    public void setTransCurr(String transCurr) {
        this.transCurr = transCurr;
    }

    public void setBillingCurr(String billingCurr) {
        this.billingCurr = billingCurr;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public void setBillingAmt(String billingAmt) {
        this.billingAmt = billingAmt;
    }

    public void setTransRate(String transRate) {
        this.transRate = transRate;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setProcessFlag(String processFlag) {
        this.processFlag = processFlag;
    }

    public void setRevFlag(String revFlag) {
        this.revFlag = revFlag;
    }

    public void setLocalTransTime(String localTransTime) {
        this.localTransTime = localTransTime;
    }

    public void setLocalTransDate(String localTransDate) {
        this.localTransDate = localTransDate;
    }

    public void setReservedPrivate(String reservedPrivate) {
        this.reservedPrivate = reservedPrivate;
    }

    public void setScanCodeId(String scanCodeId) {
        this.scanCodeId = scanCodeId;
    }

    public void setClearingDate(String clearingDate) {
        this.clearingDate = clearingDate;
    }

    public void setPosInputStyle(String posInputStyle) {
        this.posInputStyle = posInputStyle;
    }

    public void setMerDiscount(String merDiscount) {
        this.merDiscount = merDiscount;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Only this in-memory instance holds the message. It is dropped on parcelling or on JSON
     * conversion.
     */
    public void setIsoMessage(IsoMessage isoMessage) {
        this.isoMessage = isoMessage;
    }

    public void setCompInfoA1(String compInfoA1) {
        this.compInfoA1 = compInfoA1;
    }

    public void setCompInfoA2(String compInfoA2) {
        this.compInfoA2 = compInfoA2;
    }

    public void setCompInfoA3(String compInfoA3) {
        this.compInfoA3 = compInfoA3;
    }

    public void setCompInfoA4(String compInfoA4) {
        this.compInfoA4 = compInfoA4;
    }

    public void setCompInfoA6(String compInfoA6) {
        this.compInfoA6 = compInfoA6;
    }

    public void setCompInfoA7(String compInfoA7) {
        this.compInfoA7 = compInfoA7;
    }

    public void setCompInfoA8(String compInfoA8) {
        this.compInfoA8 = compInfoA8;
    }

    public void setCompInfoA9(String compInfoA9) {
        this.compInfoA9 = compInfoA9;
    }

    public void setCompAmount(String compAmount) {
        this.compAmount = compAmount;
    }

    public void setCompDisCountAmount(String compDisCountAmount) {
        this.compDisCountAmount = compDisCountAmount;
    }

    public void setCompDisCountDescribe(String compDisCountDescribe) {
        this.compDisCountDescribe = compDisCountDescribe;
    }

    public void setCompPaymentDescribe(String compPaymentDescribe) {
        this.compPaymentDescribe = compPaymentDescribe;
    }

    public void setCompCost(String compCost) {
        this.compCost = compCost;
    }

    public void setCompExpirationDate(String compExpirationDate) {
        this.compExpirationDate = compExpirationDate;
    }

    public void setAdditionalResData(String additionalResData) {
        this.additionalResData = additionalResData;
    }

    public void setOriginTraceNum(String originTraceNum) {
        this.originTraceNum = originTraceNum;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }

    /**
     * No-argument constructor: every String and the id start as null and cardType starts as 0
     * until set.
     */
    public Trans() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel keeps no field names, so this sequence is the format: the Long id, thirty
        // Strings, the int cardType, then twenty Strings ending with cashierName, afterTransCode
        // and cashierNum. Trans(Parcel) reads the same kinds in the same order. Adding, removing
        // or reordering a field in only one of the two places shifts every later value.
        dest.writeValue(this.id);
        dest.writeString(this.insCode);
        dest.writeString(this.merCode);
        dest.writeString(this.termCode);
        dest.writeString(this.cardNo);
        dest.writeString(this.transCode);
        dest.writeString(this.batchNum);
        dest.writeString(this.traceNum);
        dest.writeString(this.refNum);
        dest.writeString(this.revAuthCode);
        dest.writeString(this.revInsCode);
        dest.writeString(this.revOrderNum);
        dest.writeString(this.transDate);
        dest.writeString(this.transDatetime);
        dest.writeString(this.transCurr);
        dest.writeString(this.billingCurr);
        dest.writeString(this.transAmt);
        dest.writeString(this.billingAmt);
        dest.writeString(this.transRate);
        dest.writeString(this.respCode);
        dest.writeString(this.cardBrand);
        dest.writeString(this.processFlag);
        dest.writeString(this.revFlag);
        dest.writeString(this.localTransTime);
        dest.writeString(this.localTransDate);
        dest.writeString(this.reservedPrivate);
        dest.writeString(this.scanCodeId);
        dest.writeString(this.clearingDate);
        dest.writeString(this.posInputStyle);
        dest.writeString(this.merDiscount);
        dest.writeString(this.coupon);
        // The only int in the sequence. If the constructor read a String in this slot, every value
        // after it would be misaligned.
        dest.writeInt(this.cardType);
        dest.writeString(this.compInfoA1);
        dest.writeString(this.compInfoA2);
        dest.writeString(this.compInfoA3);
        dest.writeString(this.compInfoA4);
        dest.writeString(this.compInfoA6);
        dest.writeString(this.compInfoA7);
        dest.writeString(this.compInfoA8);
        dest.writeString(this.compInfoA9);
        dest.writeString(this.compAmount);
        dest.writeString(this.compDisCountAmount);
        dest.writeString(this.compDisCountDescribe);
        dest.writeString(this.compPaymentDescribe);
        dest.writeString(this.compCost);
        dest.writeString(this.compExpirationDate);
        dest.writeString(this.additionalResData);
        dest.writeString(this.originTraceNum);
        dest.writeString(this.field55);
        dest.writeString(this.cashierName);
        dest.writeString(this.afterTransCode);
        dest.writeString(this.cashierNum);
    }

    /**
     * Reads the data that writeToParcel produced, starting at the parcel's current position. If
     * the data came from a different layout, fields receive mismatched values or the read fails.
     */
    protected Trans(Parcel in) {
        // readValue returns null when writeValue wrote a null id and a boxed Long otherwise, so
        // the cast keeps the null case. Example: a Trans whose id was never set parcels and
        // unparcels with getId() still null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.insCode = in.readString();
        this.merCode = in.readString();
        this.termCode = in.readString();
        this.cardNo = in.readString();
        this.transCode = in.readString();
        this.batchNum = in.readString();
        this.traceNum = in.readString();
        this.refNum = in.readString();
        this.revAuthCode = in.readString();
        this.revInsCode = in.readString();
        this.revOrderNum = in.readString();
        this.transDate = in.readString();
        this.transDatetime = in.readString();
        this.transCurr = in.readString();
        this.billingCurr = in.readString();
        this.transAmt = in.readString();
        this.billingAmt = in.readString();
        this.transRate = in.readString();
        this.respCode = in.readString();
        this.cardBrand = in.readString();
        this.processFlag = in.readString();
        this.revFlag = in.readString();
        this.localTransTime = in.readString();
        this.localTransDate = in.readString();
        this.reservedPrivate = in.readString();
        this.scanCodeId = in.readString();
        this.clearingDate = in.readString();
        this.posInputStyle = in.readString();
        this.merDiscount = in.readString();
        this.coupon = in.readString();
        // Read as an int at exactly the slot where writeToParcel wrote cardType, between coupon
        // and compInfoA1.
        this.cardType = in.readInt();
        this.compInfoA1 = in.readString();
        this.compInfoA2 = in.readString();
        this.compInfoA3 = in.readString();
        this.compInfoA4 = in.readString();
        this.compInfoA6 = in.readString();
        this.compInfoA7 = in.readString();
        this.compInfoA8 = in.readString();
        this.compInfoA9 = in.readString();
        this.compAmount = in.readString();
        this.compDisCountAmount = in.readString();
        this.compDisCountDescribe = in.readString();
        this.compPaymentDescribe = in.readString();
        this.compCost = in.readString();
        this.compExpirationDate = in.readString();
        this.additionalResData = in.readString();
        this.originTraceNum = in.readString();
        this.field55 = in.readString();
        // The three fields written last are read last in the same order: cashierName,
        // afterTransCode, cashierNum.
        this.cashierName = in.readString();
        this.afterTransCode = in.readString();
        this.cashierNum = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild a Trans. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Trans> CREATOR = new Parcelable.Creator<Trans>() {
        @Override
        public Trans createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which reads this Trans's fields from the
            // parcel's current position.
            return new Trans(source);
        }

        @Override
        public Trans[] newArray(int size) {
            return new Trans[size];
        }
    };
}
