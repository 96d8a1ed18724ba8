/*
 * Opens the terminal's card reader for swipe, insert or tap, and cancels a pending read, using the
 * CardReader module taken from a connected N900Connection.
 */
package com.brarenor.pos.newland;

import com.brarenor.pos.IPosCardReader;
import com.brarenor.pos.IPosConnection;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;

import java.util.concurrent.TimeUnit;

/**
 * 读卡器实现类
 */
public class N900CardReader implements IPosCardReader<DeviceEventListener<OpenCardReaderEvent>> {

    /**
     * Taken from the connection at construction; it stays null if the connection was built before
     * connect succeeded.
     */
    private CardReader cardReader;
    private N900Connection n900Connection;

    public N900CardReader(IPosConnection posConnection) {
        if (posConnection instanceof N900Connection) {
            this.n900Connection = (N900Connection) posConnection;
            this.cardReader = n900Connection.cardReader;
        } else {
            throw new ClassCastException("类型不匹配");
        }
    }

    @Override
    public synchronized void openCardReader(DeviceEventListener<OpenCardReaderEvent> deviceEventListener) throws Exception {
        if (cardReader == null) {
            return;
        }
        if (n900Connection != null && !n900Connection.isBusy()) {
            cardReader.openCardReader(
                    "请刷卡或者插入IC卡",
                    new ModuleType[]{ModuleType.COMMON_ICCARDREADER,
                            ModuleType.COMMON_RFCARDREADER, ModuleType.COMMON_SWIPER},
                    null,
                    true,
                    true,
                    60,
                    TimeUnit.SECONDS,
                    deviceEventListener);
        } else {
            throw new RuntimeException("Connection is break down or Device is busy");
        }
    }

    @Override
    public void cancelCardReader() throws Exception {
        if (null == cardReader) {
            throw new Exception("读卡模块未启动");
        }
        cardReader.cancelCardRead();
    }
}
