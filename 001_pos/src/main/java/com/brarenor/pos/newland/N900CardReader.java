/*
 * Adapts the card reader taken from an already connected N900Connection to the card-reading
 * interface, so that opening and cancelling a read go straight to that module.
 */
package com.brarenor.pos.newland;

import com.brarenor.pos.IPosCardReader;
import com.brarenor.pos.IPosConnection;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;

import java.util.concurrent.TimeUnit;

public class N900CardReader implements IPosCardReader<DeviceEventListener<OpenCardReaderEvent>> {

    private CardReader cardReader;

    /**
     * Only an N900Connection is accepted. The reader is copied once here, so connect must already
     * have run or the field stays null.
     */
    public N900CardReader(IPosConnection connection) {
        if (connection instanceof N900Connection) {
            N900Connection n900Connection = (N900Connection) connection;
            this.cardReader = n900Connection.cardReader;
        } else {
            throw new ClassCastException("类型不匹配");
        }
    }

    @Override
    public synchronized void openCardReader(final DeviceEventListener<OpenCardReaderEvent> deviceEventListener)
            throws Exception {
        // With no reader, opening is a silent no-op, while cancelCardReader throws instead.
        if (cardReader == null){
            return;
        }
        // Waits on the IC, contactless and swipe modules at once, with a 60-second timeout, and
        // the outcome arrives through the listener.
        cardReader.openCardReader("请刷卡或者插入IC卡", new ModuleType[] { ModuleType.COMMON_ICCARDREADER,
                ModuleType.COMMON_RFCARDREADER, ModuleType.COMMON_SWIPER }, null, true, true, 60, TimeUnit.SECONDS,
                deviceEventListener);
    }

    @Override
    public void cancelCardReader() throws Exception {
        if (null == cardReader) {
            throw new Exception("读卡模块未启动");
        }
        cardReader.cancelCardRead();
    }
}
