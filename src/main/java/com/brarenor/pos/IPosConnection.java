/*
 * Contract for a card reader link: connecting and disconnecting may throw, while busy state and
 * serial number are plain queries.
 */
package com.brarenor.pos;

public interface IPosConnection {

    /**
     * 连接刷卡器
     */
    void connect() throws Exception;

    /**
     * 获取当前设备是否处于处于忙碌状态
     */
    boolean isBusy();

    /**
     * 断开连接
     */
    void disconnect() throws Exception;

    /**
     * 获取设备序列号
     */
    String getSN();

}
