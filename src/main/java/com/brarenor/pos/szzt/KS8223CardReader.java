/*
 * Adapts the KS8223 card hardware to the card reader interface by delegating to a magnetic stripe
 * reader wrapper built on the shared connection and the caller's listener.
 */
package com.brarenor.pos.szzt;

import android.util.Log;

import com.brarenor.pos.IPosCardReader;
import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.szzt.reader.KS8223MagCardReaderWrapper;
import com.szzt.sdk.device.card.ContactlessCardReader;
import com.szzt.sdk.device.card.MagneticStripeCardReader;
import com.szzt.sdk.device.card.SmartCardReader;

public class KS8223CardReader implements IPosCardReader<KS8223TransferListener> {
    private static final String TAG = KS8223CardReader.class.getSimpleName();
    private KS8223Connection mConnection;

    //底层的接口mag ic nfc
    private MagneticStripeCardReader mMagneticStripeCardReader;
    private SmartCardReader mSmartCardReader;
    private ContactlessCardReader mContactlessCardReader;

    private boolean[] mTypes = {true, true, true};
    private boolean IsRead = false;

    private KS8223MagCardReaderWrapper mKs8223MagCardReaderWrapper;

    public KS8223CardReader(IPosConnection connection) {
        // The cast throws ClassCastException for any connection that is not a KS8223Connection.
        mConnection = (KS8223Connection) connection;
    }

    @Override
    public void openCardReader(KS8223TransferListener ks8223TransferListener) throws Exception {
        // Each open builds a new wrapper around the connection and listener, which replaces the
        // previous wrapper.
        mKs8223MagCardReaderWrapper = new KS8223MagCardReaderWrapper(mConnection,ks8223TransferListener);
    }

    @Override
    public void cancelCardReader() throws Exception {
        Log.e(TAG, "关闭读卡");
        // This throws NullPointerException if openCardReader has not run yet, because the wrapper
        // is only created there.
        mKs8223MagCardReaderWrapper.getCloseCardRead();
    }
}
