// 替身：证通 KS8223 SDK 中 SystemManager.getHwSecurityManager() 返回的安全模块（设备不可得，按本项目调用写成）
package com.szzt.sdk.system;

public class HwSecurityManager {

    public void close() {
    }
}
