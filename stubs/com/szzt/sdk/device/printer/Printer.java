// 替身：证通 KS8223 SDK 的 Printer（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.szzt.sdk.device.Device;
import com.szzt.sdk.device.aidl.IPrinterListener;

public class Printer extends Device {

    public int open() {
        return 0;
    }

    public int getStatus() {
        return 1;
    }

    public void addStr(String text, int fontStyle, boolean bold, int align) {
    }

    public void setConfig(Bundle config) {
    }

    public void addBarCode(String code) {
    }

    public void addQrCode(String code) {
    }

    public int addImg(Bitmap bitmap) {
        return 0;
    }

    public void addFeedPaper(int mode, int distance) {
    }

    public int start(IPrinterListener listener) {
        return 0;
    }
}
