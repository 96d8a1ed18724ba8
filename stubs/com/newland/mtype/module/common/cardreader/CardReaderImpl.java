// 替身：新大陆 N900 SDK 中 CardReader 接口的实现，由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public class CardReaderImpl implements CardReader {
    private DeviceEventListener<OpenCardReaderEvent> listener;

    @Override
    public void openCardReader(String message, ModuleType[] readers, Object extra, boolean showMessage, boolean closeOnResult,
                               long timeout, TimeUnit unit, DeviceEventListener<OpenCardReaderEvent> listener) {
        this.listener = listener;
    }

    @Override
    public void cancelCardRead() {
        listener = null;
    }
}
