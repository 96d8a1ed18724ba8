/*
 * Opens the link to the payment terminal and exposes its printer, card reader and PIN pad as
 * public fields, which the reader, printer and key-loader classes copy in their constructors.
 * connect loads the driver class by name, connects with default connection parameters and then
 * looks up the three standard modules, so it has to finish before those classes are built. Any
 * failure is logged and rethrown.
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

    public Device device;
    private Context context;
    public Printer printer;
    public CardReader cardReader;
    public PinInput pinInput;

    public N900Connection(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void connect() throws Exception {
        try {
            // The driver is resolved by name at run time, so a missing class shows up here as
            // ClassNotFoundException and is rethrown below.
            Class<DeviceDriver> deviceDriverClass = (Class<DeviceDriver>) Class
                    .forName("com.newland.me.K21Driver");
            DeviceDriver deviceDriver = deviceDriverClass.newInstance();
            NSConnV100ConnParams params = new NSConnV100ConnParams();
            if (deviceDriver != null) {
                // The close listener ignores disconnect events and supplies no UI handler.
                device = deviceDriver.connect(context, params, new DeviceEventListener<ConnectionCloseEvent>() {
                    @Override
                    public void onEvent(ConnectionCloseEvent connectionCloseEvent, Handler handler) {

                    }

                    public Handler getUIHandler() {
                        return null;
                    }
                });
            }
            // If no device comes back, the module fields keep their previous values, which start
            // as null.
            if (device!=null) {
                printer = (Printer) device.getStandardModule(ModuleType.COMMON_PRINTER);
                cardReader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);
                pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
