// 替身：证通 KS8223 SDK 的 SmartCardReader（含 SCReaderListener 接口）（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.card;

import com.szzt.sdk.device.Device;

public class SmartCardReader extends Device {
    private SCReaderListener listener;

    public int open(int slot, SCReaderListener listener) {
        this.listener = listener;
        openSlot();
        return 0;
    }

    public void close() {
        listener = null;
        closeSlot();
    }

    public void close(int slot) {
        close();
    }

    public int waitForCard(int slot, int timeoutMs) {
        return waitSlot(2, timeoutMs);
    }

    public int powerOn(int slot, byte[] atr) {
        return takenType() == 2 ? 0 : -1;
    }

    public interface SCReaderListener {
        void notify(int slot, int event);
    }
}
