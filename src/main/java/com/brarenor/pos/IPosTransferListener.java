/*
 * Callbacks for a card read: start, PIN request for a PAN, result, error.
 */
package com.brarenor.pos;

import com.brarenor.pos.bean.CardInfo;

public interface IPosTransferListener {
    void onEventStart();

    void sendPinRequest(String pan);

    void onCardEventFinished(boolean success, CardInfo info);

    void onError(Exception e);
}
