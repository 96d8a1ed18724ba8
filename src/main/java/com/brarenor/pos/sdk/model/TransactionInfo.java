/*
 * Carries one payment transaction's data between components as a mutable Android Parcelable:
 * amounts and currencies, transaction type, reference, batch, trace and authorization numbers,
 * card data, order id, location, wallet version, and a period and limit time. Callers fill it
 * through one of the constructors or through setters. IcCardTrade reads it to build request
 * parameters. writeToParcel and the Parcel constructor must move the same fields in the same order
 * with the same types, because a Parcel is read back by position and not by name.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交易信息
 */

public class TransactionInfo implements Parcelable {

    /**
     * Kept as text. IcCardTrade passes it through AmountUtil.formattedAmount with
     * Config.IsoMsg.CURR_EXPONENT before storing it under F4_AMOUNT.
     */
    private String amount;//交易金额
    /**
     * IcCardTrade switches on exact strings such as "CONSUME_TYPE" or "PREAUTH_COMPLETE_TYPE". Any
     * other spelling or case is not dispatched, and null makes that switch throw.
     */
    private String transactionType;//交易类型
    private String referenceNumber;//检索参考号
    /**
     * Only the pre-authorization completion path reads this, where it becomes F61_3_TRADE_DATE in
     * place of transDate.
     */
    private String originalTradeDate;//原始交易日期
    private String scanCodeId;//被扫支付二维码ID
    private String revAuthCode;//授权码
    /**
     * Batch and trace go out as F61_1_BATCH_NO and F61_2_SERIAL_NO. For refund, pre-authorization
     * cancel and pre-authorization completion, IcCardTrade replaces them with "000000".
     */
    private String batchNum;//批次号
    private String traceNum;//流水号
    private String transDate;//交易日期
    /*以下字段用来存储一些交易数据*/
    private String cardNum;//卡号
    private String jbgPath;//jbg文件路径
    /**
     * Stays 0 unless it is set or read from a parcel. It is the first int in the parcel layout,
     * written right after orderId.
     */
    private int cardType;//交易卡的类型
    private String original;//原始交易信息
    private String billingAmt;//账单币种的交易金额
    private String transCurr;//交易使用的币种
    private String billingCurr;//账单币种
    private String transDatetime;//交易时间
    private String orderId;//订单号
    private String additionalResData;//附加信息（例如挥卡应答数据）
    private String localTransDate;//刷卡受卡方所在地日期
    private String localTransTime;//刷卡受卡方所在地时间
    private String reservedPrivate;
    private String posTnputStyle;//刷卡接收到混合一轨/二轨的信息

    /**
     * IcCardTrade forwards versionNumber, latitude, longitude and orderId under the keys
     * version_number, latitude, longitude and C2. Null values are stored in the map as they are.
     */
    private String versionNumber;//钱包版本号
    private String latitude;//latitude
    private String longitude;//longitude

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPosTnputStyle() {
        return posTnputStyle;
    }

    public void setPosTnputStyle(String posTnputStyle) {
        this.posTnputStyle = posTnputStyle;
    }

    /**
     * These are declared among the accessors but are still part of the parcel layout, as a long
     * followed by an int between reservedPrivate and posTnputStyle. Both are 0 by default.
     */
    private long period;
    private int limitTime;

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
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

    /**
     * Sets fourteen String fields. All the others stay null or 0. The parameters run in a
     * different order from the fields, with amount and transactionType last, and the compiler
     * cannot catch two swapped arguments because every one is a String.
     */
    public TransactionInfo(String referenceNumber, String originalTradeDate, String scanCodeId, String revAuthCode, String batchNum, String traceNum, String transDate, String cardNum, String billingAmt, String transCurr, String billingCurr, String transDatetime, String amount, String transactionType) {
        this.referenceNumber = referenceNumber;
        this.originalTradeDate = originalTradeDate;
        this.scanCodeId = scanCodeId;
        this.revAuthCode = revAuthCode;
        this.batchNum = batchNum;
        this.traceNum = traceNum;
        this.transDate = transDate;
        this.cardNum = cardNum;
        this.billingAmt = billingAmt;
        this.transCurr = transCurr;
        this.billingCurr = billingCurr;
        this.transDatetime = transDatetime;
        this.amount = amount;
        this.transactionType = transactionType;
    }

