// 替身：新大陆 N900 SDK 的设备模块类型（Device 交出的模块）（设备不可得，按本项目调用写成）
package com.newland.mtype;

public interface Module {
}
