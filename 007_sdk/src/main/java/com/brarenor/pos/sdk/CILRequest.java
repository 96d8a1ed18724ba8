/*
 * Holds the fields of a payment-terminal request and carries them between Android components or
 * processes as a Parcelable. Callers fill it through the setters, Android then calls writeToParcel
 * to flatten it, and CREATOR rebuilds a copy through the protected Parcel constructor. Those two
 * methods share one unwritten contract: they must write and read the same fields in the same order
 * with the same types, because a Parcel stores no field names. String and byte-array fields may be
 * null and come back as null, while the int fields default to 0 when never set.
 */
package com.brarenor.pos.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * No method synchronizes, so a single instance should be filled by one thread before it is
 * parcelled.
 */
public class CILRequest implements Parcelable {
    private String amount;
    private String timestamp;
    private String merCode;
    private String termCode;
    private String snCode;
    private String deviceToken;
    private String apkName;
    /**
     * page and size are primitive ints, so a request that never sets them sends 0 for each rather
     * than an absent value.
     */
    private int page;
    private int size;
    private String termBatchId;
    /**
     * Meant to hold TXN_TYPE_BANK or TXN_TYPE_QR, declared further down; the setter accepts any
     * int and nothing in this class checks the value.
     */
    private int txnType;
    private String referenceNumber;
    private String serialNum;
    private String originalTradeDate;
    private String scanCodeId;
    private String revAuthCode;
    private String batchNum;
    private String traceNum;
    private String cardNum;
    private String billingAmt;
    private String transCurr;
    private String billingCurr;
    private String transDatetime;
    private String original;
    private String jbgPath;
    private String additionalResData;
    private String localTransDate;
    private String localTransTime;
    private String reservedPrivate;
    private String transCurrCode;//交易货币代码
    private String CardHolderCurrCode;//收卡货币代码

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getTermBatchId() {
        return termBatchId;
    }

    public void setTermBatchId(String termBatchId) {
        this.termBatchId = termBatchId;
    }

