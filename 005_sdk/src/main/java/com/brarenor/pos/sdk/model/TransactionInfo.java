/*
 * Holds the data of one POS transaction in mutable fields and lets it cross Android component
 * boundaries as a Parcelable. writeToParcel writes every field in one fixed order, and the
 * protected Parcel constructor reads them back in that same order. CREATOR is the hook the Android
 * framework uses to rebuild instances from a Parcel. Three public constructors exist: an empty
 * one, one taking only the transaction type, and one taking fourteen core card and amount values.
 * Every other field starts at its default and can only be filled through its setter.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交易信息
 * 把交易相关的所有信息存入该类
 */

public class TransactionInfo implements Parcelable {
    //金额
    private String amount;
    //POS交易类型("CONSUME_TYPE":消费,"REFUND_TYPE":退货,"BACKOUT_TYPE":消费撤销
    // "BALANCE_TYPE":余额查询)
    private String transactionType;
    //参考号（F37）
    private String referenceNumber;
    //原交易日期
    private String originalTradeDate;
    /**
     * Has no Chinese label, but it is set by the fourteen-argument constructor and is written to
     * and read from the Parcel like the labelled fields.
     */
    private String scanCodeId;
    //授权码
    private String revAuthCode;
    //批次号
    private String batchNum;
    //流水号
    private String traceNum;
    //交易日期
    private String transDate;
    //银行卡号
    private String cardNum;
    //清算金额
    private String billingAmt;
    //交易货币代码
    private String transCurr;
    //清算货币代码
    private String billingCurr;
    //交易时间
    private String transDatetime;
    //卡类型
    private int cardType;
    private String original;
    // 签购单路径
    private String jbgPath;
    private String additionalResData;
    private String localTransDate;
    private String localTransTime;

    // 预留数据
    private String reservedPrivate;

    /**
     * Written with writeLong and read with readLong, so its slot in the Parcel takes a long's
     * width, not a String's.
     */
    private long period;

    private int limitTime;

    public String getPosTnputStyle() {
        return posTnputStyle;
    }

    public void setPosTnputStyle(String posTnputStyle) {
        this.posTnputStyle = posTnputStyle;
    }

    /**
     * Declared below its own accessors, which Java allows; it is still the last value written to
     * and read from the Parcel.
     */
    private String posTnputStyle;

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
     * The parameter order differs from the field order: amount and transactionType come last here,
     * but first in the Parcel. Fields not listed (cardType, original, jbgPath, period, limitTime,
     * posTnputStyle and others) keep their defaults.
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
     * Leaves every String field null and every number 0; callers fill it through setters.
     */
    public TransactionInfo() {
    }

    /**
     * Sets only the type; amount, card and reference fields stay null until their setters are
     * called.
     */
    public TransactionInfo(String transactionType) {
        this.transactionType = transactionType;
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

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened object contains no file descriptors.
        return 0;
    }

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
        dest.writeInt(this.cardType);
        dest.writeString(this.original);
        dest.writeString(this.jbgPath);
        dest.writeString(this.additionalResData);
        dest.writeString(this.localTransDate);
        dest.writeString(this.localTransTime);
        dest.writeString(this.reservedPrivate);

        // The three fields written last (period, limitTime, posTnputStyle) must also be read last,
        // after reservedPrivate.
        dest.writeLong(this.period);
        dest.writeInt(this.limitTime);
        dest.writeString(this.posTnputStyle);
    }

    /**
     * Mirrors writeToParcel step by step; only CREATOR calls it, when the framework unparcels an
     * object.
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
    }

    /**
     * Parcelable requires a public static field with exactly this name so the framework can find
     * it by reflection.
     */
    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel source) {
            return new TransactionInfo(source);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the framework fills
            // them in.
            return new TransactionInfo[size];
        }
    };
}
