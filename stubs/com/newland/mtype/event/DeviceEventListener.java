// 替身：新大陆 N900 SDK 的 DeviceEventListener 接口（设备不可得，按本项目调用写成）
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
