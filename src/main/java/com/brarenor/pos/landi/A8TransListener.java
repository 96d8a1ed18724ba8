/*
 * Connects card reading with a transfer listener. When a card read succeeds, onResult hands the
 * stored amount, the card info and this object to the card event handler, but only if that handler
 * is an A8CardEventHandler. The other callbacks are passed on to the wrapped transfer listener
 * when it is non-null, so a null listener makes them no-ops.
 */
package com.brarenor.pos.landi;

import com.brarenor.pos.IPosCardEventHandler;
import com.brarenor.pos.IPosOpenEventListener;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;

public class A8TransListener implements IPosOpenEventListener, IPosTransferListener {
    private IPosTransferListener iPosTransferListener;
    private IPosCardEventHandler cardEventHandler;
    private String amount;

    public String getAmount() {
        return amount;
    }

    public A8TransListener(String amount,IPosTransferListener iPosTransferListener, IPosCardEventHandler cardEventHandler) {
        this.iPosTransferListener = iPosTransferListener;
        this.cardEventHandler = cardEventHandler;
        this.amount=amount;
    }

    @Override
    public void onResult(CardInfo cardInfo) {
        // A handler of any other type, or a null one, is skipped, so nothing further happens for
        // this card read.
        if (cardEventHandler instanceof A8CardEventHandler) {
            A8CardEventHandler handler = (A8CardEventHandler) cardEventHandler;
            // Passing this lets the handler report progress back through the forwarding methods
            // below, together with the amount given at construction.
            handler.handleCardReaderEvent(amount,cardInfo, this);
        }
    }

    @Override
    public void onFail(Exception e) {
        // An open failure is reported as an ordinary error, so the wrapped listener cannot tell it
        // apart from onError.
        if(iPosTransferListener != null){
            iPosTransferListener.onError(e);
        }
    }

    @Override
    public void onEventStart() {
        if(iPosTransferListener != null){
            iPosTransferListener.onEventStart();
        }
    }

    @Override
    public void sendPinRequest(String accNo) {
        if(iPosTransferListener != null){
            iPosTransferListener.sendPinRequest(accNo);
        }
    }

    @Override
    public void onCardEventFinished(boolean isSuccess, CardInfo cardInfo) {
        if(iPosTransferListener != null){
            iPosTransferListener.onCardEventFinished(isSuccess, cardInfo);
        }
    }

    @Override
    public void onError(Exception e) {
        if(iPosTransferListener != null){
            iPosTransferListener.onError(e);
        }

    }
}
