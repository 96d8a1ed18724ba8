// 替身：联迪 A8 SDK 的 TLVList（设备不可得，按本项目调用写成）
package com.landicorp.android.eptapi.utils;

import java.util.ArrayList;
import java.util.List;

public class TLVList {
    private final List<TLV> tlvs = new ArrayList<TLV>();

    public void addTLV(TLV tlv) {
        tlvs.add(tlv);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (TLV tlv : tlvs) {
            sb.append(tlv.toString());
        }
        return sb.toString();
    }
}
