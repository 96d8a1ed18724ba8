/*
 * Callback contract for a card-reading screen; CardEventDelegate calls getAmount and opens the
 * reader only when that amount is non-empty.
 */
package com.brarenor.sdk.utils;

import com.brarenor.pos.bean.CardInfo;

public interface ICardHandlerResult {
    /**
     *
     * @return 返回 需要进行交易的金额
     */
    String getAmount();

    void cardReaderHandler(boolean makeInputCode, int cardInputMode, CardInfo cardInfo);

    void waitLoadingShow();

    void waitLoadingDismiss();

    void cardHandlerError(Exception e);
}
