// 替身：新大陆 N900 SDK 的 EmvTransInfo（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.List;

public class EmvTransInfo {
    private String externalInfo;
    private String cardNo;
    private String cardSequenceNumber;
    private String cardExpirationDate;
    private String executeRslt;
    private String cryptogramInformationData;
    private String transactionDate;
    private String transactionType;
    private String amountAuthorisedNumeric;
    private String transactionCurrencyCode;
    private String terminalCountryCode;
    private String amountOtherNumeric;
    private String terminalType;
    private String interface_device_serial_number;
    private byte[] track_2_eqv_data;
    private byte[] appCryptogram;
    private byte[] issuerApplicationData;
    private byte[] unpredictableNumber;
    private byte[] appTransactionCounter;
    private byte[] terminalVerificationResults;
    private byte[] applicationInterchangeProfile;
    private byte[] terminal_capabilities;
    private byte[] ecIssuerAuthorizationCode;
    private byte[] cvmRslt;
    private byte[] dedicatedFileName;
    private byte[] appVersionNumberTerminal;
    private byte[] transactionSequenceCounter;
    private byte[] issuerAuthenticationData;
    private byte[] issuerScriptTemplate1;
    private byte[] issuerScriptTemplate2;
    private byte[] scriptExecuteRslt;
    private byte[] cardProductIdatification;

    public String externalToString() {
        return externalInfo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public String getExecuteRslt() {
        return executeRslt;
    }

    public String getCryptogramInformationData() {
        return cryptogramInformationData;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getAmountAuthorisedNumeric() {
        return amountAuthorisedNumeric;
    }

    public String getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    public String getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public String getAmountOtherNumeric() {
        return amountOtherNumeric;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getInterface_device_serial_number() {
        return interface_device_serial_number;
    }

    public byte[] getTrack_2_eqv_data() {
        return track_2_eqv_data;
    }

    public byte[] getAppCryptogram() {
        return appCryptogram;
    }

    public byte[] getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public byte[] getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public byte[] getAppTransactionCounter() {
        return appTransactionCounter;
    }

    public byte[] getTerminalVerificationResults() {
        return terminalVerificationResults;
    }

    public byte[] getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    public byte[] getTerminal_capabilities() {
        return terminal_capabilities;
    }

    public byte[] getEcIssuerAuthorizationCode() {
        return ecIssuerAuthorizationCode;
    }

    public byte[] getCvmRslt() {
        return cvmRslt;
    }

    public byte[] getDedicatedFileName() {
        return dedicatedFileName;
    }

    public byte[] getAppVersionNumberTerminal() {
        return appVersionNumberTerminal;
    }

    public byte[] getTransactionSequenceCounter() {
        return transactionSequenceCounter;
    }

    public byte[] getIssuerAuthenticationData() {
        return issuerAuthenticationData;
    }

    public byte[] getIssuerScriptTemplate1() {
        return issuerScriptTemplate1;
    }

    public byte[] getIssuerScriptTemplate2() {
        return issuerScriptTemplate2;
    }

    public byte[] getScriptExecuteRslt() {
        return scriptExecuteRslt;
    }

    public byte[] getCardProductIdatification() {
        return cardProductIdatification;
    }

    public TLVPackage setExternalInfoPackage(List<Integer> tags) {
        return new TLVPackage(new byte[0]);
    }
}
