/*
 * Implements the POS connection contract without any device: connect and disconnect do nothing,
 * the connection never reports busy, and the serial number is a fixed string.
 */
package com.brarenor.pos.virtual;

import android.content.Context;

import com.brarenor.pos.IPosConnection;

public class VirtualConnection implements IPosConnection {
    public VirtualConnection(Context context) {
    }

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
        return "android_phone";
    }
}
