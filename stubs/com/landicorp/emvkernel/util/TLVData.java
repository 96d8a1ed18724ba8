// 替身：联迪 A8 EMV 内核的 TLVData（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.util;

public class TLVData {
    private final String tag;
    private final byte[] value;

    private TLVData(String tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public static TLVData fromData(String tag, byte[] value) {
        return new TLVData(tag.toUpperCase(), value == null ? new byte[0] : value);
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return ByteUtil.bytes2HexString(value);
    }

    public byte[] getBytesValue() {
        return value;
    }

    public byte getByteValue() {
        return value.length > 0 ? value[0] : 0;
    }

    public byte[] getBCDValue() {
        return value;
    }

    public byte[] getGBKNumberValue() {
        return value;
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
        return tag + lenHex + getValue();
    }
}
