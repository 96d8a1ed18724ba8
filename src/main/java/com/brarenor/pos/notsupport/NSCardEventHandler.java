/*
 * A card event handler that does nothing: each card-handling, lock and unlock method returns at
 * once, without using its arguments or calling the listener, so no card flow reaches a result
 * through it.
 */
package com.brarenor.pos.notsupport;

import android.os.Message;

import com.brarenor.pos.IPosCardEventHandler;
import com.brarenor.pos.IPosTransferListener;

public class NSCardEventHandler implements IPosCardEventHandler<Object> {
    @Override
    public void handleCardReaderEvent(String amount, Object cardInfo, IPosTransferListener listener) {

    }

    @Override
    public void mscCardHandler(String amount, Object cardInfo, IPosTransferListener listener) {

    }

    @Override
    public void nfcCardHandler(String amount, Object cardInfo, IPosTransferListener listener) {

    }

    @Override
    public void icCardHandler(String amount, Object cardInfo, IPosTransferListener listener) {

    }

    @Override
    public void lockThread() throws Exception {

    }

    @Override
    public void unlock(Message msg) throws Exception {

    }

    @Override
    public int getCardType() {
        // The card type is always 0, because no state is kept that could change it.
        return 0;
    }

    @Override
    public boolean isSwipedMustUpgrade() {
        // This stays false whatever is passed to setSwipedMustUpgrade, since that setter discards
        // its argument.
        return false;
    }

    @Override
    public void setSwipedMustUpgrade(boolean swipedMustUpgrade) {

    }
}
