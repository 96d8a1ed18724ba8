// 替身：联迪 A8 SDK 的 Printer（含 Format、Step、Progress）（设备不可得，按本项目调用写成）
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Printer {
    // 打印出的内容，按顺序保存
    private static final List<String> PRINTED = new ArrayList<String>();
    private static final List<byte[]> IMAGES = new ArrayList<byte[]>();
    private static boolean outOfPaper;

    /**
     * 替身专用：取回已打印的内容，按顺序每次打印一项：文字（含行尾换行，居中的以 "mid " 开头），
     * 条码 "barcode 对齐 内容"，二维码 "qrcode 对齐 高度 内容"，图片 "image 对齐 字节数"（字节见 getPrintedImages），走纸 "feed 行数"
     */
    public static synchronized List<String> getPrinted() {
        return new ArrayList<String>(PRINTED);
    }

    // 替身专用：取回打印的图片（原样的字节）
    public static synchronized List<byte[]> getPrintedImages() {
        return new ArrayList<byte[]>(IMAGES);
    }

    // 替身专用：清空已打印的内容
    public static synchronized void clearPrinted() {
        PRINTED.clear();
        IMAGES.clear();
    }

    // 替身专用：设置缺纸，缺纸时 Progress.start() 抛出 RequestException
    public static synchronized void setOutOfPaper(boolean out) {
        outOfPaper = out;
    }

    private static synchronized void record(String item) {
        PRINTED.add(item);
    }

    public void setPrintFormat(int type, int value) {
    }

    public void setFormat(Format format) {
    }

    // 文字按格式串打印（调用方把 % 写成 %%），记录的是纸上的样子
    public void printText(String text) {
        record(text.replace("%%", "%"));
    }

    public void printMid(String text) {
        record("mid " + text.replace("%%", "%"));
    }

    public void printBarCode(Alignment alignment, String code) {
        record("barcode " + alignment + " " + code);
    }

    public void printQrCode(Alignment alignment, QrCode qrCode, int height) {
        record("qrcode " + alignment + " " + height + " " + qrCode.getContent());
    }

    public void printImage(Alignment alignment, InputStream image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = image.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        synchronized (Printer.class) {
            IMAGES.add(out.toByteArray());
            PRINTED.add("image " + alignment + " " + out.size());
        }
    }

    public void feedLine(int lines) {
        record("feed " + lines);
    }

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    public static class Format {

        public void setHzScale(HzScale scale) {
        }

        public void setAscScale(AscScale scale) {
        }

        public void setHzSize(HzSize size) {
        }

        public void setAscSize(AscSize size) {
        }

        public enum AscSize {
            DOT5x7, DOT7x7, DOT16x8, DOT24x8, DOT24x12, DOT32x12
        }

        public enum HzSize {
            DOT16x16, DOT24x16, DOT24x24, DOT32x24
        }

        public enum HzScale {
            SC1x1, SC1x2, SC1x3, SC2x1, SC2x2, SC2x3, SC3x1, SC3x2, SC3x3
        }

        public enum AscScale {
            SC1x1, SC1x2, SC1x3, SC2x1, SC2x2, SC2x3, SC3x1, SC3x2, SC3x3
        }
    }

    public abstract static class Step {
        public abstract void doPrint(Printer printer) throws Exception;
    }

    public abstract static class Progress extends Step {
        private final List<Step> steps = new ArrayList<Step>();

        public abstract void onFinish(int code);

        public abstract void onCrash();

        public void addStep(Step step) {
            steps.add(step);
        }

        public void start() throws RequestException {
            synchronized (Printer.class) {
                if (outOfPaper) {
                    throw new RequestException("打印机缺纸");
                }
            }
            Printer printer = new Printer();
            try {
                doPrint(printer);
                for (Step step : steps) {
                    step.doPrint(printer);
                }
            } catch (Exception e) {
                onCrash();
                return;
            }
            onFinish(0);
        }
    }
}
