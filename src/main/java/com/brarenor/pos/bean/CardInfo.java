/*
 * Carries the data read from one card during a transaction (PIN bytes, track 2 bytes, field 55,
 * sequence number, expiry date, card number and card type) as a serializable bean. Its plain
 * getters and setters do no validation or conversion.
 */
package com.brarenor.pos.bean;

import java.io.Serializable;
import java.util.Arrays;

public class CardInfo implements Serializable {

    /* 刷卡输入的pin的bins */
    private byte[] pinBins;
    private byte[] track2;
    private String field55;
    private String sequenceSerialNum;
    /* 刷卡的有效期 */
    private String cardExpirationDate;
    private String cardNumber;
    /* 卡类型 {@link com.brarenor.pos.CardType} */
    private int cardType;

    public byte[] getPinBins() {
        return pinBins;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getPinBins; setTrack2 does the same for track2.
     */
    public void setPinBins(byte[] pinBins) {
        this.pinBins = pinBins;
    }

    public byte[] getTrack2() {
        return track2;
    }

    public void setTrack2(byte[] track2) {
        this.track2 = track2;
    }

    public String getField55() {
        return field55;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }

    public String getSequenceSerialNum() {
        return sequenceSerialNum;
    }

    public void setSequenceSerialNum(String sequenceSerialNum) {
        this.sequenceSerialNum = sequenceSerialNum;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Returns 0 until setCardType is called, because an unset int field defaults to zero.
     */
    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    @Override
    public String toString() {
        // Builds a one-line description; pinBins goes through Arrays.toString, so bytes 1 and 2
        // print as [1, 2], and a null field prints as null.
        return "CardInfo{" +
                "pinBins=" + Arrays.toString(pinBins) +
                ", track2='" + track2 + '\'' +
                ", field55='" + field55 + '\'' +
                ", sequenceSerialNum='" + sequenceSerialNum + '\'' +
                ", cardExpirationDate='" + cardExpirationDate + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", cardType=" + cardType +
                '}';
    }
}
