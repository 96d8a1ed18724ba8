/*
 * Holds ISO 8583 field values as strings, one private field per bit number. The setters store each
 * value exactly as passed, with no format or length check, and a field never set stays null.
 */
package com.brarenor.pos.sdk.model;

/**
 * 仅包含POS机SDK所需数据域的报文
 */
public class ParcelableIsoMessage {

    /**
     * Each name is "f" plus the two-digit bit number, and only a subset of bits 2 to 64 is
     * present; for example 5, 7 to 9 and 16 to 21 are absent. Bit 2 is the primary account number.
     */
    private String f02;
    /**
     * Bit 3 is the processing code and bit 4 the transaction amount.
     */
    private String f03;
    private String f04;
    private String f06;
    private String f10;
    private String f11;
    /**
     * Bits 11 to 13 are the system trace audit number and the local transaction time and date.
     */
    private String f12;
    private String f13;
    private String f14;
    private String f15;
    private String f22;
    private String f23;
    private String f25;
    private String f26;
    private String f32;
    /**
     * Bit 35 is track 2 data; bits 37 to 39 are the retrieval reference number, authorisation code
     * and response code.
     */
    private String f35;
    private String f37;
    private String f38;
    private String f39;
    private String f41;
    private String f42;
    private String f46;
    private String f49;
    private String f51;
    private String f52;
    private String f53;
    private String f54;
    /**
     * Bit 55 carries ICC chip data; bits 60 to 63 are private-use fields whose layout the standard
     * leaves to the network.
     */
    private String f55;
    private String f57;
    private String f60;
    private String f61;
    private String f62;
    private String f63;
    /**
     * Bit 64 is the message authentication code.
     */
    private String f64;

    public void setF02(String f02) {
        this.f02 = f02;
    }

    public void setF03(String f03) {
        this.f03 = f03;
    }

    public void setF04(String f04) {
        this.f04 = f04;
    }

    public void setF06(String f06) {
        this.f06 = f06;
    }

    public void setF10(String f10) {
        this.f10 = f10;
    }

    public void setF11(String f11) {
        this.f11 = f11;
    }

    public void setF12(String f12) {
        this.f12 = f12;
    }

    public void setF13(String f13) {
        this.f13 = f13;
    }

    public void setF14(String f14) {
        this.f14 = f14;
    }

    public void setF15(String f15) {
        this.f15 = f15;
    }

    public void setF22(String f22) {
        this.f22 = f22;
    }

    public void setF23(String f23) {
        this.f23 = f23;
    }

    public void setF25(String f25) {
        this.f25 = f25;
    }

    public void setF26(String f26) {
        this.f26 = f26;
    }

    public void setF32(String f32) {
        this.f32 = f32;
    }

    public void setF35(String f35) {
        this.f35 = f35;
    }

    public void setF37(String f37) {
        this.f37 = f37;
    }

    public void setF38(String f38) {
        this.f38 = f38;
    }

    public void setF39(String f39) {
        this.f39 = f39;
    }

    public void setF41(String f41) {
        this.f41 = f41;
    }

    public void setF42(String f42) {
        this.f42 = f42;
    }

    public void setF46(String f46) {
        this.f46 = f46;
    }

    public void setF49(String f49) {
        this.f49 = f49;
    }

    public void setF51(String f51) {
        this.f51 = f51;
    }

    public void setF52(String f52) {
        this.f52 = f52;
    }

    public void setF53(String f53) {
        this.f53 = f53;
    }

    public void setF54(String f54) {
        this.f54 = f54;
    }

    public void setF55(String f55) {
        this.f55 = f55;
    }

    public void setF57(String f57) {
        this.f57 = f57;
    }

    public void setF60(String f60) {
        this.f60 = f60;
    }

    public void setF61(String f61) {
        this.f61 = f61;
    }

    public void setF62(String f62) {
        this.f62 = f62;
    }

    public void setF63(String f63) {
        this.f63 = f63;
    }

    public void setF64(String f64) {
        this.f64 = f64;
    }
}
