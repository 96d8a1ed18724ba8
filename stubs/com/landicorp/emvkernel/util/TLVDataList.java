// 替身：联迪 A8 EMV 内核的 TLVDataList（BER-TLV 解析与拼接）（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TLVDataList {
    private final List<TLVData> list = new ArrayList<TLVData>();

    public static TLVDataList fromBinary(String hex) {
        return fromBinary(ByteUtil.hexString2Bytes(hex));
    }

    public static TLVDataList fromBinary(byte[] data) {
        TLVDataList result = new TLVDataList();
        int pos = 0;
        while (pos < data.length) {
            int tagStart = pos;
            if ((data[pos++] & 0x1F) == 0x1F) {
                while (pos < data.length && (data[pos++] & 0x80) == 0x80) {
                }
            }
            if (pos >= data.length) {
                break;
            }
            String tag = ByteUtil.bytes2HexString(Arrays.copyOfRange(data, tagStart, pos));
            int len = data[pos++] & 0xFF;
            if (len >= 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n && pos < data.length; i++) {
                    len = (len << 8) | (data[pos++] & 0xFF);
                }
            }
            int end = Math.min(pos + len, data.length);
            result.addTLV(TLVData.fromData(tag, Arrays.copyOfRange(data, pos, end)));
            pos = end;
        }
        return result;
    }

    public TLVData getTLV(String tag) {
        for (TLVData tlv : list) {
            if (tlv.getTag().equalsIgnoreCase(tag)) {
                return tlv;
            }
        }
        return null;
    }

    public TLVData getTLV(int index) {
        return list.get(index);
    }

    public TLVDataList getTLVs(String... tags) {
        TLVDataList result = new TLVDataList();
        for (String tag : tags) {
            TLVData tlv = getTLV(tag);
            if (tlv != null) {
                result.addTLV(tlv);
            }
        }
        return result;
    }

    public boolean contains(String tag) {
        return getTLV(tag) != null;
    }

    public int size() {
        return list.size();
    }

    public void addTLV(TLVData tlv) {
        list.add(tlv);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (TLVData tlv : list) {
            sb.append(tlv.toString());
        }
        return sb.toString();
    }
}
