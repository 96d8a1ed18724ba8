// 替身：新大陆 N900 SDK 的 PinInputEvent（本项目只用其 NotifyStep 枚举）（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class PinInputEvent {

    public enum NotifyStep {
        ENTER,
        BACKSPACE
    }
}
