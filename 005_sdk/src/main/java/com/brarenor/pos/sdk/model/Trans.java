/*
 * Holds one transaction record as a flat set of nullable fields, almost all strings, that Gson can
 * map to and from JSON and that Android's Parcel mechanism can copy between components. No setter
 * or constructor parses, trims or checks a value, so amounts, rates, dates and codes keep whatever
 * text the producer supplied. Parcel serialization is written by hand: writeToParcel and the
 * Parcel constructor must list the fields in the same order, and a new field must be added to both
 * at the same position.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Trans implements Parcelable {

    /**
     * Boxed Long, so an unset id stays null. It is the only field written with writeValue rather
     * than writeString, which is what lets that null survive a Parcel round trip.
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
     * The amount is held as text, and nothing in this class parses, rounds or compares it, so its
     * format and scale are whatever the sender used.
     */
    private String transAmt;

    private String billingAmt;

    private String transRate;

    private String respCode;

    private String cardBrand;

    /**
     * Gson reads and writes this field under the JSON key "processflag" instead of the Java field
     * name, so a payload spelled processFlag leaves it null.
     */
    @SerializedName("processflag")
    private String processFlag;

    private String revFlag;

    // 37
    private String additionalResData;
    // 12
    private String localTransTime;
    // 13
    private String localTransDate;

    // private 48
    private String reservedPrivate;

    // qr trans
    private String scanCodeId;

    //清算日期

    private String clearingDate;

    private String posInputStyle;

    public String getPosInputStyle() {
        return posInputStyle;
    }

    public void setPosInputStyle(String posInputStyle) {
        this.posInputStyle = posInputStyle;
    }

    public String getLocalTransDate() {
        return localTransDate;
    }

    public void setLocalTransDate(String localTransDate) {
        this.localTransDate = localTransDate;
    }

    public String getAdditionalResData() {
        return additionalResData;
    }

    public void setAdditionalResData(String additionalResData) {
        this.additionalResData = additionalResData;
    }

    public String getLocalTransTime() {
        return localTransTime;
    }

    public void setLocalTransTime(String localTransTime) {
        this.localTransTime = localTransTime;
    }

    public String getReservedPrivate() {
        return reservedPrivate;
    }

    public void setReservedPrivate(String reservedPrivate) {
        this.reservedPrivate = reservedPrivate;
    }

    public String getClearingDate() {
        return clearingDate;
    }

    public void setClearingDate(String clearingDate) {
        this.clearingDate = clearingDate;
    }

    /**
     * Leaves every field null. Gson can use it when it builds instances from JSON, and the setters
     * then fill the object.
     */
    public Trans() {
    }

    /**
     * Sets only the id; every other field stays null until a setter fills it.
     */
    public Trans(Long id) {
        this.id = id;
    }

    /**
     * Fills the first 23 fields in declaration order, id through revFlag. The seven fields
     * declared around it (additionalResData, localTransTime, localTransDate, reservedPrivate,
     * scanCodeId, clearingDate, posInputStyle) are not parameters and stay null, so callers must
     * set them separately.
     */
    public Trans(Long id, String insCode, String merCode, String termCode, String cardNo, String transCode, String batchNum, String traceNum, String refNum, String revAuthCode, String revInsCode, String revOrderNum, String transDate, String transDatetime, String transCurr, String billingCurr, String transAmt, String billingAmt, String transRate, String respCode, String cardBrand, String processFlag, String revFlag) {
        this.id = id;
        this.insCode = insCode;
        this.merCode = merCode;
        this.termCode = termCode;
        this.cardNo = cardNo;
        this.transCode = transCode;
        this.batchNum = batchNum;
        this.traceNum = traceNum;
        this.refNum = refNum;
        this.revAuthCode = revAuthCode;
        this.revInsCode = revInsCode;
        this.revOrderNum = revOrderNum;
        this.transDate = transDate;
        this.transDatetime = transDatetime;
        this.transCurr = transCurr;
        this.billingCurr = billingCurr;
        this.transAmt = transAmt;
        this.billingAmt = billingAmt;
        this.transRate = transRate;
        this.respCode = respCode;
        this.cardBrand = cardBrand;
        this.processFlag = processFlag;
        this.revFlag = revFlag;
    }

    public String getScanCodeId() {
        return scanCodeId;
    }

    public void setScanCodeId(String scanCodeId) {
        this.scanCodeId = scanCodeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInsCode() {
        return insCode;
    }

    public void setInsCode(String insCode) {
        this.insCode = insCode;
    }

    public String getMerCode() {
        return merCode;
    }

    public void setMerCode(String merCode) {
        this.merCode = merCode;
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(String termCode) {
        this.termCode = termCode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTransCode() {
        return transCode;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public String getTraceNum() {
        return traceNum;
    }

    public void setTraceNum(String traceNum) {
        this.traceNum = traceNum;
    }

    public String getRefNum() {
        return refNum;
    }

    public void setRefNum(String refNum) {
        this.refNum = refNum;
    }

    public String getRevAuthCode() {
        return revAuthCode;
    }

    public void setRevAuthCode(String revAuthCode) {
        this.revAuthCode = revAuthCode;
    }

    public String getRevInsCode() {
        return revInsCode;
    }

    public void setRevInsCode(String revInsCode) {
        this.revInsCode = revInsCode;
    }

    public String getRevOrderNum() {
        return revOrderNum;
    }

    public void setRevOrderNum(String revOrderNum) {
        this.revOrderNum = revOrderNum;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransDatetime() {
        return transDatetime;
    }

    public void setTransDatetime(String transDatetime) {
        this.transDatetime = transDatetime;
    }

    public String getTransCurr() {
        return transCurr;
    }

    public void setTransCurr(String transCurr) {
        this.transCurr = transCurr;
    }

    public String getBillingCurr() {
        return billingCurr;
    }

    public void setBillingCurr(String billingCurr) {
        this.billingCurr = billingCurr;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public String getBillingAmt() {
        return billingAmt;
    }

    public void setBillingAmt(String billingAmt) {
        this.billingAmt = billingAmt;
    }

    public String getTransRate() {
        return transRate;
    }

    public void setTransRate(String transRate) {
        this.transRate = transRate;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(String processFlag) {
        this.processFlag = processFlag;
    }

    public String getRevFlag() {
        return revFlag;
    }

    public void setRevFlag(String revFlag) {
        this.revFlag = revFlag;
    }

    /**
     * Prints the same 23 fields the long constructor takes and leaves out the seven later ones, so
     * two objects that differ only in those print identically. A null string prints as 'null'
     * inside the quotes, and a null id prints as bare null.
     */
    @Override
    public String toString() {
        return "Trans{" +
                "id=" + id +
                ", insCode='" + insCode + '\'' +
                ", merCode='" + merCode + '\'' +
                ", termCode='" + termCode + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", transCode='" + transCode + '\'' +
                ", batchNum='" + batchNum + '\'' +
                ", traceNum='" + traceNum + '\'' +
                ", refNum='" + refNum + '\'' +
                ", revAuthCode='" + revAuthCode + '\'' +
                ", revInsCode='" + revInsCode + '\'' +
                ", revOrderNum='" + revOrderNum + '\'' +
                ", transDate='" + transDate + '\'' +
                ", transDatetime='" + transDatetime + '\'' +
                ", transCurr='" + transCurr + '\'' +
                ", billingCurr='" + billingCurr + '\'' +
                ", transAmt='" + transAmt + '\'' +
                ", billingAmt='" + billingAmt + '\'' +
                ", transRate='" + transRate + '\'' +
                ", respCode='" + respCode + '\'' +
                ", cardBrand='" + cardBrand + '\'' +
                ", processFlag='" + processFlag + '\'' +
                ", revFlag='" + revFlag + '\'' +
                '}';
    }

    /**
     * Returns 0 because the object holds no file descriptors, the only special content this
     * bitmask reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 30 fields in a fixed order: id first through writeValue, then 29 strings through
     * writeString, which accepts null. The flags argument is unused. Trans(Parcel) reads by
     * position, not by name, so moving or inserting a line here without the same change there
     * shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        // From here on, the order follows the fields declared after the original block, and it
        // must match the reads that follow revFlag in Trans(Parcel).
        dest.writeString(this.additionalResData);
        dest.writeString(this.localTransTime);
        dest.writeString(this.localTransDate);
        dest.writeString(this.reservedPrivate);
        dest.writeString(this.scanCodeId);
        dest.writeString(this.clearingDate);
        dest.writeString(this.posInputStyle);
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them,
     * because the Parcel stores no field names. It is protected, so code outside the package and
     * subclasses reaches it through CREATOR.
     */
    protected Trans(Parcel in) {
        // readValue gives back the boxed Long or null exactly as writeValue stored it. The cast
        // holds only while writeToParcel keeps writing id first.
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
        this.additionalResData = in.readString();
        this.localTransTime = in.readString();
        this.localTransDate = in.readString();
        this.reservedPrivate = in.readString();
        this.scanCodeId = in.readString();
        this.clearingDate = in.readString();
        this.posInputStyle = in.readString();
    }

    /**
     * Android looks up this factory by the exact name CREATOR when it unparcels a Trans, for
     * example from an Intent extra or a Bundle. createFromParcel delegates to the Parcel
     * constructor, and newArray returns a typed array of the requested size with all slots null.
     */
    public static final Creator<Trans> CREATOR = new Creator<Trans>() {
        @Override
        public Trans createFromParcel(Parcel source) {
            return new Trans(source);
        }

        @Override
        public Trans[] newArray(int size) {
            return new Trans[size];
        }
    };
}
