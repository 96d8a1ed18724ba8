/*
 * Holds an encrypted transport key and its check value, set once in the constructor; the arrays
 * are stored and returned as passed, without copying.
 */
package com.brarenor.pos.bean;

import java.io.Serializable;

/**
 * 随机传输密钥：RSA公钥加密后的密钥值及其校验值
 */
public class CILRandomKey implements Serializable {
    private byte[] keyValue;    //加密后的密钥值
    private byte[] checkValue;  //明文密钥的校验值

    public CILRandomKey(byte[] keyValue, byte[] checkValue) {
        this.keyValue = keyValue;
        this.checkValue = checkValue;
    }

    public byte[] getKeyValue() {
        return keyValue;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }
}
