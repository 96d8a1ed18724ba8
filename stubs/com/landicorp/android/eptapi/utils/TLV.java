// 替身：联迪 A8 SDK 的 TLV（toString 为 tag+长度+值 的十六进制串）（设备不可得，按本项目调用写成）
package com.landicorp.android.eptapi.utils;

public class TLV {
    private final String tag;
    private final byte[] value;

    private TLV(String tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public static TLV fromData(String tag, byte[] value) {
        return new TLV(tag, value == null ? new byte[0] : value);
    }

    @Override
    public String toString() {
        int len = value.length;
        String lenHex;
        if (len < 0x80) {
            lenHex = String.format("%02X", len);
        } else if (len < 0x100) {
            lenHex = String.format("81%02X", len);
        } else {
            lenHex = String.format("82%04X", len);
        }
        return tag.toUpperCase() + lenHex + BytesUtil.bytes2HexString(value);
    }
}
