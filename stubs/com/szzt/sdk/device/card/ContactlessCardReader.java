// 替身：证通 KS8223 SDK 的 ContactlessCardReader（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.card;

import com.szzt.sdk.device.Device;

public class ContactlessCardReader extends Device {

    public int open() {
        openSlot();
        return 0;
    }

    public void close() {
        closeSlot();
    }

    public int waitForCard(int timeoutMs) {
        return waitSlot(3, timeoutMs);
    }

    public int powerOn(byte[] atr) {
        return takenType() == 3 ? 0 : -1;
    }
}
