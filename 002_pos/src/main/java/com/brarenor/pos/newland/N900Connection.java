/*
 * Opens a Newland device through a driver class loaded by name and exposes the device, together
 * with its printer, card reader and PIN input modules, as public fields for the other N900
 * classes. connect must run before those fields are used or before isBusy and getSN are called.
 */
package com.brarenor.pos.newland;

import android.content.Context;
import android.os.Handler;

import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.util.SharedPrefsUtil;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

public class N900Connection implements IPosConnection {

    private Context context;
    public CardReader cardReader;
    public Device device;
    public Printer printer;
    public PinInput pinInput;

    public N900Connection(Context context) {
        this.context = context;

    }

    @Override
    public synchronized void connect() throws Exception {
        try {
            // Class.forName fails with ClassNotFoundException when the driver is not on the
            // classpath; like every failure here, it is printed and rethrown to the caller.
            Class<DeviceDriver> driverClazz = (Class<DeviceDriver>) Class
                    .forName("com.newland.me.K21Driver");
            DeviceDriver driver = (DeviceDriver) driverClazz.newInstance();

            NSConnV100ConnParams param = new NSConnV100ConnParams();
            if (driver != null) {
                device = driver.connect(context, param,
                        new DeviceEventListener<ConnectionCloseEvent>() {
                            @Override
                            public void onEvent(ConnectionCloseEvent closeEvent,
                                                Handler handler) {
                            }

                            @Override
                            public Handler getUIHandler() {
                                return null;
                            }

                        });
            }
            // When connect returns no device, the module fields stay as they were.
            if (device != null) {
                printer = ((Printer) device.getStandardModule(ModuleType.COMMON_PRINTER));
                cardReader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);// 获取读卡器
                pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void disconnect() throws Exception {

    }

    @Override
    public boolean isBusy() {
        // Fails fast with NullPointerException rather than answering when connect has not produced
        // a device.
        if (null == device) {
            throw new NullPointerException("Device is null");
        }
        return device.isBusy();
    }

    @Override
    public String getSN() {
        String deviceSN = device.getDeviceInfo().getSN();
        // Every call stores the serial number in shared preferences under "REAL_SN" before
        // returning it.
        SharedPrefsUtil.put(context, "REAL_SN", deviceSN);
        return deviceSN;
    }

}
