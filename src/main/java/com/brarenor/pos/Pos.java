/*
 * Chooses and holds the terminal-specific connection, key loader, card reader, card event handler,
 * printer, style helper and print command, switching on the integer type given at construction.
 * Most getters build their component lazily and cache it in a field, but the LIANDI connection,
 * the LIANDI printer and every style helper are rebuilt on each call. Components built from the
 * connection field read it as it stands, so getConnection must run before getKeysLoader,
 * getCardReader or getPrinter for those to receive a live connection. The context is held weakly,
 * so getters that need it may return null once it has been collected.
 */
package com.brarenor.pos;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.brarenor.pos.bean.PrinterResult;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.landi.A8CardEventHandler;
import com.brarenor.pos.landi.A8CardReader;
import com.brarenor.pos.landi.A8Connection;
import com.brarenor.pos.landi.A8KeysLoader;
import com.brarenor.pos.landi.A8PrintCommand;
import com.brarenor.pos.landi.A8PrintStyleHelper;
import com.brarenor.pos.landi.A8Printer;
import com.brarenor.pos.landi.A8TransListener;
import com.brarenor.pos.newland.N900CardEventHandler;
import com.brarenor.pos.newland.N900CardReader;
import com.brarenor.pos.newland.N900Connection;
import com.brarenor.pos.newland.N900KeysLoader;
import com.brarenor.pos.newland.N900PrintCommand;
import com.brarenor.pos.newland.N900PrintStyleHelper;
import com.brarenor.pos.newland.N900Printer;
import com.brarenor.pos.notsupport.NSCardEventHandler;
import com.brarenor.pos.notsupport.NSCardReader;
import com.brarenor.pos.notsupport.NSConnection;
import com.brarenor.pos.notsupport.NSKeysLoader;
import com.brarenor.pos.szzt.KS8223CardEventHandler;
import com.brarenor.pos.szzt.KS8223CardReader;
import com.brarenor.pos.szzt.KS8223Connection;
import com.brarenor.pos.szzt.KS8223KeysLoader;
import com.brarenor.pos.szzt.KS8223PrintCommand;
import com.brarenor.pos.szzt.KS8223PrintStyleHelper;
import com.brarenor.pos.szzt.KS8223Printer;
import com.brarenor.pos.szzt.KS8223TransferListener;
import com.brarenor.pos.virtual.VirtualConnection;
import com.brarenor.pos.virtual.VirtualKeysLoader;
import com.brarenor.pos.virtual.VirtualPrintCommand;
import com.brarenor.pos.virtual.VirtualPrintStyleHelper;
import com.brarenor.pos.virtual.VirtualPrinter;
import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;

import java.lang.ref.WeakReference;

public class Pos {

    private IPosConnection connection;

    private IPosCardEventHandler eventHandler;

    private IPosKeysLoader keysLoader;

    private IPosCardReader cardReader;

    private IPosPrinter<PrinterResult> iPosPrinter;

    private IPosPrintCommand printCommand;

    /**
     * Casts the current connection, so this throws ClassCastException unless getConnection built
     * an N900Connection, and NullPointerException if no connection exists yet.
     */
    public Device getN900Device(){
        return ((N900Connection)connection).device;
    }

    /**
     * Weak so that holding a Pos does not keep the context alive; every get() may yield null.
     */
    private WeakReference<Context> reference;

    /**
     * One of the PosType codes; any other number falls to each switch's default branch.
     */
    private int type;
    private IPosPrintStyleHelper styleHelper;

    public Pos(Context context, @PosType.Type int type) {
        this.reference = new WeakReference<>(context);
        this.type = type;
    }

    public IPosConnection getConnection() {
        switch (type) {
            case PosType.N900:
                if (connection == null) {
                    connection = new N900Connection(reference.get());
                }

                break;
            // Unlike the other types, a new A8Connection replaces the cached one on every call.
            case PosType.LIANDI:
                connection = new A8Connection(reference.get());
                break;

            case PosType.KS8223:
                if (connection == null) {
                    connection = new KS8223Connection(reference.get());
                }
                break;

            case PosType.VIRTUAL:
                if(connection == null) {
                    connection = new VirtualConnection(reference.get());
                }
                break;
            default:
                // Unknown types get an NSConnection, built once.
                if(connection == null) {
                    connection = new NSConnection();
                }
                break;
        }
        return connection;
    }


    public IPosKeysLoader<SecretKey> getKeysLoader() {
        // Built once, and only while the context is alive; if the context is gone and nothing is
        // cached, null is returned and the next call tries again.
        if(keysLoader == null && reference.get() != null) {
            switch (type) {
                case PosType.N900:
                    // Casts the connection field directly instead of calling getConnection, so
                    // getConnection must have run first or the loader receives null.
                    keysLoader = new N900KeysLoader(reference.get(), (N900Connection) connection);
                    break;
                case PosType.LIANDI:
                    keysLoader = new A8KeysLoader(reference.get());
                    break;
                case PosType.KS8223:
                    keysLoader = new KS8223KeysLoader(reference.get(), (KS8223Connection) connection);
                    break;
                case PosType.VIRTUAL:
                    keysLoader = new VirtualKeysLoader(reference.get());
                    break;
                default:
                    keysLoader = new NSKeysLoader();
                    break;
            }
        }
        return keysLoader;
    }


