/*
 * A card reader whose open and cancel calls return immediately, without using the listener or
 * throwing.
 */
package com.brarenor.pos.notsupport;

import com.brarenor.pos.IPosCardReader;

public class NSCardReader implements IPosCardReader<Object> {

    @Override
    public void openCardReader(Object transferListener) throws Exception {
        // noop
    }

    @Override
    public void cancelCardReader() throws Exception {
        // noop
    }

}
