// 替身：新大陆 N900 SDK 的 PrintContext（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.printer;

public class PrintContext {

    public static PrintContext defaultContext() {
        return new PrintContext();
    }
}
