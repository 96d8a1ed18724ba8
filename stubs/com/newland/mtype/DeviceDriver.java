// 替身：新大陆 N900 SDK 的 DeviceDriver 接口（设备不可得，按本项目调用写成）
package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.event.DeviceEventListener;

public interface DeviceDriver {
    Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener);
}
