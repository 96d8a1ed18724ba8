/*
 * Turns a MAC input block into the 8-byte MAC.
 */
package com.brarenor.j8583;

/**
 * MAC计算：对MAB计算出8字节MAC，放入64域
 */
public interface MacCalculator {

    byte[] calcMac(byte[] mab);
}
