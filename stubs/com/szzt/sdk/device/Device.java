// 替身：证通 KS8223 SDK 的 Device（各设备句柄的基类）（设备不可得，按本项目调用写成）
package com.szzt.sdk.device;

public class Device {
}
