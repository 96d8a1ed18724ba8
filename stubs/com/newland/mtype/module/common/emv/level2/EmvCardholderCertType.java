// 替身：新大陆 N900 SDK 的 EmvCardholderCertType 枚举（本项目只把它当参数类型）（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.emv.level2;

public enum EmvCardholderCertType {
}
