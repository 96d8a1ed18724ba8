// 替身：新大陆 N900 SDK 中 Swiper 接口的实现，由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.swiper;

public class SwiperImpl implements Swiper {

    @Override
    public SwipResult readPlainResult(SwiperReadModel... models) {
        return null;
    }
}
