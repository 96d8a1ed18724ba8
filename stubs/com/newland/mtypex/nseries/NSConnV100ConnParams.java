// 替身：新大陆 N900 SDK 的 NSConnV100ConnParams 连接参数（设备不可得，按本项目调用写成）
package com.newland.mtypex.nseries;

import com.newland.mtype.DeviceConnParams;

public class NSConnV100ConnParams implements DeviceConnParams {
}
