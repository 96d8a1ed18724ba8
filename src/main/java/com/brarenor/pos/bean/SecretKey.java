package com.brarenor.pos.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class represents SecretKey.
 * PIN key, MAC key, and other key algorithm is not necessary.
 */
public class SecretKey implements Serializable {
    /**
     * Fields are package-private, so classes in this package can change them without the setters.
     */
    int keyType;        //key type
    int index;          //key index
    byte[] key;         //key value
    byte[] checkValue;  //key check value

    /**
     * No checks are made: null arrays are kept as given, and toString prints them as "null".
     */
    public SecretKey(int keyType, int index, byte[] key, byte[] checkValue) {
        this.keyType = keyType;
        this.index = index;
        // The arrays are stored and later returned by reference, not copied, so changes made by
        // the caller show through.
        this.key = key;
        this.checkValue = checkValue;
    }

    /**
     * get Secret Key Type
     *
     * @return keyType
     */
    public int getKeyType() {
        return keyType;
    }

    /**
     * get Secret Key Index
     *
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * get Secret Key Value
     *
     * @return keyValue
     */
    public byte[] getKey() {
        return key;
    }

    /**
     * get Secret Key Check Value
     *
     * @return checkValue
     */
    public byte[] getCheckValue() {
        return checkValue;
    }

    /**
     * setKeyType
     *
     * @param keyType keyType
     */
    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    /**
     * setIndex
     *
     * @param index index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * setKey
     *
     * @param key key value
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * setCheckValue
     *
     * @param checkValue key check value
     */
    public void setCheckValue(byte[] checkValue) {
        this.checkValue = checkValue;
    }

    @Override
    public String toString() {
        return "SecretKey{" +
                "keyType=" + keyType +
                ", index=" + index +
                ", key=" + Arrays.toString(key) +
                ", checkValue=" + Arrays.toString(checkValue) +
                '}';
    }
}
