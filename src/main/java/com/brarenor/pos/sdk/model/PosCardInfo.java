/*
 * Marked deprecated; a mutable holder for card-related values, with no Parcel or JSON support and
 * no validation. Its fields have package access, so classes in this package can read and write
 * them directly without going through the setters.
 */
package com.brarenor.pos.sdk.model;

@Deprecated
public class PosCardInfo {
    byte[] secondTrack;

    String field55;
    byte[] pinEmv;
    String cardNumber;
    String cardExpirationDate;
    String cardSequenceNumber;

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }


    public byte[] getPinEmv() {
        return pinEmv;
    }

    public void setPinEmv(byte[] pinEmv) {
        this.pinEmv = pinEmv;
    }

    public String getField55() {
        return field55;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }

    public byte[] getSecondTrack() {
        return secondTrack;
    }

    public void setSecondTrack(byte[] secondTrack) {
        this.secondTrack = secondTrack;
    }


    /**
     * Stores both byte arrays by reference, not as copies. Later changes to the caller's arrays
     * show through the getters, which return those same arrays.
     */
    public PosCardInfo(byte[] secondTrack, String field55, byte[] pinEmv, String cardNumber, String cardExpirationDate, String cardSequenceNumber) {
        this.secondTrack = secondTrack;
        this.field55 = field55;
        this.pinEmv = pinEmv;
        this.cardNumber = cardNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public PosCardInfo() {

    }
}
