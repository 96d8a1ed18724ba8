// 替身：联迪 A8 SDK 的 Printer（含 Format、Step、Progress）（设备不可得，按本项目调用写成）
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Printer {

    public void setPrintFormat(int type, int value) {
    }

    public void setFormat(Format format) {
    }

    public void printText(String text) {
    }

    public void printMid(String text) {
    }

    public void printBarCode(Alignment alignment, String code) {
    }

    public void printQrCode(Alignment alignment, QrCode qrCode, int height) {
    }

    public void printImage(Alignment alignment, InputStream image) {
    }

    public void feedLine(int lines) {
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
