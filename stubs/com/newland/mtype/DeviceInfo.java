// 替身：新大陆 N900 SDK 的 DeviceInfo（设备不可得，按本项目调用写成）
package com.newland.mtype;

public class DeviceInfo {
    private final String sn;

    public DeviceInfo(String sn) {
        this.sn = sn;
    }

    public String getSN() {
        return sn;
    }
}
