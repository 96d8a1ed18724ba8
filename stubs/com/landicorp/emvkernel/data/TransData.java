// 替身：联迪 A8 EMV 内核的 TransData（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.data;

public class TransData {
    private final byte[] pan;
    private final byte[] panSn;
    private final byte[] tlvData;

    public TransData(byte[] pan, byte[] panSn, byte[] tlvData) {
        this.pan = pan;
        this.panSn = panSn;
        this.tlvData = tlvData;
    }

    public byte[] getPAN() {
        return pan;
    }

    public byte[] getPanSn() {
        return panSn;
    }

    public byte[] getTLVData() {
        return tlvData;
    }
}
