// 替身：联迪 A8 EMV 内核的 CandidateAID（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.data;

public class CandidateAID {
    private final byte[] aid;

    public CandidateAID(byte[] aid) {
        this.aid = aid;
    }

    public byte[] getAID() {
        return aid;
    }
}
