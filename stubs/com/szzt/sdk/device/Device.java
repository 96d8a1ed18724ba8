// 替身：证通 KS8223 SDK 的 Device（各设备句柄的基类）（设备不可得，按本项目调用写成）
package com.szzt.sdk.device;

import java.util.Collections;
import java.util.Map;

public class Device {
    // 替身：出示的卡放在这里，读卡器等到同类的卡就取走，内核再读取走的那张
    private static final Object CARD_LOCK = new Object();
    private static int presentedType;
    private static String presentedTrack2;
    private static Map<Integer, byte[]> presentedTags;
    private static int takenType;
    private static String takenTrack2;
    private static Map<Integer, byte[]> takenTags = Collections.emptyMap();

    private boolean opened;
    // 每次打开或关闭加一，让此前的等卡结束
    private int session;

    static void present(int cardType, String track2, Map<Integer, byte[]> emvTags) {
        synchronized (CARD_LOCK) {
            presentedType = cardType;
            presentedTrack2 = track2;
            presentedTags = emvTags;
            CARD_LOCK.notifyAll();
        }
    }

    protected void openSlot() {
        synchronized (CARD_LOCK) {
            opened = true;
            session++;
            CARD_LOCK.notifyAll();
        }
    }

    protected void closeSlot() {
        synchronized (CARD_LOCK) {
            opened = false;
            session++;
            CARD_LOCK.notifyAll();
        }
    }

    // 0 取到卡；-1 关闭、重开或超时
    protected int waitSlot(int cardType, int timeoutMs) {
        synchronized (CARD_LOCK) {
            int mine = session;
            long end = System.currentTimeMillis() + timeoutMs;
            while (opened && session == mine) {
                if (presentedType == cardType) {
                    takenType = presentedType;
                    takenTrack2 = presentedTrack2;
                    takenTags = presentedTags == null ? Collections.<Integer, byte[]>emptyMap() : presentedTags;
                    presentedType = 0;
                    return 0;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return -1;
                }
                try {
                    CARD_LOCK.wait(left);
                } catch (InterruptedException e) {
                    return -1;
                }
            }
            return -1;
        }
    }

    protected static int takenType() {
        synchronized (CARD_LOCK) {
            return takenType;
        }
    }

    protected static String takenTrack2() {
        synchronized (CARD_LOCK) {
            return takenTrack2;
        }
    }

    protected static Map<Integer, byte[]> takenTags() {
        synchronized (CARD_LOCK) {
            return takenTags;
        }
    }
}
