// 替身：新大陆 N900 SDK 中 EmvModule 接口的实现（EMV 内核），由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.emv;

import android.content.Context;

import com.newland.mtype.module.common.cardreader.CardReaderImpl;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class EmvModuleImpl implements EmvModule {
    private final CardReaderImpl cardReader;
    // 按 AID(9F06) 和 RID(9F06)+索引(9F22) 存放装载的参数
    private final Map<String, byte[]> aids = new LinkedHashMap<String, byte[]>();
    private final Map<String, byte[]> caPublicKeys = new LinkedHashMap<String, byte[]>();

    public EmvModuleImpl(CardReaderImpl cardReader) {
        this.cardReader = cardReader;
    }

    @Override
    public void initEmvModule(Context context) {
    }

    @Override
    public EmvTransController getEmvTransController(EmvLevel2ControllerExtListener listener) {
        return new EmvTransController(this, listener);
    }

    @Override
    public synchronized boolean addAIDWithDataSource(byte[] data) {
        byte[] aid = TLVPackage.parse(data).get(0x9F06);
        if (aid == null) {
            return false;
        }
        aids.put(ISOUtils.hexString(aid), data);
        return true;
    }

    @Override
    public synchronized boolean addCAPublicKeyWithDataSource(byte[] data) {
        Map<Integer, byte[]> tags = TLVPackage.parse(data);
        if (tags.get(0x9F06) == null || tags.get(0x9F22) == null) {
            return false;
        }
        caPublicKeys.put(ISOUtils.hexString(tags.get(0x9F06)) + ISOUtils.hexString(tags.get(0x9F22)), data);
        return true;
    }

    CardReaderImpl.Card card() {
        return cardReader.lastCard();
    }

    // 应用选择：卡上的应用须以终端装载的某个 AID 开头（部分匹配）
    synchronized boolean supports(String cardAid) {
        if (cardAid == null) {
            return false;
        }
        for (String aid : aids.keySet()) {
            if (cardAid.startsWith(aid)) {
                return true;
            }
        }
        return false;
    }
}
