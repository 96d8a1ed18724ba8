// 替身：证通 KS8223 SDK 的 SmartCardReader（含 SCReaderListener 接口）（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.card;

import com.szzt.sdk.device.Device;

public class SmartCardReader extends Device {
    private SCReaderListener listener;

    public int open(int slot, SCReaderListener listener) {
        this.listener = listener;
        return 0;
    }

    public void close() {
        listener = null;
    }

    public void close(int slot) {
        listener = null;
    }

    public int waitForCard(int slot, int timeoutMs) {
        return -1;
    }

    public int powerOn(int slot, byte[] atr) {
        return 0;
    }

    public interface SCReaderListener {
        void notify(int slot, int event);
    }
}
