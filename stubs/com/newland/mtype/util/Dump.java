// 替身：新大陆 N900 SDK 的 Dump 工具类（设备不可得，按本项目调用写成）
package com.newland.mtype.util;

public class Dump {

    public static String getHexDump(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(i % 16 == 0 ? '\n' : ' ');
            }
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
