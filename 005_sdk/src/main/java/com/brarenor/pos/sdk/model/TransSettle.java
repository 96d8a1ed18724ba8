/*
 * Carries nine nullable fields (two Long ids, seven strings including an amount as text) and lets
 * Android's Parcel mechanism copy them; nothing is validated or converted. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them, so the two must always change
 * together.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransSettle implements Parcelable {

    private Long id;

    private String acctNum;

    private String beforeTransCode;

    private String cardBrand;

    private String cardType;

    private String respAuthCode;

    private String termTraceNum;

    private String transAmt;

    /**
     * An id of another record, held as a boxed Long. Like id, it goes through writeValue and
     * readValue so that a null value survives parceling.
     */
    private Long transSettleSumId;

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


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the two Long fields with writeValue and the seven strings with writeString, with id
     * first and transSettleSumId last. The flags argument is unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.acctNum);
        dest.writeString(this.beforeTransCode);
        dest.writeString(this.cardBrand);
        dest.writeString(this.cardType);
        dest.writeString(this.respAuthCode);
        dest.writeString(this.termTraceNum);
        dest.writeString(this.transAmt);
        dest.writeValue(this.transSettleSumId);
    }

    /**
     * Leaves all nine fields null. There is no all-fields constructor, so the setters fill the
     * object.
     */
    public TransSettle() {
    }

    /**
     * Reads back by position in the exact writeToParcel order. Moving any single read or write
     * without its counterpart would hand each later field the value meant for its neighbour.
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
        this.transSettleSumId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Parcelable requires this factory under the exact name CREATOR; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<TransSettle> CREATOR = new Creator<TransSettle>() {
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