    public IPosCardReader getCardReader() {
        if(cardReader == null) {
            switch (type) {
                case PosType.N900:
                    cardReader = new N900CardReader(connection);
                    break;
                case PosType.LIANDI:
                    cardReader = new A8CardReader(connection);
                    break;
                case PosType.KS8223:
                    cardReader = new KS8223CardReader(connection);
                    break;
                // VIRTUAL and unknown types get an NSCardReader, which takes no connection.
                default:
                    cardReader = new NSCardReader();
                    break;
            }
        }
        return cardReader;
    }

    public IPosPrinter<PrinterResult> getPrinter() {
        switch (type) {
            case PosType.N900:
                if(iPosPrinter == null) {
                    iPosPrinter = new N900Printer(connection);
                }
                break;
            case PosType.LIANDI:
                // Rebuilt on every call for LIANDI, using whatever connection the field holds at
                // that moment.
                iPosPrinter = new A8Printer(connection);
                break;
            case PosType.KS8223:
                if (iPosPrinter == null) {
                    iPosPrinter = new KS8223Printer(connection);
                }
                break;
            default:
                // VIRTUAL and unknown types share this branch; it returns null if the context is
                // gone and no printer is cached.
                if(iPosPrinter == null && reference.get() != null) {
                    iPosPrinter = new VirtualPrinter(reference.get());
                }
                break;
        }
        return iPosPrinter;
    }

    public IPosPrintStyleHelper getPrintStyleHelper() {
        // A new helper is built on every call, for every type.
        switch (type) {
            case PosType.N900:
                styleHelper = new N900PrintStyleHelper();
                break;
            case PosType.LIANDI:
                styleHelper = new A8PrintStyleHelper();
                break;
            case PosType.KS8223:
                styleHelper = new KS8223PrintStyleHelper();
                break;
            default:
                styleHelper = new VirtualPrintStyleHelper();
                break;
        }
        return styleHelper;
    }

    /**
     * Opens the type's reader and routes its events, with the amount and the caller's listener, to
     * the card event handler; VIRTUAL and unknown types do nothing. The instanceof checks skip the
     * call when the cached reader was built for another type, for example after setType.
     */
    public void openCardReader(final String amount, @NonNull final IPosTransferListener listener) throws Exception {
        switch (type) {
            case PosType.N900:
                if(getCardReader() instanceof N900CardReader) {
                    N900CardReader cardReader = (N900CardReader) getCardReader();
                    cardReader.openCardReader(new DeviceEventListener<OpenCardReaderEvent>() {
                        @Override
                        public Handler getUIHandler() {
                            return null;
                        }

                        @Override
                        public void onEvent(OpenCardReaderEvent event, Handler handler) {
                            // The handler is looked up when each event arrives, so for N900 it is
                            // first created at the first card event.
                            if (getCardEventHandler() instanceof N900CardEventHandler) {
                                N900CardEventHandler cardEventHandler = (N900CardEventHandler) getCardEventHandler();
                                cardEventHandler.handleCardReaderEvent(amount, event, listener);
                            }
                        }
                    });
                }
                break;

            case PosType.LIANDI:
                if(getCardReader() instanceof A8CardReader) {
                    A8CardReader cardReader = (A8CardReader) getCardReader();
                    // The A8 and KS8223 listeners receive the amount, the caller's listener and
                    // the event handler at open time.
                    cardReader.openCardReader(new A8TransListener(amount, listener, getCardEventHandler()));
                }
                break;

            case PosType.KS8223:
                if (getCardReader() instanceof KS8223CardReader) {
                    KS8223CardReader cardReader = (KS8223CardReader) getCardReader();
                    cardReader.openCardReader(new KS8223TransferListener(amount, listener, getCardEventHandler()));
                }
                break;
            default:
                break;
        }
    }


    public IPosCardEventHandler getCardEventHandler() {
        if(eventHandler == null) {
            switch (type) {
                case PosType.N900:
                    // Requires a live context; otherwise the field stays null, null is returned
                    // and the next call retries.
                    if(reference.get() != null) {
                        // Goes through getConnection, so this creates the N900 connection if none
                        // exists yet.
                        eventHandler = new N900CardEventHandler(getConnection(), reference.get());
                    }
                    break;
                case PosType.LIANDI:
                    eventHandler = new A8CardEventHandler();
                    break;
                case PosType.KS8223:
                    eventHandler = new KS8223CardEventHandler();
                    break;
                default:
                    // VIRTUAL and unknown types get an NSCardEventHandler.
                    eventHandler = new NSCardEventHandler();
                    break;
            }
        }
        return eventHandler;
    }

    public IPosPrintCommand getPrintCommand() {
        if (printCommand == null) {
            // With no default branch, an unknown type leaves printCommand null and null is
            // returned.
            switch (type) {
                case PosType.N900:
                    printCommand = new N900PrintCommand();
                    break;
                case PosType.LIANDI:
                    printCommand = new A8PrintCommand();
                    break;
                case PosType.KS8223:
                    printCommand = new KS8223PrintCommand();
                    break;
                case PosType.VIRTUAL:
                    printCommand = new VirtualPrintCommand();
                    break;
            }
        }
        return printCommand;
    }

    public void cancelCardReader() throws Exception {
        // Acts only after getCardReader has built a reader; otherwise nothing happens.
        if (cardReader != null) {
            cardReader.cancelCardReader();
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Components already cached stay in place; only getters that rebuild on each call follow the
     * new type.
     */
    public void setType(int type) {
        this.type = type;
    }
}
