/*
 * Reports the terminal hardware serial number, its encrypted form and device details, with in-use
 * and close calls.
 */
package com.brarenor.j8583;

/**
 * 终端硬件序列号，用于47域
 */
public interface HardNumGenerator {

    void setEncrypedRandomFactor(String encrypedRandomFactor);

    String getHardWareNum();

    String getHardWareEncryptedNum();

    String getDeviceType();

    boolean isInuse();

    void close();

    String getAuthenticationCode();
}
