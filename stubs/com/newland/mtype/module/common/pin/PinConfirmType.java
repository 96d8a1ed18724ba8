// 替身：新大陆 N900 SDK 的 PinConfirmType 枚举（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public enum PinConfirmType {
    ENABLE_ENTER_COMMANG
}
