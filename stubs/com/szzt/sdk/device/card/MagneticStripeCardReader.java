// 替身：证通 KS8223 SDK 的 MagneticStripeCardReader（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.card;

import com.szzt.sdk.device.Device;

public class MagneticStripeCardReader extends Device {

    public int open() {
        openSlot();
        return 0;
    }

    public void close() {
        closeSlot();
    }

    public int waitForCard(int timeoutMs) {
        return waitSlot(1, timeoutMs);
    }

    // track 0/1/2 为一/二/三磁道；只有二磁道，带起止符 ';' '?'
    public byte[] getTrackData(int track) {
        String track2 = takenTrack2();
        if (track != 1 || takenType() != 1 || track2 == null) {
            return null;
        }
        return (";" + track2 + "?").getBytes();
    }
}
