/*
 * Lazily creates and caches the N900 connection, key loader, card reader, printer and print-style
 * helper, and returns the same instance on every later call. The key loader, card reader and
 * printer are each built with the connection returned by getN900Connection, so they share one
 * connection. Every getter switches on type and returns null for any value other than
 * PosType.N900. The context passed in is only handed to the connection and the key loader.
 */
package com.brarenor.pos;

import android.content.Context;

import com.brarenor.pos.newland.N900CardReader;
import com.brarenor.pos.newland.N900Connection;
import com.brarenor.pos.newland.N900KeysLoader;
import com.brarenor.pos.newland.N900PrintStyleHelper;
import com.brarenor.pos.newland.N900Printer;
import com.newland.mtype.Device;

public class Pos {

    private Context context;
    private int type;

    private N900Connection n900Connection;
    private N900KeysLoader n900KeysLoader;
    private N900CardReader n900CardReader;
    private N900Printer n900Printer;
    private N900PrintStyleHelper n900PrintStyleHelper;

    /**
     * Reads the connection field directly, with no type check and no lazy creation, so
     * getN900Connection (or a getter that calls it) must run first or this dereferences null.
     */
    public Device getN900Device() {
        return n900Connection.device;
    }

    public Pos(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public N900Connection getN900Connection() {
        switch (type) {
            case PosType.N900:
                if (n900Connection == null) {
                    n900Connection = new N900Connection(context);
                }
                return n900Connection;

            default:
                return null;
        }
    }

    public N900KeysLoader getN900KeysLoader() {
        switch (type) {
            case PosType.N900:
                if (n900KeysLoader == null) {
                    n900KeysLoader = new N900KeysLoader(context, getN900Connection());
                }
                return n900KeysLoader;

            default:
                return null;
        }
    }

    public N900CardReader getN900CardReader() {
        switch (type) {
            case PosType.N900:
                if (n900CardReader == null) {
                    n900CardReader = new N900CardReader(getN900Connection());
                }
                return n900CardReader;

            default:
                return null;
        }
    }

    public N900Printer getN900Printer() {
        switch (type) {
            case PosType.N900:
                if (n900Printer == null) {
                    n900Printer = new N900Printer(getN900Connection());
                }
                return n900Printer;

            default:
                return null;
        }
    }

    public N900PrintStyleHelper getN900PrintStyleHelper() {
        switch (type) {
            case PosType.N900:
                if (n900PrintStyleHelper == null) {
                    n900PrintStyleHelper = new N900PrintStyleHelper();
                }
                return n900PrintStyleHelper;

            default:
                return null;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Cached components are kept across type changes: after switching away from N900 the getters
     * return null, and switching back returns the earlier instances.
     */
    public void setType(int type) {
        this.type = type;
    }
}
