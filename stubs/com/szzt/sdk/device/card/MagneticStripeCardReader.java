// 替身：证通 KS8223 SDK 的 MagneticStripeCardReader（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.card;

import com.szzt.sdk.device.Device;

public class MagneticStripeCardReader extends Device {

    public int open() {
        return 0;
    }

    public void close() {
    }

    public int waitForCard(int timeoutMs) {
        return -1;
    }

    public byte[] getTrackData(int track) {
        return null;
    }
}
