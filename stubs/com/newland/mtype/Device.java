// 替身：新大陆 N900 SDK 的 Device（设备不可得，按本项目调用写成）
package com.newland.mtype;

import com.newland.mtype.module.common.cardreader.CardReaderImpl;
import com.newland.mtype.module.common.emv.EmvModuleImpl;
import com.newland.mtype.module.common.pin.K21PininputImpl;
import com.newland.mtype.module.common.printer.PrinterImpl;
import com.newland.mtype.module.common.swiper.SwiperImpl;

public class Device {
    private final DeviceInfo deviceInfo;
    private final PrinterImpl printer = new PrinterImpl();
    private final CardReaderImpl cardReader = new CardReaderImpl();
    private final K21PininputImpl pinInput;
    private final SwiperImpl swiper = new SwiperImpl();
    private final EmvModuleImpl emvModule = new EmvModuleImpl();
    private boolean destroyed;

    public Device(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.pinInput = new K21PininputImpl(deviceInfo.getSN());
    }

    public void destroy() {
        destroyed = true;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public Module getStandardModule(ModuleType type) {
        switch (type) {
            case COMMON_PRINTER:
                return printer;
            case COMMON_CARDREADER:
                return cardReader;
            case COMMON_PININPUT:
                return pinInput;
            case COMMON_SWIPER:
                return swiper;
            default:
                return null;
        }
    }

    public Module getExModule(String name) {
        return "EMV_INNERLEVEL2".equals(name) ? emvModule : null;
    }

    public boolean isBusy() {
        return false;
    }
}