    /**
     * Leaves every String null and every number 0, so callers fill the object through setters.
     */
    public TransactionInfo() {

    }

    /**
     * Sets only the type that IcCardTrade switches on. All other fields stay null or 0.
     */
    public TransactionInfo(String tradeType) {
        this.transactionType = tradeType;
    }

    public String getTransDatetime() {
        return transDatetime;
    }

    public void setTransDatetime(String transDatetime) {
        this.transDatetime = transDatetime;
    }

    public String getBillingCurr() {
        return billingCurr;
    }

    public void setBillingCurr(String billingCurr) {
        this.billingCurr = billingCurr;
    }

    public String getTransCurr() {
        return transCurr;
    }

    public void setTransCurr(String transCurr) {
        this.transCurr = transCurr;
    }

    public String getBillingAmt() {
        return billingAmt;
    }

    public void setBillingAmt(String billingAmt) {
        this.billingAmt = billingAmt;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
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

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getScanCodeId() {
        return scanCodeId;
    }

    public void setScanCodeId(String scanCodeId) {
        this.scanCodeId = scanCodeId;
    }

    public String getOriginalTradeDate() {
        return originalTradeDate;
    }

    public void setOriginalTradeDate(String originalTradeDate) {
        this.originalTradeDate = originalTradeDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Returns 0 because every field is a String or a primitive, so no file descriptors are
     * written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty-five Strings, two ints and one long, in declaration order apart from the moved
     * primitives. A new field must be written here and read in the Parcel constructor at the same
     * position. Otherwise every value read after it lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.amount);
        dest.writeString(this.transactionType);
        dest.writeString(this.referenceNumber);
        dest.writeString(this.originalTradeDate);
        dest.writeString(this.scanCodeId);
        dest.writeString(this.revAuthCode);
        dest.writeString(this.batchNum);
        dest.writeString(this.traceNum);
        dest.writeString(this.transDate);
        dest.writeString(this.cardNum);
        dest.writeString(this.billingAmt);
        dest.writeString(this.transCurr);
        dest.writeString(this.billingCurr);
        dest.writeString(this.transDatetime);
        dest.writeString(this.orderId);
        dest.writeInt(this.cardType);
        dest.writeString(this.original);
        dest.writeString(this.jbgPath);
        dest.writeString(this.additionalResData);
        dest.writeString(this.localTransDate);
        dest.writeString(this.localTransTime);
        dest.writeString(this.reservedPrivate);
        dest.writeLong(this.period);
        dest.writeInt(this.limitTime);
        dest.writeString(this.posTnputStyle);
        dest.writeString(this.versionNumber);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }

    /**
     * Reads back in exactly the order writeToParcel writes: cardType after orderId, then period
     * and limitTime after reservedPrivate. Android's writeString and readString keep null as null.
     */
    protected TransactionInfo(Parcel in) {
        this.amount = in.readString();
        this.transactionType = in.readString();
        this.referenceNumber = in.readString();
        this.originalTradeDate = in.readString();
        this.scanCodeId = in.readString();
        this.revAuthCode = in.readString();
        this.batchNum = in.readString();
        this.traceNum = in.readString();
        this.transDate = in.readString();
        this.cardNum = in.readString();
        this.billingAmt = in.readString();
        this.transCurr = in.readString();
        this.billingCurr = in.readString();
        this.transDatetime = in.readString();
        this.orderId = in.readString();
        this.cardType = in.readInt();
        this.original = in.readString();
        this.jbgPath = in.readString();
        this.additionalResData = in.readString();
        this.localTransDate = in.readString();
        this.localTransTime = in.readString();
        this.reservedPrivate = in.readString();
        this.period = in.readLong();
        this.limitTime = in.readInt();
        this.posTnputStyle = in.readString();
        this.versionNumber = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
    }

    /**
     * Android finds this public static final field named CREATOR to rebuild instances. Each
     * instance is built through the protected Parcel constructor.
     */
    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel source) {
            return new TransactionInfo(source);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new TransactionInfo[size];
        }
    };
}
