/*
 * Bridges a card-reader open result to the A8 card handler. The amount, handler and transfer
 * listener are fixed at construction. onResult passes the read card along with them to
 * A8CardEventHandler, and onFail hands the exception straight to the transfer listener's onError.
 */
package com.brarenor.pos.landi;

import com.brarenor.pos.IPosCardEventHandler;
import com.brarenor.pos.IPosOpenEventListener;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;

public class A8TransListener implements IPosOpenEventListener {
    private IPosTransferListener iPosTransferListener;
    private IPosCardEventHandler cardEventHandler;
    private String amount;

    public String getAmount() {
        return amount;
    }

    public IPosTransferListener getiPosTransferListener() {
        return iPosTransferListener;
    }

    public A8TransListener(String amount, IPosTransferListener iPosTransferListener, IPosCardEventHandler cardEventHandler) {
        this.iPosTransferListener = iPosTransferListener;
        this.cardEventHandler = cardEventHandler;
        this.amount = amount;
    }

    @Override
    public void onResult(CardInfo cardInfo) {
        // Only an A8CardEventHandler is served; with any other handler type, or null, the card
        // result is dropped and the transfer listener hears nothing.
        if (cardEventHandler instanceof A8CardEventHandler) {
            A8CardEventHandler cardEventHandler = (A8CardEventHandler) this.cardEventHandler;
            cardEventHandler.handleCardReaderEvent(amount, cardInfo, iPosTransferListener);
        }
    }

    @Override
    public void onFail(Exception e) {
        iPosTransferListener.onError(e);
    }
}
