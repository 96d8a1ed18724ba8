/*
 * Holds one subtotal row of a settlement summary: for one card brand and card type, it stores
 * counts and amounts for sale, complete, refund, tip and overall totals. Every count and amount is
 * a String, and no method here adds or checks them, so callers must parse them and keep them
 * consistent. The row is linked to a summary through the Long transSettleSumId.
 */
package com.brarenor.pos.sdk.model;

public class TransSettleSubSum {

    /**
     * A Long, not a long, so it can be null for a row with no id yet; the one-argument constructor
     * sets only this.
     */
    private Long transSettleSubSumId;
    /** 银行品牌 */
    private String cardBrand;
    /** 银行卡类型 */
    private String cardType;
    /** 消费笔数 */
    private String saleCountSum;
    /** 消费金额 */
    private String saleAmtSum;
    /** 销售完成笔数 */
    private String completeCountSum;
    /** 销售完成金额 */
    private String completeAmtSum;
    /** 消费撤销笔数 */
    private String refundCountSum;
    /** 消费撤销金额 */
    private String refundAmtSum;
    /**
     * Tip count and amount follow the same String count/amount pattern; they are filled only
     * through the full constructor or their setters.
     */
    private String tipCountSum;
    private String tipAmtSum;
    /** 合计金额 */
    private String amtSum;
    /** 合计笔数 */
    private String countSum;
    /**
     * The Long id of the parent summary; it stays null unless the full constructor or its setter
     * provides it.
     */
    private Long transSettleSumId;
    /**
     * No constructor, getter or setter here touches this field; it keeps its null default within
     * this class.
     */
    private Long transSettleSum__resolvedKey;

    public TransSettleSubSum() {
    }

    public TransSettleSubSum(Long transSettleSubSumId) {
        this.transSettleSubSumId = transSettleSubSumId;
    }

    /**
     * Takes every field except transSettleSum__resolvedKey, in declaration order, ending with the
     * parent id.
     */
    public TransSettleSubSum(Long transSettleSubSumId, String cardBrand, String cardType, String saleCountSum, String saleAmtSum, String completeCountSum, String completeAmtSum, String refundCountSum, String refundAmtSum, String tipCountSum, String tipAmtSum, String amtSum, String countSum, Long transSettleSumId) {
        this.transSettleSubSumId = transSettleSubSumId;
        this.cardBrand = cardBrand;
        this.cardType = cardType;
        this.saleCountSum = saleCountSum;
        this.saleAmtSum = saleAmtSum;
        this.completeCountSum = completeCountSum;
        this.completeAmtSum = completeAmtSum;
        this.refundCountSum = refundCountSum;
        this.refundAmtSum = refundAmtSum;
        this.tipCountSum = tipCountSum;
        this.tipAmtSum = tipAmtSum;
        this.amtSum = amtSum;
        this.countSum = countSum;
        this.transSettleSumId = transSettleSumId;
    }

    public Long getTransSettleSubSumId() {
        return transSettleSubSumId;
    }

    public void setTransSettleSubSumId(Long transSettleSubSumId) {
        this.transSettleSubSumId = transSettleSubSumId;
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

    public String getSaleCountSum() {
        return saleCountSum;
    }

    public void setSaleCountSum(String saleCountSum) {
        this.saleCountSum = saleCountSum;
    }

    public String getSaleAmtSum() {
        return saleAmtSum;
    }

    public void setSaleAmtSum(String saleAmtSum) {
        this.saleAmtSum = saleAmtSum;
    }

    public String getCompleteCountSum() {
        return completeCountSum;
    }

    public void setCompleteCountSum(String completeCountSum) {
        this.completeCountSum = completeCountSum;
    }

    public String getCompleteAmtSum() {
        return completeAmtSum;
    }

    public void setCompleteAmtSum(String completeAmtSum) {
        this.completeAmtSum = completeAmtSum;
    }

    public String getRefundCountSum() {
        return refundCountSum;
    }

    public void setRefundCountSum(String refundCountSum) {
        this.refundCountSum = refundCountSum;
    }

    public String getRefundAmtSum() {
        return refundAmtSum;
    }

    public void setRefundAmtSum(String refundAmtSum) {
        this.refundAmtSum = refundAmtSum;
    }

    public String getTipCountSum() {
        return tipCountSum;
    }

    public void setTipCountSum(String tipCountSum) {
        this.tipCountSum = tipCountSum;
    }

    public String getTipAmtSum() {
        return tipAmtSum;
    }

    public void setTipAmtSum(String tipAmtSum) {
        this.tipAmtSum = tipAmtSum;
    }

    public String getAmtSum() {
        return amtSum;
    }

    public void setAmtSum(String amtSum) {
        this.amtSum = amtSum;
    }

    public String getCountSum() {
        return countSum;
    }

    public void setCountSum(String countSum) {
        this.countSum = countSum;
    }

    public Long getTransSettleSumId() {
        return transSettleSumId;
    }

    public void setTransSettleSumId(Long transSettleSumId) {
        this.transSettleSumId = transSettleSumId;
    }


}
