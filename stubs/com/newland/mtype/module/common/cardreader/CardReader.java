// 替身：新大陆 N900 SDK 的 CardReader 接口（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface CardReader extends Module {
    void openCardReader(String message, ModuleType[] readers, Object extra, boolean showMessage, boolean closeOnResult,
                        long timeout, TimeUnit unit, DeviceEventListener<OpenCardReaderEvent> listener);

    void cancelCardRead();
}
