package com.brarenor.pos;

import com.brarenor.pos.bean.CardInfo;

/**
 * 读卡器读卡结果监听
 */
public interface IPosOpenEventListener {

    /**
     * 读卡成功，交给刷卡事件处理
     */
    void onResult(CardInfo cardInfo);

    /**
     * 读卡失败
     */
    void onFail(Exception e);
}
