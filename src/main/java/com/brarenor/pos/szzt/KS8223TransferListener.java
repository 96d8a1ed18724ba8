/*
 * Joins card-reader open callbacks and transfer callbacks into one listener for a transfer of a
 * fixed amount. Transfer events go to the wrapped transfer listener when one is set. A reader
 * result goes to the card event handler, with the amount and this object, but only if that handler
 * is a KS8223CardEventHandler. The handler can then report back here. Reader failures surface
 * through onError.
 */
package com.brarenor.pos.szzt;

import com.brarenor.pos.IPosCardEventHandler;
import com.brarenor.pos.IPosOpenEventListener;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;

public class KS8223TransferListener implements IPosOpenEventListener, IPosTransferListener {

    private String amount;

    public String getAmount() {
        return amount;
    }

    private IPosTransferListener iPosTransferListener;

    private IPosCardEventHandler cardEventHandler;

    public IPosCardEventHandler getCardEventHandler() {
        return cardEventHandler;
    }

    public KS8223TransferListener(String amount, IPosTransferListener iPosTransferListener, IPosCardEventHandler cardEventHandler) {
        this.iPosTransferListener = iPosTransferListener;
        this.cardEventHandler = cardEventHandler;
        this.amount = amount;
    }


    @Override
    public void onEventStart() {
        if (iPosTransferListener != null) {
            iPosTransferListener.onEventStart();
        }
    }

    @Override
    public void sendPinRequest(String result) {
        if (iPosTransferListener != null) {
            iPosTransferListener.sendPinRequest(result);
        }
    }

    @Override
    public void onCardEventFinished(boolean isSuccess, CardInfo cardInfo) {
        if (iPosTransferListener != null) {
            iPosTransferListener.onCardEventFinished(isSuccess, cardInfo);
        }
    }

    @Override
    public void onError(Exception e) {
        if (iPosTransferListener != null) {
            iPosTransferListener.onError(e);
        }
    }

    @Override
    public void onResult(CardInfo result) {
        // Results are dropped silently when the handler is null or another implementation, since
        // instanceof is false for both.
        if (cardEventHandler instanceof KS8223CardEventHandler) {
            KS8223CardEventHandler ks8223CardEventHandler = (KS8223CardEventHandler) cardEventHandler;
            ks8223CardEventHandler.handleCardReaderEvent(amount, result, this);
        }
    }

    @Override
    public void onFail(Exception e) {
        // Open failures are passed on as onError, so the wrapped listener sees one error path for
        // reader and transfer failures.
        if (iPosTransferListener != null) {
            iPosTransferListener.onError(e);
        }
    }
}
