// 替身：联迪 A8 EMV 内核的 FinalData（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.data;

public class FinalData {
    private final byte kernelID;
    private final byte[] aid;

    public FinalData(byte kernelID, byte[] aid) {
        this.kernelID = kernelID;
        this.aid = aid;
    }

    public byte getKernelID() {
        return kernelID;
    }

    public byte[] getAID() {
        return aid;
    }
}
