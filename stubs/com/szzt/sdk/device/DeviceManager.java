// 替身：证通 KS8223 SDK 的 DeviceManager（设备不可得，按本项目调用写成）
package com.szzt.sdk.device;

import android.content.Context;

import com.szzt.sdk.device.card.ContactlessCardReader;
import com.szzt.sdk.device.card.MagneticStripeCardReader;
import com.szzt.sdk.device.card.SmartCardReader;
import com.szzt.sdk.device.emv.EmvInterface;
import com.szzt.sdk.device.pinpad.PinPad;
import com.szzt.sdk.device.printer.Printer;

public class DeviceManager {
    private static DeviceManager instance;

    private final ContactlessCardReader contactlessCardReader = new ContactlessCardReader();
    private final MagneticStripeCardReader magneticStripeCardReader = new MagneticStripeCardReader();
    private final Printer printer = new Printer();
    private final SmartCardReader smartCardReader = new SmartCardReader();
    private final PinPad pinPad = new PinPad();
    private final EmvInterface emvInterface = new EmvInterface();
    private boolean started;

    public static synchronized DeviceManager createInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public int start(DeviceManagerListener listener) {
        if (!started) {
            started = true;
            if (listener != null) {
                listener.serviceEventNotify(0);
            }
        }
        return 0;
    }

    public Device[] getDeviceByType(int type) {
        switch (type) {
            case 0:
                return new Device[]{contactlessCardReader};
            case 1:
                return new Device[]{magneticStripeCardReader};
            case 2:
                return new Device[]{printer};
            case 3:
                return new Device[]{smartCardReader};
            case 5:
                return new Device[]{pinPad};
            default:
                return null;
        }
    }

    public EmvInterface getEmvInterface() {
        return emvInterface;
    }

    public interface DeviceManagerListener {
        int deviceEventNotify(Device device, int event);

        int serviceEventNotify(int event);
    }
}
