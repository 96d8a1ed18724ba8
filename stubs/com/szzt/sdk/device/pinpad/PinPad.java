// 替身：证通 KS8223 SDK 的 PinPad（含 OnSendKeyListerner、OnInputResultListener 接口）（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.pinpad;

import android.os.Bundle;

import com.szzt.sdk.device.Device;

public class PinPad extends Device {

    public int open(OnSendKeyListerner listener) {
        return 0;
    }

    public int updateMasterKey(int index, byte[] key, byte[] checkValue) {
        return 0;
    }

    public void updateUserKey(int mainKeyIndex, int keyType, int index, byte[] key, byte[] checkValue, int mode) {
    }

    public void setPinLimit(byte[] limits) {
    }

    public void setPinViewStyle(Bundle style) {
    }

    public void calculatePinBlock(int keyIndex, byte[] account, int timeoutMs, int mode, OnInputResultListener listener) {
    }

    public interface OnSendKeyListerner {
        void onSendKey(int key);
    }

    public interface OnInputResultListener {
        void onInputResult(int result, byte[] data);
    }
}
