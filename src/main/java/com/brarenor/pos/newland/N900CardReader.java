/*
 * Wraps the connection's card reader module: opening starts one asynchronous read across the chip,
 * contactless and magnetic readers and reports through the given listener, and cancelling stops a
 * pending read.
 */
package com.brarenor.pos.newland;

import android.util.Log;

import com.brarenor.pos.IPosCardReader;
import com.brarenor.pos.IPosConnection;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class N900CardReader implements IPosCardReader<DeviceEventListener<OpenCardReaderEvent>> {

	private static final String TAG = N900CardReader.class.getSimpleName();

	private N900Connection n900Connection;

	private CardReader cardReader;

	/**
	 * Only an N900Connection exposes the card reader module, and the reference is copied as it
	 * stands at construction.
	 */
	public N900CardReader(IPosConnection connection) {
		if (connection instanceof N900Connection) {
			n900Connection = (N900Connection) connection;
			cardReader = n900Connection.cardReader;
		} else {
			throw new ClassCastException("Type mismatch");
		}
	}

	/**
	 * 打开刷卡模块，如果连接被断开或者设备被占用，都无法启动刷卡模块
	 */
	public synchronized void openCardReader(DeviceEventListener<OpenCardReaderEvent> listener) throws Exception {

		// Without a card reader module the call returns quietly and the listener never fires.
		if (null == cardReader)
			return;

		// isBusy throws a NullPointerException when the connection has no device.
		if (n900Connection != null && !n900Connection.isBusy()) {
			// Waits up to 60 seconds for a card; the outcome reaches the listener later.
			cardReader.openCardReader("Please swipe or insert an IC card", new ModuleType[] { ModuleType.COMMON_ICCARDREADER,
					ModuleType.COMMON_RFCARDREADER, ModuleType.COMMON_SWIPER }, null, true, true, 60, TimeUnit.SECONDS, listener);
			Log.d(TAG, String.format(Locale.getDefault(), "%s,占用:%b,hash:%d", "openCardReader", n900Connection.isBusy(), this.hashCode()));
		} else {
			throw new RuntimeException("Connection is break down or Device is busy");
		}
	}

	public void cancelCardReader() throws Exception {
		if (null == cardReader) {
			throw new Exception("Card reader module doesn't start");
		}
		cardReader.cancelCardRead();

		Log.d(TAG, String.format(Locale.getDefault(), "%s,占用:%b,hash:%d", "cancelCardReader", n900Connection.isBusy(), this.hashCode()));

	}

}
