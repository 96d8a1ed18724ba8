// 替身：新大陆 N900 SDK 中 Printer 接口的实现，由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

public class PrinterImpl implements Printer {

    @Override
    public void init() {
    }

    @Override
    public PrinterResult printByScript(PrintContext context, byte[] script, long timeout, TimeUnit unit) {
        return PrinterResult.SUCCESS;
    }

    @Override
    public PrinterResult print(int offset, Bitmap bitmap, long timeout, TimeUnit unit) {
        return PrinterResult.SUCCESS;
    }

    @Override
    public void paperThrow(ThrowType type, int distance) {
    }
}
