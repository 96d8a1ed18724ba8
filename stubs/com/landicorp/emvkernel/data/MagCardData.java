// 替身：联迪 A8 EMV 内核的 MagCardData（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.data;

public class MagCardData {
    private final String pan;
    private final String expireDate;
    private final String track2;

    public MagCardData(String pan, String expireDate, String track2) {
        this.pan = pan;
        this.expireDate = expireDate;
        this.track2 = track2;
    }

    public String getPAN() {
        return pan;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getTrack2() {
        return track2;
    }
}
