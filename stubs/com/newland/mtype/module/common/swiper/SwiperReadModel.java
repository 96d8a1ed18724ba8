// 替身：新大陆 N900 SDK 的 SwiperReadModel 枚举（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.swiper;

public enum SwiperReadModel {
    READ_SECOND_TRACK,
    READ_THIRD_TRACK
}
