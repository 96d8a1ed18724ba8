// 替身：证通 KS8223 SDK 的 SystemManager（含 DeviceInfo、SystemManagerListener）（设备不可得，按本项目调用写成）
package com.szzt.sdk.system;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SystemManager {
    private static SystemManager instance;

    private final DeviceInfo deviceInfo = new DeviceInfo("KS8223000000001");
    private final RSAManager rsaManager = new RSAManager();
    private final HwSecurityManager hwSecurityManager = new HwSecurityManager();

    public static synchronized SystemManager getInstance(Context context, final SystemManagerListener listener) {
        if (instance == null) {
            instance = new SystemManager();
        }
        if (listener != null && Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.serviceEventNotify(0);
                }
            });
        }
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public RSAManager getRsaManager() {
        return rsaManager;
    }

    public boolean isSupportUinonPaySN() {
        return false;
    }

    public byte[] getUnionPayEncryptedSN(String randomFactor) {
        return new byte[0];
    }

    public HwSecurityManager getHwSecurityManager() {
        return hwSecurityManager;
    }

    public static class DeviceInfo {
        private final String sn;

        public DeviceInfo(String sn) {
            this.sn = sn;
        }

        public String getSn() {
            return sn;
        }
    }

    public interface SystemManagerListener {
        int serviceEventNotify(int event);
    }
}
