// 替身：证通 KS8223 SDK 的 RSAManager（本项目只取用其类型）（设备不可得，按本项目调用写成）
package com.szzt.sdk.system;

public class RSAManager {
}
