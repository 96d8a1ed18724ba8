/*
 * Opens the link to the terminal by loading the SDK driver class by name and connecting through
 * it. It then keeps the device and its printer, card reader and PIN input modules as public fields
 * that the other classes copy from. Those fields stay null until connect succeeds, and disconnect,
 * isBusy and getSN all depend on the device being set.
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
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

public class N900Connection implements IPosConnection {

    public Device device;
    private Context context;
    /*
     * device常用的模块
     */
    public Printer printer;
    public CardReader cardReader;
    public K21Pininput pinInput;
 
    public N900Connection(Context context) {
        this.context = context;
    }

    public synchronized void connect() throws Exception {
        try {
            @SuppressWarnings("unchecked")
            Class<DeviceDriver> clazz = (Class<DeviceDriver>) Class.forName("com.newland.me.K21Driver");
            DeviceDriver driver = clazz.newInstance();
            NSConnV100ConnParams connParams = new NSConnV100ConnParams();
            /*
             * 如果不传入一个DeviceEventListener，将只能连接上设备，而无法获得断开事件
             * 通过收到onEvent(ConnectionCloseEvent,Handler)方法调用时,代表连接被断开
             */
            if (null != driver)
                device = driver.connect(context, connParams, new DeviceEventListener<ConnectionCloseEvent>() {

                    // Close events are received but nothing is done with them.
                    public void onEvent(ConnectionCloseEvent event, Handler handler) {
                    }

                    public Handler getUIHandler() {
                        return null;
                    }
                });
            // When connect returns no device, the module fields keep whatever values they held
            // before.
            if (null != device) {
                printer = (Printer) device.getStandardModule(ModuleType.COMMON_PRINTER);// 获得打印机模块
                cardReader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);// 获得刷卡器模块
                pinInput = (K21Pininput) device.getStandardModule(ModuleType.COMMON_PININPUT);// 获得密码键盘模块
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void disconnect() throws Exception {
        if (null != device)
            device.destroy();
        else
            throw new NullPointerException("Device is null");
    }

    /**
     * Throws when no device is connected instead of reporting it as not busy.
     */
    public boolean isBusy() {
        boolean isbusy = false;
        if (null != device)
            isbusy = device.isBusy();
        else
            throw new NullPointerException("Device is null");
        return isbusy;
    }

    /**
     * Also caches the serial number in shared preferences under REAL_SN; called before connect, it
     * fails on the null device.
     */
    public String getSN(){
    	String sn = "";
    	sn = device.getDeviceInfo().getSN();
    	SharedPrefsUtil.put(context, "REAL_SN", sn);
    	return sn;
    }

}
