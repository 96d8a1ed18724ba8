// 替身：新大陆 N900 SDK 的 Swiper 接口（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.Module;

public interface Swiper extends Module {
    SwipResult readPlainResult(SwiperReadModel... models);
}
