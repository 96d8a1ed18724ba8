// 替身：联迪 A8 EMV 内核的 OfflinePinVerifyResult（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.data;

public class OfflinePinVerifyResult {
    private int result;
    private int sw;

    public void setResult(int result) {
        this.result = result;
    }

    public void setSW(int sw) {
        this.sw = sw;
    }
}
