// 替身：新大陆 N900 SDK 的 K21Driver 驱动（N900Connection 反射加载）（设备不可得，按本项目调用写成）
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceConnParams;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.event.DeviceEventListener;

public class K21Driver implements DeviceDriver {

    private static final String SN = "N900000000000001";

    @Override
    public Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
        return new Device(new DeviceInfo(SN));
    }
}
