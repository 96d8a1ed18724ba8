/*
 * Holds the fields of one printed transaction slip, mostly as strings, together with a slip type,
 * a map of extra field-57 entries and a copy number. It moves these values between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, because a Parcel is read back by position. clone() gives a shallow copy, so
 * copies of one slip share the same field-57 map.
 */
package com.brarenor.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class Receipt implements Parcelable, Cloneable {
    private String validateTime;//终端，商户签到时间

    /**单据标题*/
    private String title;

    public String getValidateTime() {
        return validateTime;
    }

    public void setValidateTime(String validateTime) {
        this.validateTime = validateTime;
    }

    /**
     * POS签购单
     */
    public static final String TITLE = "POS签购单";

    /**
     * 消费者存根 CONSUMER COPY
     * 退货 Refund
     * 商户存根 MERCHANT COPY
     */
    private String subTitle;
    /**
     * Fixed subtitle texts for the two copies; subTitle itself is free text and is never checked
     * against them.
     */
    public static final String SUBTITLE_TYPE_ONE = "商户存根 MERCHANT COPY";
    public static final String SUBTITLE_TYPE_TWO = "消费者存根 CONSUMER COPY";
    //卡号
    private String cardNo;
    //交易凭证号
    private String refNum;
    //机构号
    private String insCode;
    //商户号
    private String merCode;
    //终端号
    private String termCode;
    //交易码
    private String transCode;
    //交易时间 106816
    private String transDate;
    //授权码 170518
    private String revAuthCode;
    //交易金额
    private String transAmt;
    //交易时间 09 36 17
    private String transDatetime;
    //交易码描述 消费
    private String processFlag;
    //交易状态 已冲正
    private String revFlag;
    //参照号
    private String revOrderNum;
    //发卡行
    private String cardBrand;
    //批次号
    private String batchNum;
    //系统流水号
    private String traceNum;
    //商户名
    private String merName;

    private String respCode;
    private String transCurr;
    private String billingCurr;
    private String billingAmt;
    private String transRate;
    private String revInsCode;
    /**
     * value is a separate numbering that starts at 1, but the parcel stores ordinal() instead; for
     * example, BankCardPay is written as 1, not 2. Reordering or inserting constants changes how
     * existing parcels are read back.
     */
    public static enum ReceiptType{
        QRPay(1),
        BankCardPay(2),
        ICCardPay(3),
        DCCPay(4),//动态汇率消费
        CashPay(5),;
        private int value;

        ReceiptType(int value) {
            this.value = value;
        }

        public int getValue(){
          return value;
        };
    }

    /**
     * May be null; the parcel code writes and reads that case explicitly.
     */
    private ReceiptType receiptType;
    private String transNum;
    private Map<String, String> field57;//57域附加信息（A2商户号，A3终端号，A7文本，A8二维码）
    private int kind;//联次：0/1取57域的商户号终端号，2取本地商户号终端号

    public Map<String, String> getField57() {
        return field57;
    }

    public void setField57(Map<String, String> field57) {
        this.field57 = field57;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getTransNum() {
        return transNum;
    }

    public void setTransNum(String transNum) {
        this.transNum = transNum;
    }

    @Override
    public Object clone(){
        Receipt r = null;
        try {
            r = (Receipt) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Leaves every reference field null and kind at 0.
     */
    public Receipt() {
    }

    @Override
    public String toString() {
        return "Receipt{" +
                "title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", insCode='" + insCode + '\'' +
                ", merCode='" + merCode + '\'' +
                ", merName='" + merName + '\'' +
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
                ", validateTime='" + validateTime + '\'' +
                ", receiptType=" + receiptType +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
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

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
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

    public ReceiptType getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(ReceiptType receiptType) {
        this.receiptType = receiptType;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format. Each write needs a matching read at the same position
        // in the Parcel constructor, so a new field must be added to both in the same place.
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.insCode);
        dest.writeString(this.merCode);
        dest.writeString(this.merName);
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
        dest.writeString(this.validateTime);
        // A null type is written as -1, which no ordinal can take, so the reader can restore null.
        dest.writeInt(this.receiptType == null ? -1 : this.receiptType.ordinal());
        dest.writeString(this.transNum);
        // The map is written generically and comes back as a HashMap, whatever Map type was set.
        dest.writeMap(this.field57);
        dest.writeInt(this.kind);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch shifts every later value into
     * the wrong field.
     */
    protected Receipt(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.insCode = in.readString();
        this.merCode = in.readString();
        this.merName = in.readString();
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
        this.validateTime = in.readString();
        int tmpReceiptType = in.readInt();
        // Indexes values() by the stored ordinal; an ordinal outside the current constants throws
        // ArrayIndexOutOfBoundsException.
        this.receiptType = tmpReceiptType == -1 ? null : ReceiptType.values()[tmpReceiptType];
        this.transNum = in.readString();
        // readHashMap needs a class loader for the values, and String's loader is enough for a map
        // of strings. The result is a raw map assigned without a type check.
        this.field57 = in.readHashMap(String.class.getClassLoader());
        this.kind = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Receipt objects from a Parcel.
     */
    public static final Parcelable.Creator<Receipt> CREATOR = new Parcelable.Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel source) {
            return new Receipt(source);
        }

        @Override
        public Receipt[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new Receipt[size];
        }
    };
}
