// 替身：联迪 A8 SDK 的 IntWraper（设备不可得，按本项目调用写成）
package com.landicorp.pinpad;

public class IntWraper {
}
