// 替身：联迪 A8 EMV 内核的 CAPublicKey（设备不可得，按本项目调用写成）
package com.landicorp.emvkernel.data;

public class CAPublicKey {
    private byte[] rid;
    private byte index;
    private byte[] expDate;
    private byte[] mod;
    private byte[] exp;
    private byte[] hash;
    private byte hashFlag;

    public byte[] getRid() {
        return rid;
    }

    public void setRid(byte[] rid) {
        this.rid = rid;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public byte[] getExpDate() {
        return expDate;
    }

    public void setExpDate(byte[] expDate) {
        this.expDate = expDate;
    }

    public byte[] getMod() {
        return mod;
    }

    public void setMod(byte[] mod) {
        this.mod = mod;
    }

    public byte[] getExp() {
        return exp;
    }

    public void setExp(byte[] exp) {
        this.exp = exp;
    }

    public byte[] getHash() {
        return hash;
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    public byte getHashFlag() {
        return hashFlag;
    }

    public void setHashFlag(byte hashFlag) {
        this.hashFlag = hashFlag;
    }
}
