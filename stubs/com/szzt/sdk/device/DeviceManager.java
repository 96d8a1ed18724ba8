// 替身：证通 KS8223 SDK 的 DeviceManager（设备不可得，按本项目调用写成）
package com.szzt.sdk.device;

import android.content.Context;

import com.szzt.sdk.device.card.ContactlessCardReader;
import com.szzt.sdk.device.card.MagneticStripeCardReader;
import com.szzt.sdk.device.card.SmartCardReader;
import com.szzt.sdk.device.emv.EmvInterface;
import com.szzt.sdk.device.pinpad.PinPad;
import com.szzt.sdk.device.printer.Printer;

import java.util.Map;

public class DeviceManager {
    private static DeviceManager instance;

    private DeviceManagerListener listener;

    private final ContactlessCardReader contactlessCardReader = new ContactlessCardReader();
    private final MagneticStripeCardReader magneticStripeCardReader = new MagneticStripeCardReader();
    private final Printer printer = new Printer();
    private final SmartCardReader smartCardReader = new SmartCardReader();
    private final PinPad pinPad = new PinPad();
    private final EmvInterface emvInterface = new EmvInterface();

    public static synchronized DeviceManager createInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    // 替身专用入口：向设备出示一张卡。cardType 1 刷磁条卡，2 插 IC 卡，3 挥非接卡；
    // track2 为二磁道（IC/非接卡即二磁道等效数据，卡号=有效期服务代码...）；emvTags 为 IC/非接卡的 EMV 标签（tag → 值）
    public static void presentCard(int cardType, String track2, Map<Integer, byte[]> emvTags) {
        Device.present(cardType, track2, emvTags);
    }

    // 服务每次启动都通知 0（已启动）
    public int start(DeviceManagerListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.serviceEventNotify(0);
        }
        return 0;
    }

    // 服务停止时通知 1（已停止）
    public int stop() {
        if (listener != null) {
            listener.serviceEventNotify(1);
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
