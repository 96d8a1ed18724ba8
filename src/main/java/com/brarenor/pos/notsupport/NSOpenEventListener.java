/*
 * A listener that ignores both the card result and the failure it is handed.
 */
package com.brarenor.pos.notsupport;

import com.brarenor.pos.IPosOpenEventListener;
import com.brarenor.pos.bean.CardInfo;

public class NSOpenEventListener implements IPosOpenEventListener {
    @Override
    public void onResult(CardInfo cardInfo) {

    }

    @Override
    public void onFail(Exception e) {

    }
}
