/*
 * Holds ten values, two nullable Long ids and eight strings, behind getters and setters, and
 * passes them through an Android Parcel. writeToParcel writes the fields in one fixed sequence.
 * The protected Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransSettle implements Parcelable {
    /**
     * A boxed Long, so the id can be null. writeToParcel therefore uses writeValue for it rather
     * than writeLong, which takes a primitive.
     */
    private Long id;
    private String acctNum;// 卡号
    private String beforeTransCode;
    private String cardBrand;// 卡种
    /**
     * Stored as text here, whereas Trans keeps its cardType as an int, so copying between the two
     * needs a conversion.
     */
    private String cardType;// 卡类型
    private String respAuthCode;// 回应码
    private String termTraceNum;// 流水号
    private String transAmt;// 交易金额
    private Long transSettleSumId;// 交易外健
    private String afterTransCode;

    /**
     * No-argument constructor: every field stays null until its setter is called.
     */
    public TransSettle() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getRespAuthCode() {
        return respAuthCode;
    }

    public void setRespAuthCode(String respAuthCode) {
        this.respAuthCode = respAuthCode;
    }

    public String getTermTraceNum() {
        return termTraceNum;
    }

    public void setTermTraceNum(String termTraceNum) {
        this.termTraceNum = termTraceNum;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public Long getTransSettleSumId() {
        return transSettleSumId;
    }

    public void setTransSettleSumId(Long transSettleSumId) {
        this.transSettleSumId = transSettleSumId;
    }

    public String getAfterTransCode() {
        return afterTransCode;
    }

    public void setAfterTransCode(String afterTransCode) {
        this.afterTransCode = afterTransCode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The positional format is Long, seven Strings, Long, String. The constructor below must
        // read the same kinds in the same order, because a mismatch shifts every later field.
        dest.writeValue(this.id);
        dest.writeString(this.acctNum);
        dest.writeString(this.beforeTransCode);
        dest.writeString(this.cardBrand);
        dest.writeString(this.cardType);
        dest.writeString(this.respAuthCode);
        dest.writeString(this.termTraceNum);
        dest.writeString(this.transAmt);
        // writeValue records a type tag before the value, so a null transSettleSumId is written as
        // null and readValue returns null for it instead of failing.
        dest.writeValue(this.transSettleSumId);
        dest.writeString(this.afterTransCode);
    }

    /**
     * Expects the parcel's current position to hold data written by writeToParcel, and consumes
     * exactly the ten values written there.
     */
    protected TransSettle(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.acctNum = in.readString();
        this.beforeTransCode = in.readString();
        this.cardBrand = in.readString();
        this.cardType = in.readString();
        this.respAuthCode = in.readString();
        this.termTraceNum = in.readString();
        this.transAmt = in.readString();
        // readValue yields a Long or null here because writeToParcel filled this slot with
        // writeValue from a Long field.
        this.transSettleSumId = (Long) in.readValue(Long.class.getClassLoader());
        this.afterTransCode = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR to unparcel a TransSettle. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<TransSettle> CREATOR = new Parcelable.Creator<TransSettle>() {
        @Override
        public TransSettle createFromParcel(Parcel source) {
            return new TransSettle(source);
        }

        @Override
        public TransSettle[] newArray(int size) {
            return new TransSettle[size];
        }
    };
}
