/*
 * A connection that does nothing: connect and disconnect are empty, it never reports busy, and
 * getSN returns null, so callers must cope with a missing serial.
 */
package com.brarenor.pos.notsupport;

import com.brarenor.pos.IPosConnection;

public class NSConnection implements IPosConnection {

    @Override
    public void connect() throws Exception {

    }

    @Override
    public void disconnect() throws Exception {

    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public String getSN() {
        return null;
    }

}
