/*
 * Holds the data for one request, including merchant and terminal codes, amounts, card and EMV
 * data, paging values, an order id and a location, and carries it between Android components as a
 * Parcelable. Most members are plain get/set pairs with no checks. setOrderId and setVersionNumber
 * reject bad input by throwing. setLocation validates coordinates before turning on locationFlag,
 * which getLongitude and getLatitude read to return either six-decimal strings or null.
 * writeToParcel and the Parcel constructor must walk the fields in the same order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.brarenor.pos.sdk;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.brarenor.pos.sdk.util.ChangeToHexUtil;

import java.math.BigDecimal;
import java.util.Arrays;

public class CILRequest implements Parcelable {
    /**
     * Amounts, codes and dates are all kept as text; nothing in this class parses or validates
     * them except where a setter below says so.
     */
    private String amount;
    private String timestamp;
    private String merCode;
    private String termCode;
    private String activeCode;//激活码
    private String model;//产品型号
    private String appVersion;//app-版本号
    private String snCode;
    private String deviceToken;
    private String apkName;
    //------------------------------分页查询
    private int page;
    private int size;
    private String outOrderNum;
    private String termBatchId;
    //------------------------------
    private int txnType;
    /**
     * Values meant for txnType; setTxnType stores any int without checking it against these two
     * constants.
     */
    public static final int TXN_TYPE_BANK = 0;
    public static final int TXN_TYPE_QR = 1;
    private String referenceNumber;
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
    /**
     * secondTrack, field55, pinEmv, cardExpirationDate and cardSequenceNumber have package access,
     * so classes in this package can read or replace them without going through the accessors.
     */
    byte[] secondTrack;
    String field55;
    byte[] pinEmv;
    private String refNum;
    private String originTransCode;

    /**
     * The raw coordinates are assigned only through setLocation's private validators. They stay
     * 0.0 until a value is accepted, and both are parceled even when locationFlag is false.
     */
    private double longitude;
    private double latitude;

    private String versionNumber;

    /**
     * Gates both coordinate getters, which return null while it is false. setLocation derives it
     * from validation, but setLocationFlag can force it on directly; the getters then format
     * whatever is stored, which is 0.0 if no location was ever accepted.
     */
    private boolean locationFlag;
    private String version;
    public void setLocationFlag ( boolean flag) {
        this.locationFlag = flag;
    }
    String cardExpirationDate;  //卡有效期
    String cardSequenceNumber;  //卡序列号
    private String original;
    private String jbgPath;
    private String additionalResData;
    private String localTransDate;
    private String localTransTime;
    private String reservedPrivate;
    private String transCurrCode;
    private String CardHolderCurrCode;

    private String serialNum;

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * new BigDecimal(double) takes the exact binary value, then setScale(6, ROUND_HALF_DOWN) keeps
     * six decimals, so 116.4 becomes "116.400000". Unlike getLatitude, no plus sign is added. The
     * result is null while locationFlag is false.
     */
    public String getLongitude(){
        String step0 = null;
        if(locationFlag){
            BigDecimal step = new BigDecimal(longitude);
            BigDecimal step2 = step.setScale(6, BigDecimal.ROUND_HALF_DOWN);
            step0 = step2.toString();
        }
        return step0;
    }

    private String recordDate;

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    /**
     * Stores the value only when it falls inside the bounds checked below. Otherwise the field
     * keeps its previous value and false is returned, so setLocation leaves locationFlag off.
     */
    private Boolean setLongitude(double longitude){
        Boolean falg = false;
        if(longitude > 100 && longitude < 1000){
            this.longitude = longitude;
            falg = true;
        }
        return falg;
    }

    /**
     * Uses the same six-decimal formatting as getLongitude, but non-negative values get an
     * explicit plus sign while negatives keep the minus from toString. For example, 39.9 gives
     * "+39.900000", -33.86 gives "-33.860000" and 0.0 gives "+0.000000".
     */
    public String getLatitude(){
        if(locationFlag){
            BigDecimal step = new BigDecimal(latitude);
            BigDecimal step2 = step.setScale(6, BigDecimal.ROUND_HALF_DOWN);
            StringBuilder sb = new StringBuilder(); //最终结果
            if(latitude >= 0) { //添加正号
                sb.append("+");
            }
            sb.append(step2);
            return sb.toString();
        }
        return null;
    }

    /**
     * Accepts only values strictly between -100 and 100. For example, 39.9 is stored and returns
     * true, while 100.0 is rejected and the old value is kept.
     */
    private Boolean setLatitude(double latitude){
        Boolean falg = false;
        if(latitude > -100 && latitude < 100){
            this.latitude = latitude;
            falg = true;
        }
        return falg;
    }

    /**
     * The && short-circuits, so if the latitude is rejected setLongitude is never called and
     * longitude keeps its earlier value. locationFlag ends true only when both coordinates pass. A
     * null location clears the flag but leaves the stored numbers as they were.
     */
    public void setLocation(Location location){
        if(location != null){
            locationFlag = setLatitude(location.getLatitude()) && setLongitude(location.getLongitude());
        } else {
            locationFlag = false;//无效标志位
        }
    }

    public String getOriginTransCode() {
        return originTransCode;
    }

    public void setOriginTransCode(String originTransCode) {
        this.originTransCode = originTransCode;
    }

    public void setRefNum(String refNum) {
        this.refNum = refNum;
    }

    public String getRefNum() {
        return refNum;
    }

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    /**
     * The 64 limit is checked against half the length of the string returned by
     * ChangeToHexUtil.gbkChangeToHex, not against the character count. If that string has 130
     * characters, the halved length is 65 and the call throws, leaving any previous orderId in
     * place. A null orderId skips the helper, counts as length 0 and clears the field.
     */
    public void setOrderId(String orderId) {
        int length = 0;
        if (orderId != null) {
            length = ChangeToHexUtil.gbkChangeToHex(orderId).length() / 2;
        }
        if (length <= 64) {
            this.orderId = orderId;
        } else {
            throw new RuntimeException("外部订单长度不能大于64位");
        }
    }

    public String getTransCurrCode() {
        return transCurrCode;
    }

    public void setTransCurrCode(String transCurrCode) {
        this.transCurrCode = transCurrCode;
    }

    public String getCardHolderCurrCode() {
        return CardHolderCurrCode;
    }

    public void setCardHolderCurrCode(String cardHolderCurrCode) {
        CardHolderCurrCode = cardHolderCurrCode;
    }

    private long period;

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    private int limitTime;

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    /**
     * POS输入方式
     */
    private String posInputStyle;

    public String getPosInputStyle() {
        return posInputStyle;
    }

    public void setPosInputStyle(String posInputStyle) {
        this.posInputStyle = posInputStyle;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * Requires exactly 8 characters, counted as chars: "12345678" is stored, while "1234567" or
     * null throws IllegalArgumentException. This setter therefore can never clear the field.
     */
    public void setVersionNumber(String versionNumber) {
        if (versionNumber == null || versionNumber.length() != 8) {
            throw new IllegalArgumentException("终端应用程序的版本号为8位");
        }
        this.versionNumber = versionNumber;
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

    public String getOutOrderNum() {
        return outOrderNum;
    }

    public void setOutOrderNum(String outOrderNum) {
        this.outOrderNum = outOrderNum;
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

    public byte[] getSecondTrack() {
        return secondTrack;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getSecondTrack
     * and in any later writeToParcel; setPinEmv behaves the same way.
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

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public void setModel(String model){
        this.model = model;
    }

    public String getModel(){
        return this.model;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * An explicit no-argument constructor is needed because declaring the Parcel constructor
     * removes the implicit one.
     */
    public CILRequest() {
        super();
    }


    @Override
    public String toString() {
        // Byte arrays are rendered element by element through Arrays.toString, which prints null
        // for an absent array. The raw coordinates appear as plain doubles regardless of
        // locationFlag.
        return "CILRequest{" +
                "amount='" + amount + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", merCode='" + merCode + '\'' +
                ", termCode='" + termCode + '\'' +
                ", activeCode='" + activeCode + '\'' +
                ", model='" + model + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", snCode='" + snCode + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", apkName='" + apkName + '\'' +
                ", page=" + page +
                ", size=" + size +
                ", outOrderNum='" + outOrderNum + '\'' +
                ", termBatchId='" + termBatchId + '\'' +
                ", txnType=" + txnType +
                ", referenceNumber='" + referenceNumber + '\'' +
                ", originalTradeDate='" + originalTradeDate + '\'' +
                ", scanCodeId='" + scanCodeId + '\'' +
                ", revAuthCode='" + revAuthCode + '\'' +
                ", batchNum='" + batchNum + '\'' +
                ", traceNum='" + traceNum + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", billingAmt='" + billingAmt + '\'' +
                ", transCurr='" + transCurr + '\'' +
                ", billingCurr='" + billingCurr + '\'' +
                ", transDatetime='" + transDatetime + '\'' +
                ", secondTrack=" + Arrays.toString(secondTrack) +
                ", field55='" + field55 + '\'' +
                ", pinEmv=" + Arrays.toString(pinEmv) +
                ", refNum='" + refNum + '\'' +
                ", originTransCode='" + originTransCode + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", versionNumber='" + versionNumber + '\'' +
                ", locationFlag=" + locationFlag +
                ", version='" + version + '\'' +
                ", cardExpirationDate='" + cardExpirationDate + '\'' +
                ", cardSequenceNumber='" + cardSequenceNumber + '\'' +
                ", original='" + original + '\'' +
                ", jbgPath='" + jbgPath + '\'' +
                ", additionalResData='" + additionalResData + '\'' +
                ", localTransDate='" + localTransDate + '\'' +
                ", localTransTime='" + localTransTime + '\'' +
                ", reservedPrivate='" + reservedPrivate + '\'' +
                ", transCurrCode='" + transCurrCode + '\'' +
                ", CardHolderCurrCode='" + CardHolderCurrCode + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", period=" + period +
                ", limitTime=" + limitTime +
                ", orderId='" + orderId + '\'' +
                ", recordDate='" + recordDate + '\'' +
                ", posInputStyle='" + posInputStyle + '\'' +
                '}';
    }

    public void setRecordDate() {
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format. The Parcel constructor reads the same fields with the
        // same types in the same order, so adding, removing or reordering a field here must be
        // mirrored there, or every later field is read misaligned.
        dest.writeString(this.amount);
        dest.writeString(this.timestamp);
        dest.writeString(this.merCode);
        dest.writeString(this.termCode);
        dest.writeString(this.activeCode);
        dest.writeString(this.model);
        dest.writeString(this.appVersion);
        dest.writeString(this.snCode);
        dest.writeString(this.deviceToken);
        dest.writeString(this.apkName);
        dest.writeInt(this.page);
        dest.writeInt(this.size);
        dest.writeString(this.outOrderNum);
        dest.writeString(this.termBatchId);
        dest.writeInt(this.txnType);
        dest.writeString(this.referenceNumber);
        dest.writeString(this.originalTradeDate);
        dest.writeString(this.scanCodeId);
        dest.writeString(this.revAuthCode);
        dest.writeString(this.batchNum);
        dest.writeString(this.traceNum);
        dest.writeString(this.cardNum);
        dest.writeString(this.billingAmt);
        dest.writeString(this.transCurr);
        dest.writeString(this.billingCurr);
        dest.writeString(this.transDatetime);
        // writeByteArray accepts null and createByteArray returns null for it, so an absent track
        // or PIN block survives the round trip as null rather than as an empty array.
        dest.writeByteArray(this.secondTrack);
        dest.writeString(this.field55);
        dest.writeByteArray(this.pinEmv);
        dest.writeString(this.refNum);
        dest.writeString(this.originTransCode);
        // Coordinates are written whatever locationFlag is. The flag itself follows as one byte, 1
        // for true and 0 for false.
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.versionNumber);
        dest.writeByte(this.locationFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.version);
        dest.writeString(this.cardExpirationDate);
        dest.writeString(this.cardSequenceNumber);
        dest.writeString(this.original);
        dest.writeString(this.jbgPath);
        dest.writeString(this.additionalResData);
        dest.writeString(this.localTransDate);
        dest.writeString(this.localTransTime);
        dest.writeString(this.reservedPrivate);
        dest.writeString(this.transCurrCode);
        dest.writeString(this.CardHolderCurrCode);
        dest.writeString(this.serialNum);
        dest.writeLong(this.period);
        dest.writeInt(this.limitTime);
        dest.writeString(this.orderId);
        dest.writeString(this.recordDate);
        dest.writeString(this.posInputStyle);
    }

    /**
     * Mirrors writeToParcel field by field. Fields are assigned directly, so setOrderId's length
     * check and setVersionNumber's 8-character check are not applied to values arriving through a
     * Parcel.
     */
    protected CILRequest(Parcel in) {
        this.amount = in.readString();
        this.timestamp = in.readString();
        this.merCode = in.readString();
        this.termCode = in.readString();
        this.activeCode = in.readString();
        this.model = in.readString();
        this.appVersion = in.readString();
        this.snCode = in.readString();
        this.deviceToken = in.readString();
        this.apkName = in.readString();
        this.page = in.readInt();
        this.size = in.readInt();
        this.outOrderNum = in.readString();
        this.termBatchId = in.readString();
        this.txnType = in.readInt();
        this.referenceNumber = in.readString();
        this.originalTradeDate = in.readString();
        this.scanCodeId = in.readString();
        this.revAuthCode = in.readString();
        this.batchNum = in.readString();
        this.traceNum = in.readString();
        this.cardNum = in.readString();
        this.billingAmt = in.readString();
        this.transCurr = in.readString();
        this.billingCurr = in.readString();
        this.transDatetime = in.readString();
        this.secondTrack = in.createByteArray();
        this.field55 = in.readString();
        this.pinEmv = in.createByteArray();
        this.refNum = in.readString();
        this.originTransCode = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.versionNumber = in.readString();
        // Any nonzero byte counts as true, which matches the 1/0 written by writeToParcel.
        this.locationFlag = in.readByte() != 0;
        this.version = in.readString();
        this.cardExpirationDate = in.readString();
        this.cardSequenceNumber = in.readString();
        this.original = in.readString();
        this.jbgPath = in.readString();
        this.additionalResData = in.readString();
        this.localTransDate = in.readString();
        this.localTransTime = in.readString();
        this.reservedPrivate = in.readString();
        this.transCurrCode = in.readString();
        this.CardHolderCurrCode = in.readString();
        this.serialNum = in.readString();
        this.period = in.readLong();
        this.limitTime = in.readInt();
        this.orderId = in.readString();
        this.recordDate = in.readString();
        this.posInputStyle = in.readString();
    }

    /**
     * Android requires a non-null static field named CREATOR on each Parcelable class and uses it
     * to unparcel instances. createFromParcel delegates to the protected constructor above.
     */
    public static final Parcelable.Creator<CILRequest> CREATOR = new Parcelable.Creator<CILRequest>() {
        @Override
        public CILRequest createFromParcel(Parcel source) {
            return new CILRequest(source);
        }

        @Override
        public CILRequest[] newArray(int size) {
            // Only allocates the array; its elements stay null until the caller fills them.
            return new CILRequest[size];
        }
    };
}
