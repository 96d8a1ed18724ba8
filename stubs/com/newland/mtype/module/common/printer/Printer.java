// 替身：新大陆 N900 SDK 的 Printer 接口（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import com.newland.mtype.Module;

import java.util.concurrent.TimeUnit;

public interface Printer extends Module {
    void init();

    PrinterResult printByScript(PrintContext context, byte[] script, long timeout, TimeUnit unit);

    PrinterResult print(int offset, Bitmap bitmap, long timeout, TimeUnit unit);

    void paperThrow(ThrowType type, int distance);
}
