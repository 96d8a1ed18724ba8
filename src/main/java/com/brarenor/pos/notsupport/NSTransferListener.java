/*
 * A transfer listener whose start, PIN request, finish and error callbacks all return without
 * effect, so any event sent to it is dropped.
 */
package com.brarenor.pos.notsupport;

import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;

public class NSTransferListener implements IPosTransferListener {
    @Override
    public void onEventStart() {

    }

    @Override
    public void sendPinRequest(String cardNo) {

    }

    @Override
    public void onCardEventFinished(boolean result, CardInfo cardInfo) {

    }

    @Override
    public void onError(Exception e) {

    }
}
