// 替身：联迪 A8 EMV 内核的 EMVFactory（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel;

import android.content.Context;

public class EMVFactory {
    private static EMVEngine engine;

    public static synchronized void init(Context context) {
        if (engine == null) {
            engine = new EMVEngine();
        }
    }

    public static synchronized EMVEngine getDefault() {
        if (engine == null) {
            engine = new EMVEngine();
        }
        return engine;
    }
}
