// 替身：联迪 A8 EMV 内核的 CVMMethod（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.data;

public class CVMMethod {
    private final int cvm;
    private final int pinTimes;
    private final int certType;

    public CVMMethod(int cvm, int pinTimes, int certType) {
        this.cvm = cvm;
        this.pinTimes = pinTimes;
        this.certType = certType;
    }

    public int getCVM() {
        return cvm;
    }

    public int getPINTimes() {
        return pinTimes;
    }

    public int getCertType() {
        return certType;
    }
}
