/*
 * Callback pair reporting whether a printer connection succeeded or failed.
 */
package com.brarenor.pos.virtual.listener;

/**
 * 蓝牙打印机连接回调
 */
public interface OnConnectListener {

    void onConnected();

    void onFailed(Exception e);
}
