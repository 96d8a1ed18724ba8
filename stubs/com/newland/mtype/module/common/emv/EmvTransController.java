// 替身：新大陆 N900 SDK 的 EmvTransController（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;

import java.math.BigDecimal;

public class EmvTransController {
    private final EmvLevel2ControllerExtListener listener;

    public EmvTransController(EmvLevel2ControllerExtListener listener) {
        this.listener = listener;
    }

    public void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean forceOnline) {
    }

    public void doEmvFinish(boolean success) {
    }

    public void sendPinInputResult(byte[] pinBlock) {
    }

    public void transferConfirm(boolean confirmed) {
    }
}
