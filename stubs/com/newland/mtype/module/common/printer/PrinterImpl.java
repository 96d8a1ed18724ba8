// 替身：新大陆 N900 SDK 中 Printer 接口的实现（打印机），由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PrinterImpl implements Printer {
    private static final List<String> SCRIPTS = new ArrayList<String>();
    private static final List<Bitmap> IMAGES = new ArrayList<Bitmap>();
    private static boolean outOfPaper;

    /**
     * 替身专用：读回打印过的脚本（GBK 解出的文字与 !hz、*text、!qrcode、*barcode、image 等标记），按打印顺序
     */
    public static synchronized List<String> printedScripts() {
        return new ArrayList<String>(SCRIPTS);
    }

    /**
     * 替身专用：读回打印过的图片，按打印顺序
     */
    public static synchronized List<Bitmap> printedImages() {
        return new ArrayList<Bitmap>(IMAGES);
    }

    /**
     * 替身专用：清空已打印的内容
     */
    public static synchronized void clearPrinted() {
        SCRIPTS.clear();
        IMAGES.clear();
    }

    /**
     * 替身专用：设为缺纸后打印返回 OUTOF_PAPER，什么也不打
     */
    public static synchronized void setOutOfPaper(boolean value) {
        outOfPaper = value;
    }

    @Override
    public void init() {
    }

    @Override
    public PrinterResult printByScript(PrintContext context, byte[] script, long timeout, TimeUnit unit) {
        synchronized (PrinterImpl.class) {
            if (outOfPaper) {
                return PrinterResult.OUTOF_PAPER;
            }
            SCRIPTS.add(new String(script, Charset.forName("GBK")));
            return PrinterResult.SUCCESS;
        }
    }

    @Override
    public PrinterResult print(int offset, Bitmap bitmap, long timeout, TimeUnit unit) {
        synchronized (PrinterImpl.class) {
            if (outOfPaper) {
                return PrinterResult.OUTOF_PAPER;
            }
            IMAGES.add(bitmap);
            return PrinterResult.SUCCESS;
        }
    }

    /**
     * This stub feeds no paper and records nothing, unlike the device, which advances the paper by
     * the given distance.
     */
    @Override
    public void paperThrow(ThrowType type, int distance) {
    }
}
