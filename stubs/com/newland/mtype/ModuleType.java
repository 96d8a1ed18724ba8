// 替身：新大陆 N900 SDK 的 ModuleType 枚举（设备不可得，按本项目调用写成）
package com.newland.mtype;

public enum ModuleType {
    COMMON_PRINTER,
    COMMON_CARDREADER,
    COMMON_PININPUT,
    COMMON_SWIPER,
    COMMON_ICCARDREADER,
    COMMON_RFCARDREADER
}
