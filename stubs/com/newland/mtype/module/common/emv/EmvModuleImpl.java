// 替身：新大陆 N900 SDK 中 EmvModule 接口的实现，由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.emv;

import android.content.Context;

import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;

import java.util.ArrayList;
import java.util.List;

public class EmvModuleImpl implements EmvModule {
    private final List<byte[]> aids = new ArrayList<byte[]>();
    private final List<byte[]> caPublicKeys = new ArrayList<byte[]>();

    @Override
    public void initEmvModule(Context context) {
    }

    @Override
    public EmvTransController getEmvTransController(EmvLevel2ControllerExtListener listener) {
        return new EmvTransController(listener);
    }

    @Override
    public boolean addAIDWithDataSource(byte[] data) {
        aids.add(data);
        return true;
    }

    @Override
    public boolean addCAPublicKeyWithDataSource(byte[] data) {
        caPublicKeys.add(data);
        return true;
    }
}
