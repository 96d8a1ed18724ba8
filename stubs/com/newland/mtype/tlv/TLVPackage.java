// 替身：新大陆 N900 SDK 的 TLVPackage（设备不可得，按本项目调用写成）
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TLVPackage {
    private final byte[] data;

    public TLVPackage(byte[] data) {
        this.data = data;
    }

    public byte[] pack() {
        return data;
    }

    /**
     * 按给定标签的顺序打包其中有值的标签
     */
    public static TLVPackage of(Map<Integer, byte[]> values, List<Integer> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Integer tag : tags) {
            byte[] value = values.get(tag);
            if (value == null) {
                continue;
            }
            if (tag > 0xFF) {
                out.write(tag >> 8);
            }
            out.write(tag & 0xFF);
            if (value.length > 0xFF) {
                out.write(0x82);
                out.write(value.length >> 8);
            } else if (value.length > 0x7F) {
                out.write(0x81);
            }
            out.write(value.length & 0xFF);
            out.write(value, 0, value.length);
        }
        return new TLVPackage(out.toByteArray());
    }

    /**
     * 解析平铺的BER-TLV（一至二字节标签）
     */
    public static Map<Integer, byte[]> parse(byte[] data) {
        Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();
        int i = 0;
        while (i < data.length) {
            int tag = data[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                tag = (tag << 8) | (data[i++] & 0xFF);
            }
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int n = length & 0x7F;
                length = 0;
                for (int k = 0; k < n; k++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i, value, 0, length);
            values.put(tag, value);
            i += length;
        }
        return values;
    }
}