    public int getTxnType() {
        return txnType;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getOriginalTradeDate() {
        return originalTradeDate;
    }

    public void setOriginalTradeDate(String originalTradeDate) {
        this.originalTradeDate = originalTradeDate;
    }

    public String getScanCodeId() {
        return scanCodeId;
    }

    public void setScanCodeId(String scanCodeId) {
        this.scanCodeId = scanCodeId;
    }

    public String getRevAuthCode() {
        return revAuthCode;
    }

    public void setRevAuthCode(String revAuthCode) {
        this.revAuthCode = revAuthCode;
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

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getBillingAmt() {
        return billingAmt;
    }

    public void setBillingAmt(String billingAmt) {
        this.billingAmt = billingAmt;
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

    public String getTransDatetime() {
        return transDatetime;
    }

    public void setTransDatetime(String transDatetime) {
        this.transDatetime = transDatetime;
    }

    /**
     * These six fields have no access modifier, so any class in com.brarenor.pos.sdk can read or
     * assign them directly without going through the setters.
     */
    byte[] secondTrack;
    String field55;
    byte[]  pinEmv;
    String cardNumber;
    String cardExpirationDate;
    String cardSequenceNumber;
    /**
     * Returns the stored array itself rather than a copy, so a caller that changes its bytes
     * changes this request as well; the same holds for getPinEmv.
     */
    public byte[] getSecondTrack() {
        return secondTrack;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array by the caller are seen
     * here and in any parcel written afterwards.
     */
    public void setSecondTrack(byte[] secondTrack) {
        this.secondTrack = secondTrack;
    }

    public String getField55() {
        return field55;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }

    public byte[] getPinEmv() {
        return pinEmv;
    }

    public void setPinEmv(byte[] pinEmv) {
        this.pinEmv = pinEmv;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getJbgPath() {
        return jbgPath;
    }

    public void setJbgPath(String jbgPath) {
        this.jbgPath = jbgPath;
    }

    public String getAdditionalResData() {
        return additionalResData;
    }

    public void setAdditionalResData(String additionalResData) {
        this.additionalResData = additionalResData;
    }

    public String getLocalTransDate() {
        return localTransDate;
    }

    public void setLocalTransDate(String localTransDate) {
        this.localTransDate = localTransDate;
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

    public CILRequest() {

    }

    /**
     * Numeric codes for txnType, which writeToParcel sends as a raw int; the sending side and the
     * receiving side must agree on these numbers.
     */
    public static final int TXN_TYPE_BANK = 0;
    public static final int TXN_TYPE_QR = 1;

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only thing this flag
        // reports to Android.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel layout: each one must match the read in the same
        // position in the Parcel constructor. Adding, dropping or reordering a line on only one
        // side shifts every value after it, so a String could end up read from an int slot.
        dest.writeString(this.amount);
        dest.writeString(this.timestamp);
        dest.writeString(this.merCode);
        dest.writeString(this.termCode);
        dest.writeString(this.snCode);
        dest.writeString(this.deviceToken);
        dest.writeString(this.apkName);
        dest.writeInt(this.page);
        dest.writeInt(this.size);
        dest.writeString(this.termBatchId);
        dest.writeInt(this.txnType);
        dest.writeString(this.referenceNumber);
        dest.writeString(this.originalTradeDate);
        dest.writeString(this.scanCodeId);
        dest.writeString(this.revAuthCode);

        dest.writeString(this.batchNum);// 批次号
        dest.writeString(this.traceNum); // 凭证号
        // transDatetime is written here and again a few lines below, and the constructor reads two
        // values in the matching slots, so both writes must stay unless both reads are removed
        // together.
        dest.writeString(this.transDatetime); // 交易日期时间
        dest.writeString(this.cardNum); // 卡号
        dest.writeString(this.billingAmt) ; //持卡人扣账金额
        dest.writeString(this.transCurr); // 交易币种
        dest.writeString(this.billingCurr); // 扣账币种
        dest.writeString(this.transDatetime); // 交易日期时间
        // writeByteArray stores a length before the bytes and uses -1 for a null array, and
        // createByteArray turns that back into null.
        dest.writeByteArray(this.secondTrack); // 二磁道
        dest.writeString(this.field55); // 55域
        dest.writeByteArray(this.pinEmv); // pin
        dest.writeString(this.cardNumber); // 卡号
        dest.writeString(this.cardExpirationDate); // 有效期
        dest.writeString(this.cardSequenceNumber); // 卡片序列号
        // Within this class, transCurrCode and CardHolderCurrCode have no getter or setter, so
        // only the Parcel constructor gives them values; on a request that has never been
        // unparcelled they are written as null.
        dest.writeString(this.transCurrCode); // 交易货币代码
        dest.writeString(this.CardHolderCurrCode); // 收卡方货币代码
        dest.writeString(this.serialNum);
        dest.writeString(this.original);
        dest.writeString(this.jbgPath);
        dest.writeString(this.additionalResData);
        dest.writeString(this.localTransDate);
        dest.writeString(this.localTransTime);
        dest.writeString(this.reservedPrivate);
    }

    /**
     * Rebuilds a request by reading values in exactly the order writeToParcel wrote them. It is
     * protected, so outside code goes through CREATOR and subclasses can chain to it. A parcel
     * written with a different field layout produces shifted values rather than a clear error.
     */
    protected CILRequest(Parcel in) {
        this.amount = in.readString();
        this.timestamp = in.readString();
        this.merCode = in.readString();
        this.termCode = in.readString();
        this.snCode = in.readString();
        this.deviceToken = in.readString();
        this.apkName = in.readString();
        this.page = in.readInt();
        this.size = in.readInt();
        this.termBatchId = in.readString();
        this.txnType = in.readInt();
        this.referenceNumber = in.readString();
        this.originalTradeDate = in.readString();
        this.scanCodeId = in.readString();
        this.revAuthCode = in.readString();

        this.batchNum=  in.readString();// 批次号
        this.traceNum=  in.readString();
        // The first of two reads for transDatetime; the read a few lines below overwrites it with
        // the same field's second copy, but both reads are needed to keep the parcel position
        // aligned with the writer.
        this.transDatetime= in.readString();
        this.cardNum= in.readString();
        this.billingAmt= in.readString() ; //持卡人扣账金额
        this.transCurr= in.readString();
        this.billingCurr= in.readString();
        this.transDatetime= in.readString();
        // The slot follows the second transDatetime value, matching the writer's order of two
        // datetime strings before the track bytes.
        this.secondTrack = in.createByteArray(); // 二磁道
        this.field55 = in.readString(); // 55域
        this.pinEmv = in.createByteArray(); // pin
        this.cardNumber = in.readString(); // 卡号
        this.cardExpirationDate = in.readString(); // 有效期
        this.cardSequenceNumber = in.readString(); // 卡片序列号
        this.transCurrCode = in.readString(); // 交易货币代码
        this.CardHolderCurrCode = in.readString(); // 收卡方货币代码
        this.serialNum = in.readString();
        this.original = in.readString();
        this.jbgPath = in.readString();
        this.additionalResData = in.readString();
        this.localTransDate = in.readString();
        this.localTransTime = in.readString();
        this.reservedPrivate = in.readString();
    }

    /**
     * Android locates this public static field by name when it unparcels a CILRequest, so renaming
     * or removing it breaks reading. createFromParcel simply hands the parcel to the protected
     * constructor.
     */
    public static final Parcelable.Creator<CILRequest> CREATOR = new Parcelable.Creator<CILRequest>() {
        @Override
        public CILRequest createFromParcel(Parcel source) {
            return new CILRequest(source);
        }

        @Override
        public CILRequest[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, used when a typed array
            // of requests is read from a parcel.
            return new CILRequest[size];
        }
    };

    @Override
    public String toString() {
        // Prints fields only up to serialNum; original, jbgPath, additionalResData,
        // localTransDate, localTransTime and reservedPrivate are not included. transDatetime
        // appears twice, under the labels transDate and transDatetime. Byte arrays are printed
        // element by element through Arrays.toString, which prints "null" for a null array.
        return "CILRequest{" +
                "amount='" + amount + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", merCode='" + merCode + '\'' +
                ", termCode='" + termCode + '\'' +
                ", snCode='" + snCode + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", apkName='" + apkName + '\'' +
                ", page=" + page +
                ", size=" + size +
                ", termBatchId='" + termBatchId + '\'' +
                ", txnType=" + txnType +
                ", referenceNumber='" + referenceNumber + '\'' +
                ", originalTradeDate='" + originalTradeDate + '\'' +
                ", scanCodeId='" + scanCodeId + '\'' +
                ", revAuthCode='" + revAuthCode + '\'' +
                ", batchNum='" + batchNum + '\'' +
                ", traceNum='" + traceNum + '\'' +
                ", transDate='" + transDatetime + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", billingAmt='" + billingAmt + '\'' +
                ", transCurr='" + transCurr + '\'' +
                ", billingCurr='" + billingCurr + '\'' +
                ", transDatetime='" + transDatetime + '\'' +
                ", secondTrack=" + Arrays.toString(secondTrack) +
                ", field55='" + field55 + '\'' +
                ", pinEmv=" + Arrays.toString(pinEmv) +
                ", cardNumber='" + cardNumber + '\'' +
                ", cardExpirationDate='" + cardExpirationDate + '\'' +
                ", cardSequenceNumber='" + cardSequenceNumber + '\'' +
                ", transCurrCode='" + transCurrCode + '\'' +
                ", CardHolderCurrCode='" + CardHolderCurrCode + '\'' +
                ", serialNum='" + serialNum + '\'' +
                '}';
    }
}
