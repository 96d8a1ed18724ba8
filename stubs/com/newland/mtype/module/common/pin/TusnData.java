// 替身：新大陆 N900 SDK 的 TusnData（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class TusnData {
    private final String sn;
    private final String encryptedData;
    private final String deviceType;
    private final boolean inuse;

    public TusnData(String sn, String encryptedData, String deviceType, boolean inuse) {
        this.sn = sn;
        this.encryptedData = encryptedData;
        this.deviceType = deviceType;
        this.inuse = inuse;
    }

    public String getSn() {
        return sn;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean isInuse() {
        return inuse;
    }
}
