// 替身：新大陆 N900 SDK 的 TLVPackage（设备不可得，按本项目调用写成）
package com.newland.mtype.tlv;

public class TLVPackage {
    private final byte[] data;

    public TLVPackage(byte[] data) {
        this.data = data;
    }

    public byte[] pack() {
        return data;
    }
}
