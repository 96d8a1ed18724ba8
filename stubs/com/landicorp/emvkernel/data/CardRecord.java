// 替身：联迪 A8 EMV 内核的 CardRecord（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.data;

public class CardRecord {
    private final byte[] aid;
    private final byte pubKIndex;
    private final byte[] expiry;
    private final byte[] pan;

    public CardRecord(byte[] aid, byte pubKIndex, byte[] expiry, byte[] pan) {
        this.aid = aid;
        this.pubKIndex = pubKIndex;
        this.expiry = expiry;
        this.pan = pan;
    }

    public byte[] getAID() {
        return aid;
    }

    public byte getPubKIndex() {
        return pubKIndex;
    }

    public byte[] getExpiry() {
        return expiry;
    }

    public byte[] getPAN() {
        return pan;
    }
}
