// 替身：证通 KS8223 SDK 的 IPrinterListener（AIDL 回调接口及其 Stub）（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.aidl;

import android.os.RemoteException;

public interface IPrinterListener {
    void PrinterNotify(int status) throws RemoteException;

    abstract class Stub implements IPrinterListener {
    }
}
