// 替身：新大陆 N900 SDK 的 WorkingKey（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class WorkingKey {
    private final int index;

    public WorkingKey(int index) {
        this.index = index;
    }
}
