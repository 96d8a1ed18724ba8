// 替身：证通 KS8223 SDK 的 EmvInterface（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.emv;

import android.os.Handler;

import com.szzt.android.util.HexDump;
import com.szzt.sdk.device.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// 替身：继承 Device 只为取读卡器读到的卡
public class EmvInterface extends Device {
    // 发给应用 Handler 的事件：what 固定，arg1 状态（1 待应用处理后再 process，0 交易结束），arg2 步骤
    private static final int EVENT = Integer.MAX_VALUE;
    // 步骤：1 选应用，14 联机 PIN，19 是否强制联机，22 联机请求
    private static final int[] CONTACT_STEPS = {1, 14, 19, 22};
    private static final int[] CONTACTLESS_STEPS = {1, 19, 22};

    private final List<byte[]> aidParams = new ArrayList<byte[]>();
    private final List<byte[]> capkParams = new ArrayList<byte[]>();
    private Handler handler;
    private int cardType;
    private int amount;
    private byte transType;
    private int step;
    private int onlineResult = -1;

    public synchronized void initialize(Handler handler) {
        this.handler = handler;
        step = 0;
    }

    public void setTerminalParam(byte[] param) {
    }

    public synchronized void preprocess(int type) {
        step = 0;
        onlineResult = -1;
    }

    // 1 接触，2 非接
    public synchronized void setCardType(int cardType) {
        this.cardType = cardType;
    }

    // 金额以分计
    public synchronized void setTransAmount(int amount) {
        this.amount = amount;
    }

    public synchronized void setTransType(byte transType) {
        this.transType = transType;
    }

    public int setForceOnline(int forceOnline) {
        return 0;
    }

    public synchronized void process() {
        int[] steps = cardType == 2 ? CONTACTLESS_STEPS : CONTACT_STEPS;
        if (step < steps.length) {
            int ret = steps[step++];
            if (ret == 1 && !aidLoaded()) {
                // 没有可选的应用，交易终止
                step = steps.length + 1;
                post(0, -1);
                return;
            }
            post(1, ret);
        } else if (step == steps.length) {
            step++;
            post(0, onlineResult >= 0 ? 0 : -1);
        }
    }

    public synchronized int getTagData(int tag, byte[] out) {
        byte[] value;
        if (tag == 0x9F02) {
            value = HexDump.hexStringToByteArray(String.format(Locale.US, "%012d", amount));
        } else if (tag == 0x9C) {
            value = new byte[]{transType};
        } else {
            value = takenTags().get(tag);
            if (value == null && tag == 0x57 && takenTrack2() != null) {
                String track2 = takenTrack2().replace('=', 'D');
                value = HexDump.hexStringToByteArray(track2.length() % 2 == 0 ? track2 : track2 + "F");
            }
        }
        if (value == null || out == null) {
            return -1;
        }
        int size = Math.min(value.length, out.length);
        System.arraycopy(value, 0, out, 0, size);
        return size;
    }

    public synchronized void setOnlineResult(int result, byte[] data, int length) {
        onlineResult = result;
    }

    public int setOnlinePinEntered(int result, byte[] pinBlock, int length) {
        return 0;
    }

    public synchronized int updateAidParam(int action, byte[] param) {
        if (param == null || param.length == 0) {
            return -1;
        }
        aidParams.add(param);
        return 0;
    }

    public synchronized int updateCAPKParam(int action, byte[] param) {
        if (param == null || param.length == 0) {
            return -1;
        }
        capkParams.add(param);
        return 0;
    }

    // 卡的 AID（4F 或 84）须在已下载的 AID 参数（9F06）里
    private boolean aidLoaded() {
        byte[] aid = takenTags().get(0x4F);
        if (aid == null) {
            aid = takenTags().get(0x84);
        }
        if (aid == null) {
            return false;
        }
        String wanted = String.format(Locale.US, "9F06%02X", aid.length) + hex(aid);
        for (byte[] param : aidParams) {
            if (hex(param).contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    private void post(int status, int ret) {
        if (handler != null) {
            handler.obtainMessage(EVENT, status, ret).sendToTarget();
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
