// 替身：证通 KS8223 SDK 的 EmvInterface（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.emv;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class EmvInterface {
    private final List<byte[]> aidParams = new ArrayList<byte[]>();
    private final List<byte[]> capkParams = new ArrayList<byte[]>();
    private Handler handler;

    public void initialize(Handler handler) {
        this.handler = handler;
    }

    public void setTerminalParam(byte[] param) {
    }

    public void preprocess(int type) {
    }

    public void setCardType(int cardType) {
    }

    public void setTransAmount(int amount) {
    }

    public void setTransType(byte transType) {
    }

    public int setForceOnline(int forceOnline) {
        return 0;
    }

    public void process() {
    }

    public int getTagData(int tag, byte[] out) {
        return 0;
    }

    public void setOnlineResult(int result, byte[] data, int length) {
    }

    public int setOnlinePinEntered(int result, byte[] pinBlock, int length) {
        return 0;
    }

    public int updateAidParam(int action, byte[] param) {
        aidParams.add(param);
        return 0;
    }

    public int updateCAPKParam(int action, byte[] param) {
        capkParams.add(param);
        return 0;
    }
}
