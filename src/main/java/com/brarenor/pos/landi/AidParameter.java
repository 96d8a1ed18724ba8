/*
 * Holds one set of application parameters as raw bytes plus a few flags and a count, for settings
 * keyed by the AID array. Each getter returns the stored reference and each setter stores the
 * argument as given, with no copy, length check or validation. Instances can be serialized, and
 * clone gives a field-by-field copy.
 */
package com.brarenor.pos.landi;

import java.io.Serializable;

public class AidParameter implements Cloneable, Serializable {

    /**
     * A fixed value keeps serialized instances readable across builds, as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The key bytes of this parameter set; the accessors are named getAID and setAID rather than
     * after the field.
     */
    private byte[] aid;

    /**
     * Kernal select flag
     */
    private byte partSelect;

    /**
     * default DDOL value
     */
    private byte[] ddol;
    /**
     * Terminal TransType(Kernal select filed flag)
     */
    private byte tmType;
    /**
     * Like every array field here, kept exactly as passed in, so its length and format are set by
     * the caller.
     */
    private byte[] tmCap;

    private byte[] tmCapAd;
    /**
     * Terminal version parameter
     */
    private byte[] appVerNo;

    /**
     * offline pinbypass limit
     */
    private byte[] lmt;

    /**
     * offline count bypass limit
     */
    private byte[] percent;

    /**
     * max bias percent
     */
    private byte[] maxPercent;

    /**
     * TACDenial
     */
    private byte[] tac_Denial;
    /**
     * TACOnLINE
     */
    private byte[] tac_Online;
    /**
     * TACDefault
     */
    private byte[] tac_Default;

    /**
     * Floor Limit
     */
    private byte[] floorLmt;

    /**
     * 是否支持电子现金标识
     */
    private byte ecflag;

    /**
     * 电子现金终端支持的额度
     */
    private byte[] ecLimt;

    /**
     * Contactless floor limit
     */
    private byte[] rfFloorLmt;
    /**
     * Contactless transaction limit
     */
    private byte[] rfLimt;

    /**
     * Contactless CVM limit
     */
    private byte[] rfCVMLimt;

    /**
     * 支持电子现金的商户分类码(MCCs)中MCC个数
     */
    private int ecMidMum;

    /**
     * 支持电子现金的商户分类码(MCCs)
     */
    private byte[] ecMidList;

    /**
     * Returns the stored array itself, so changes to its contents show up in this object and in
     * any clone.
     */
    public byte[] getAID() {
        return aid;
    }

    /**
     * Stores the caller's array reference, so the caller must not reuse that array for other data
     * afterwards.
     */
    public void setAID(byte[] AID) {
        this.aid = AID;
    }

    public byte getPartSelect() {
        return partSelect;
    }

    public void setPartSelect(byte partSelect) {
        this.partSelect = partSelect;
    }

    public byte[] getDDOL() {
        return ddol;
    }

    public void setDDOL(byte[] DDOL) {
        this.ddol = DDOL;
    }

    public byte getTmType() {
        return tmType;
    }

    public void setTmType(byte TmType) {
        this.tmType = TmType;
    }

    public byte[] getTmCap() {
        return tmCap;
    }

    public void setTmCap(byte[] TmCap) {
        this.tmCap = TmCap;
    }

    public byte[] getTmCapAd() {
        return tmCapAd;
    }

    public void setTmCapAd(byte[] TmCapAd) {
        this.tmCapAd = TmCapAd;
    }

    public byte[] getAppVerNo() {
        return appVerNo;
    }

    public void setAppVerNo(byte[] AppVerNo) {
        this.appVerNo = AppVerNo;
    }

    public byte[] getLmt() {
        return lmt;
    }

    public void setLmt(byte[] Lmt) {
        this.lmt = Lmt;
    }

    public byte[] getPercent() {
        return percent;
    }

    public void setPercent(byte[] percent) {
        this.percent = percent;
    }

    public byte[] getMaxPercent() {
        return maxPercent;
    }

    public void setMaxPercent(byte[] maxPercent) {
        this.maxPercent = maxPercent;
    }

    public byte[] getTACDenial() {
        return tac_Denial;
    }

    public void setTACDenial(byte[] tac) {
        this.tac_Denial = tac;
    }

    public byte[] getTACOnline() {
        return tac_Online;
    }

    public void setTACOnline(byte[] tac) {
        this.tac_Online = tac;
    }

    public byte[] getTACDefault() {
        return tac_Default;
    }

    public void setTACDefault(byte[] tac) {
        this.tac_Default = tac;
    }

    public byte[] getFloorLmt() {
        return floorLmt;
    }

    public void setFloorLmt(byte[] floorLmt) {
        this.floorLmt = floorLmt;
    }

    public byte getEcflag() {
        return ecflag;
    }

    public void setEcflag(byte ecflag) {
        this.ecflag = ecflag;
    }

    public byte[] getEcLimt() {
        return ecLimt;
    }

    public void setEcLimt(byte[] ecLimt) {
        this.ecLimt = ecLimt;
    }

    public byte[] getRfFloorLmt() {
        return rfFloorLmt;
    }

    public void setRfFloorLmt(byte[] rfFloorLmt) {
        this.rfFloorLmt = rfFloorLmt;
    }

    public byte[] getRfLimt() {
        return rfLimt;
    }

    public void setRfLimt(byte[] rfLimt) {
        this.rfLimt = rfLimt;
    }

    public byte[] getRfCVMLimt() {
        return rfCVMLimt;
    }

    public void setRfCVMLimt(byte[] rfCVMLimt) {
        this.rfCVMLimt = rfCVMLimt;
    }

    /**
     * Holds a count set on its own; nothing here keeps it in step with the length of ecMidList.
     */
    public int getEcMidMum() {
        return ecMidMum;
    }

    public void setEcMidMum(int ecMidMum) {
        this.ecMidMum = ecMidMum;
    }

    public byte[] getEcMidList() {
        return ecMidList;
    }

    public void setEcMidList(byte[] ecMidList) {
        this.ecMidList = ecMidList;
    }

    /**
     * Shallow copy: the single bytes and the int are copied, but every byte array is shared
     * between the original and the clone.
     */
    @Override
    public AidParameter clone(){
        try {
            // Because the class implements Cloneable, Object.clone does not throw here, so the
            // catch and the null return are not reached in practice.
            return (AidParameter)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
