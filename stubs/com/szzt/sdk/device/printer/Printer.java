// 替身：证通 KS8223 SDK 的 Printer（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.printer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.szzt.sdk.device.Device;
import com.szzt.sdk.device.aidl.IPrinterListener;

import java.util.ArrayList;
import java.util.List;

public class Printer extends Device {
    // 状态：1 正常，0 缺纸
    private static volatile boolean outOfPaper;
    private static final List<Printed> printed = new ArrayList<Printed>();

    // add* 先进缓冲，start 时才打到纸上
    private final List<Printed> pending = new ArrayList<Printed>();

    // 替身专用入口：设定打印机缺纸与否
    public static void setOutOfPaper(boolean value) {
        outOfPaper = value;
    }

    // 替身专用入口：已打到纸上的内容，按先后
    public static List<Printed> getPrinted() {
        synchronized (printed) {
            return new ArrayList<Printed>(printed);
        }
    }

    // 替身专用入口：撕掉已打印的纸
    public static void clearPrinted() {
        synchronized (printed) {
            printed.clear();
        }
    }

    public int open() {
        return 0;
    }

    public int getStatus() {
        return outOfPaper ? 0 : 1;
    }

    public synchronized void addStr(String text, int fontStyle, boolean bold, int align) {
        pending.add(new Printed(Printed.TEXT, text, fontStyle, align, null));
    }

    public void setConfig(Bundle config) {
    }

    public synchronized void addBarCode(String code) {
        pending.add(new Printed(Printed.BARCODE, code, 0, 0, null));
    }

    public synchronized void addQrCode(String code) {
        pending.add(new Printed(Printed.QRCODE, code, 0, 0, null));
    }

    public synchronized int addImg(Bitmap bitmap) {
        pending.add(new Printed(Printed.IMAGE, null, 0, 0, bitmap));
        return 0;
    }

    public synchronized void addFeedPaper(int mode, int distance) {
        pending.add(new Printed(Printed.FEED, String.valueOf(distance), mode, 0, null));
    }

    // 缺纸时丢弃缓冲、返回 -1；结束时以状态值通知
    public int start(IPrinterListener listener) {
        int status = getStatus();
        synchronized (this) {
            if (status == 1) {
                synchronized (printed) {
                    printed.addAll(pending);
                }
            }
            pending.clear();
        }
        if (listener != null) {
            try {
                listener.PrinterNotify(status);
            } catch (RemoteException e) {
                return -1;
            }
        }
        return status == 1 ? 0 : -1;
    }

    // 替身专用：打到纸上的一项，如实记下所给的内容
    public static class Printed {
        public static final String TEXT = "text";
        public static final String BARCODE = "barcode";
        public static final String QRCODE = "qrcode";
        public static final String IMAGE = "image";
        public static final String FEED = "feed";

        public final String kind;
        // 文本、条码或二维码内容；走纸时为距离
        public final String content;
        // 文本为字体样式；走纸时为方式
        public final int style;
        public final int align;
        public final Bitmap image;

        Printed(String kind, String content, int style, int align, Bitmap image) {
            this.kind = kind;
            this.content = content;
            this.style = style;
            this.align = align;
            this.image = image;
        }

        @Override
        public String toString() {
            return kind + ":" + (image != null ? image.getWidth() + "x" + image.getHeight() : content);
        }
    }
}
