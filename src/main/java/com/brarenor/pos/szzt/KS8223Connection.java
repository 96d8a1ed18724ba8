/*
 * Wraps the vendor DeviceManager and SystemManager for the KS8223 terminal. The constructor
 * creates both and registers a system listener; when the system service reports 0, that listener
 * caches the RSA manager and the serial number. connect starts the device service with a second
 * listener, and both listeners update the shared isConnect and isBusy flags from the service
 * status codes. The getters below the banner return either the EMV interface or the first device
 * of a numeric type from the device manager, or null when the manager returns no array.
 */
package com.brarenor.pos.szzt;

import android.content.Context;
import android.util.Log;

import com.brarenor.pos.IPosConnection;
import com.szzt.sdk.device.Device;
import com.szzt.sdk.device.DeviceManager;
import com.szzt.sdk.device.card.ContactlessCardReader;
import com.szzt.sdk.device.card.MagneticStripeCardReader;
import com.szzt.sdk.device.card.SmartCardReader;
import com.szzt.sdk.device.emv.EmvInterface;
import com.szzt.sdk.device.pinpad.PinPad;
import com.szzt.sdk.device.printer.Printer;
import com.szzt.sdk.system.RSAManager;
import com.szzt.sdk.system.SystemManager;

public class KS8223Connection implements IPosConnection {

    private static final String TAG = KS8223Connection.class.getSimpleName();

    private Context mContext;

    private final DeviceManager mDeviceManager;
    public final SystemManager mSystemManager;

    private boolean isConnect = false;

    private String mSn;

    /**
     * Set by the system listener once the service reports 0, and null until then.
     */
    public RSAManager mRsaManager;

    /**
     * Either listener sets this to true on status 2, and nothing in this class sets it back to
     * false.
     */
    public boolean isBusy = false;

    public KS8223Connection(Context context) {
        mContext = context;
        mDeviceManager = DeviceManager.createInstance(context);
        // Field initializers run before the constructor body, so the listener passed here is
        // already assigned.
        mSystemManager = SystemManager.getInstance(mContext, listener);
    }

    // service events: 0 started, 1 stopped, 2 unknown
    DeviceManager.DeviceManagerListener mDeviceManagerListener = new DeviceManager.DeviceManagerListener() {

        @Override
        public int deviceEventNotify(Device device, int i) {
            return 0;
        }

        @Override
        public int serviceEventNotify(int resultDeviceServiceStart) {
            // Status 0 marks the service connected; status 2 clears connected and sets busy;
            // status 1 only clears connected. Any other code leaves both flags as they are.
            if (resultDeviceServiceStart == 0) {
                isConnect = true;
                Log.e(TAG, "Ly ----mDeviceManagerListener: ---true");
            } else if (resultDeviceServiceStart == 2) {
                isConnect = false;
                isBusy = true;
            } else if (resultDeviceServiceStart == 1) {
                isConnect = false;
                Log.e(TAG, "Ly ----mDeviceManagerListener: ---false");
            }

            return 0;
        }
    };


    SystemManager.SystemManagerListener listener = new SystemManager.SystemManagerListener() {

        @Override
        public int serviceEventNotify(int resultSystemServiceStart) {
            if (resultSystemServiceStart == 0) {
                isConnect = true;
                Log.e(TAG, "Ly ----listener: ---true");
                SystemManager.DeviceInfo deviceInfo = mSystemManager.getDeviceInfo();           //获取SN号
                mRsaManager = mSystemManager.getRsaManager();
                Log.e(TAG, "Ly ----deviceInfo: ---" + deviceInfo);
                // A missing device info throws from inside the callback instead of leaving mSn
                // unset.
                if (deviceInfo == null) {
                    throw new NullPointerException("deviceInfo is null");
                }
                mSn = deviceInfo.getSn();
            } else if (resultSystemServiceStart == 2) {
                isConnect = false;
                isBusy = true;
            } else if (resultSystemServiceStart == 1) {
                isConnect = false;
            }

            return 0;
        }
    };


    @Override
    public void connect() throws Exception {
        // The null check only runs while not connected, and the device service is started either
        // way, even when already connected.
        if (!isConnect) {
            if (mDeviceManagerListener == null)
                throw new NullPointerException("mDeviceManagerListener is null");
        }
        int start = mDeviceManager.start(mDeviceManagerListener);
        Log.e(TAG, "Ly ----connect: ----" + start);
    }

    @Override
    public void disconnect() throws Exception {
        if (mDeviceManagerListener == null) {
            throw new NullPointerException("mDeviceManagerListener is null");
        }
        // The listener is notified with status 1 directly, so isConnect becomes false before the
        // manager is stopped, without waiting for a service callback.
        mDeviceManagerListener.serviceEventNotify(1);

        mDeviceManager.stop();
    }


    @Override
    public boolean isBusy() {
        // The listener field is assigned at construction, so this only throws if that field has
        // been set to null; the result is the shared flag.
        if (mDeviceManagerListener == null)
            throw new NullPointerException("mDeviceManagerListener is null");
        return isBusy;
    }

    @Override
    public String getSN() {
        SystemManager.DeviceInfo deviceInfo = mSystemManager.getDeviceInfo();
        // A fresh read from the system manager is preferred, with the serial cached by the
        // listener as the fallback.
        String mSn = deviceInfo != null ? deviceInfo.getSn() : this.mSn;
        if(mSn==null){
            // When neither source has a serial, the four-character text "null" is returned, not a
            // null reference.
            return "null";
        }else
        return mSn;
    }

    /**************************************************************用下面这些方法去获取各个device的句柄去操作****************************************************************/


    public PinPad getPinPad() {
        PinPad pinPad;
        // The first device of type 5 is taken. A null array gives null, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        Device[] pinpads = mDeviceManager.getDeviceByType(5);

        if (pinpads != null) {
            pinPad = (PinPad) pinpads[0];
        } else
            return null;
        return pinPad;
    }

    public EmvInterface getEmvInterface() {
        EmvInterface emvInterface;
        // The EMV interface comes straight from the device manager, with no type lookup.
        emvInterface = mDeviceManager.getEmvInterface();
        return emvInterface;
    }

    public MagneticStripeCardReader getMagneticStripeCardReader() {
        MagneticStripeCardReader card;
        // Uses the same first-device lookup as getPinPad, with type 1.
        Device[] devices = mDeviceManager.getDeviceByType(1);
        if (devices != null) {
            card = (MagneticStripeCardReader) devices[0];
        } else
            return null;
        return card;
    }

    public SmartCardReader getSmartCardReader() {
        SmartCardReader smartCard;
        // Uses the same first-device lookup as getPinPad, with type 3.
        Device[] devices = mDeviceManager.getDeviceByType(3);
        if (devices != null) {
            smartCard = (SmartCardReader) devices[0];
        } else
            return null;
        return smartCard;
    }

    public ContactlessCardReader getContactlessCardReader() {
        ContactlessCardReader contactlessCard;
        // Uses the same first-device lookup as getPinPad, with type 0.
        Device[] devices = mDeviceManager.getDeviceByType(0);
        if (devices != null) {
            contactlessCard = (ContactlessCardReader) devices[0];
        } else
            return null;
        return contactlessCard;
    }

    public Printer getPrinter() {
        Printer printer;
        // Uses the same first-device lookup as getPinPad, with type 2.
        Device[] devices = mDeviceManager.getDeviceByType(2);
        if (devices != null) {
            printer = (Printer) devices[0];
        } else
            return null;
        return printer;
    }
}
