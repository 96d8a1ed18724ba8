/*
 * Carries the details of one transaction as plain mutable fields with getters and setters. It has
 * no validation, parsing or serialization code of its own. Amounts, dates and codes are strings,
 * and only cardType is an int. Three constructors cover an empty object, an object preset with
 * just the transaction type, and one preset with fourteen common values; every other field is
 * filled afterwards through setters.
 */
package com.brarenor.pos.sdk.model;

public class TransactionInfo {
    private String amount;
    private String transactionType;
    private String referenceNumber;
    private String originalTradeDate;
    private String scanCodeId;
    private String revAuthCode;
    private String batchNum;
    private String traceNum;
    private String transDate;
    private String cardNum;
    private String billingAmt;
    private String transCurr;
    private String billingCurr;
    private String transDatetime;
    /**
     * Primitive int, so an unset card type reads as 0 rather than null, and a reader cannot tell
     * "never set" from an explicit 0.
     */
    private int cardType;
    private String original;
    private String jbgPath;
    private String additionalResData;

    private String localTransDate;
    private String localTransTime;
    private String reservedPrivate;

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
     * Argument order differs from field order: referenceNumber comes first, and amount and
     * transactionType come last. All fourteen parameters are Strings, so swapped arguments compile
     * silently. After this constructor, cardType is still 0, and original, jbgPath,
     * additionalResData, localTransDate, localTransTime and reservedPrivate are still null.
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
     * Leaves every String field null and cardType at 0.
     */
    public TransactionInfo() {
    }

    /**
     * Presets only the transaction type. The amount, reference number and all other values must be
     * set separately.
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
}
