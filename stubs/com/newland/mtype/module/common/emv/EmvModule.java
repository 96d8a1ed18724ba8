// 替身：新大陆 N900 SDK 的 EmvModule 接口（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.emv;

import android.content.Context;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;

public interface EmvModule extends Module {
    void initEmvModule(Context context);

    EmvTransController getEmvTransController(EmvLevel2ControllerExtListener listener);

    boolean addAIDWithDataSource(byte[] data);

    boolean addCAPublicKeyWithDataSource(byte[] data);
}
