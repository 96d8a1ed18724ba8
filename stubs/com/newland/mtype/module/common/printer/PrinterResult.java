// 替身：新大陆 N900 SDK 的 PrinterResult 枚举（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.printer;

public enum PrinterResult {
    SUCCESS,
    DATA_ERROR,
    GENERAL_ERROR,
    OUTOF_PAPER,
    HEAT_LIMITED,
    FLASH_READWRITE_ERROR,
    BUSY,
    MAC_ERROR,
    ALGORITHM_ERROR,
    KEY_ERROR,
    KEY_LENGTH_ERROR
}
