// 替身：新大陆 N900 SDK 的 EmvTransInfo（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmvTransInfo {
    private final String cardNo;
    private final byte[] track_2_eqv_data;
    private final Map<Integer, byte[]> tags;
    private String cardExpirationDate;

    // 由内核替身按读到的卡和交易数据建立
    EmvTransInfo(String cardNo, String cardExpirationDate, byte[] track_2_eqv_data, Map<Integer, byte[]> tags) {
        this.cardNo = cardNo;
        this.cardExpirationDate = cardExpirationDate;
        this.track_2_eqv_data = track_2_eqv_data;
        this.tags = tags;
    }

    byte[] tag(int tag) {
        return tags.get(tag);
    }

    private String hex(int tag) {
        byte[] value = tags.get(tag);
        return value == null ? null : ISOUtils.hexString(value);
    }

    public String externalToString() {
        return ISOUtils.hexString(TLVPackage.of(tags, new ArrayList<Integer>(tags.keySet())).pack());
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSequenceNumber() {
        return hex(0x5F34);
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public String getExecuteRslt() {
        return hex(0xDF75);
    }

    public String getCryptogramInformationData() {
        return hex(0x9F27);
    }

    public String getTransactionDate() {
        return hex(0x9A);
    }

    public String getTransactionType() {
        return hex(0x9C);
    }

    public String getAmountAuthorisedNumeric() {
        return hex(0x9F02);
    }

    public String getTransactionCurrencyCode() {
        return hex(0x5F2A);
    }

    public String getTerminalCountryCode() {
        return hex(0x9F1A);
    }

    public String getAmountOtherNumeric() {
        return hex(0x9F03);
    }

    public String getTerminalType() {
        return hex(0x9F35);
    }

    public String getInterface_device_serial_number() {
        return hex(0x9F1E);
    }

    public byte[] getTrack_2_eqv_data() {
        return track_2_eqv_data;
    }

    public byte[] getAppCryptogram() {
        return tags.get(0x9F26);
    }

    public byte[] getIssuerApplicationData() {
        return tags.get(0x9F10);
    }

    public byte[] getUnpredictableNumber() {
        return tags.get(0x9F37);
    }

    public byte[] getAppTransactionCounter() {
        return tags.get(0x9F36);
    }

    public byte[] getTerminalVerificationResults() {
        return tags.get(0x95);
    }

    public byte[] getApplicationInterchangeProfile() {
        return tags.get(0x82);
    }

    public byte[] getTerminal_capabilities() {
        return tags.get(0x9F33);
    }

    public byte[] getEcIssuerAuthorizationCode() {
        return tags.get(0x9F74);
    }

    public byte[] getCvmRslt() {
        return tags.get(0x9F34);
    }

    public byte[] getDedicatedFileName() {
        return tags.get(0x84);
    }

    public byte[] getAppVersionNumberTerminal() {
        return tags.get(0x9F09);
    }

    public byte[] getTransactionSequenceCounter() {
        return tags.get(0x9F41);
    }

    public byte[] getIssuerAuthenticationData() {
        return tags.get(0x91);
    }

    public byte[] getIssuerScriptTemplate1() {
        return tags.get(0x71);
    }

    public byte[] getIssuerScriptTemplate2() {
        return tags.get(0x72);
    }

    public byte[] getScriptExecuteRslt() {
        return tags.get(0xDF31);
    }

    public byte[] getCardProductIdatification() {
        return tags.get(0x9F63);
    }

    public TLVPackage setExternalInfoPackage(List<Integer> tags) {
        return TLVPackage.of(this.tags, tags);
    }
}
