/*
 * Connects to the terminal and exposes its printer, card reader and PIN input modules as public
 * fields, which other classes copy in their constructors. connect must therefore succeed before
 * those classes are built. isBusy reports whether the connected device is busy.
 */
package com.brarenor.pos.newland;

import android.content.Context;
import android.os.Handler;

import com.brarenor.pos.IPosConnection;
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
    /**
     * Stays null until connect succeeds; isBusy and every module field depend on it.
     */
    public Device device;
    public Printer printer;
    public CardReader cardReader;
    public PinInput pinInput;

    public N900Connection(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void connect() throws Exception {
        try {
            Class<DeviceDriver> deviceDriverClass = (Class<DeviceDriver>) Class.forName("com.newland.me.K21Driver");
            DeviceDriver deviceDriver = (DeviceDriver) deviceDriverClass.newInstance();
            NSConnV100ConnParams k21params = new NSConnV100ConnParams();
            if (deviceDriver != null) {
                // The close listener ignores connection-close events and supplies no UI handler.
                device = deviceDriver.connect(context, k21params, new DeviceEventListener<ConnectionCloseEvent>() {
                    @Override
                    public void onEvent(ConnectionCloseEvent event, Handler arg1) {

                    }

                    public Handler getUIHandler() {
                        return null;
                    }
                });
            }
            // The modules are looked up only when a device was returned; otherwise all three
            // fields keep their earlier values.
            if (device != null) {
                printer = (Printer) device.getStandardModule(ModuleType.COMMON_PRINTER);//获得打印模块
                cardReader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);//获得刷卡模块
                pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);//获得密码输入模块
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean isBusy() {
        // Throws instead of returning false when connect has not produced a device.
        if (device == null) {
            throw new NullPointerException("Device is null");
        }
        return device.isBusy();
    }
}
