package com.brarenor.pos;

/**
 * POS读卡器
 */

public interface IPosCardReader<T> {

    /**
     * 打开读卡器
     */
    void openCardReader(T arg) throws Exception;

    /**
     * 关闭读卡器
     */
    void cancelCardReader() throws Exception;

}
