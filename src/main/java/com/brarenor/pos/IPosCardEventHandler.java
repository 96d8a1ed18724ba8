package com.brarenor.pos;

import android.os.Message;

/**
 * POS刷卡事件监听器
 */

public interface IPosCardEventHandler<T> {

    /**
     * 获取卡类型
     *
     * @return {@link CardType}
     */
    int getCardType();

    /**
     * 处理刷卡事件
     *
     * @param transType 交易类型
     * @param amount 金额
     * @param listener 刷卡事件监听
     */
    void handleCardReaderEvent(String transType, T amount, IPosTransferListener listener);

    /**
     * 磁条卡处理
     */
    void mscCardHandler(String transType, T arg, IPosTransferListener listener);

    /**
     * nfc卡刷卡处理
     */
    void nfcCardHandler(String transType, T arg, IPosTransferListener listener);

    /**
     * ic卡刷卡处理
     */
    void icCardHandler(String transType, T arg, IPosTransferListener listener);

    /**
     * 当需要等待异步结束时调用，lock之后必须unlock
     */
    void lockThread() throws Exception;

    /**
     * 解除{@link #lockThread()}的锁定
     */
    void unlock(Message msg) throws Exception;

    /**
     * 芯片卡刷磁条时是否必须改插卡
     */
    boolean isSwipedMustUpgrade();

    void setSwipedMustUpgrade(boolean swipedMustUpgrade);
}
