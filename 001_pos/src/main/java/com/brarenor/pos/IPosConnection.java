package com.brarenor.pos;

/**
 * POS终端的连接接口
 */

public interface IPosConnection {

    /**
     * 连接POS机
     */
    void connect() throws Exception;
}
