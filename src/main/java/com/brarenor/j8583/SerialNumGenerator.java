/*
 * Supplies the serial and batch numbers, each as a string.
 */
package com.brarenor.j8583;

/**
 * 流水号和批次号，均为6位数字
 */
public interface SerialNumGenerator {

    String getSerialNum();

    String getBatchNum();
}
