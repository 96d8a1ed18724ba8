/*
 * Coordinates one Newland N900 terminal session through a single shared instance. connect opens
 * the device connection and builds the key loader, card reader and card event handler on top of
 * it, and all three share that one connection. Opening the card reader registers a listener that
 * stores the latest reader event in a field, and handleCardReaderEvent later passes that stored
 * event to the card event handler according to the card kind. Keys go either straight to the
 * connection's PIN input module or through the key loader. The required order is getInstance,
 * connect, openCardReader, then handleCardReaderEvent once the reader has reported.
 */
package com.brarenor.pos.newland;

import android.content.Context;
import android.os.Handler;

import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.SecretKey;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CommonCardType;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;

import java.security.PublicKey;

/**
 * 实现POS初始化，读取银行卡信息
 */
@Deprecated
public final class N900 {

    private Context context;

    private N900Connection connection;
    private N900KeysLoader keysLoader;

    private N900CardReader cardReader;
    private N900CardEventHandler cardHandler;

    /**
     * Holds the last event delivered by the card reader listener; it stays set until the next open
     * replaces it.
     */
    private OpenCardReaderEvent n900CardReaderEvent;

    private static N900 instance = null;

    private N900(Context context) {
        this.context = context;
        this.connection = new N900Connection(context);
    }

    /**
     * Creates the instance lazily; the context from the first call is kept and contexts passed
     * later are ignored.
     */
    public static synchronized N900 getInstance(Context context) {
        if (null == instance)
            instance = new N900(context);
        return instance;
    }

    public void connect() throws Exception {
        if (null == connection)
            return;
        connection.connect();
        // The helpers are built only after connect because their constructors copy the device and
        // module references that connect fills in; if connect throws, they stay null.
        keysLoader = new N900KeysLoader(context, connection);
        cardReader = new N900CardReader(connection);
        cardHandler = new N900CardEventHandler(connection, context);
    }

    public boolean storeRSAKey(PublicKey publicKey) throws Exception {
        if (null == connection)
            throw new Exception("Not connected to POS");
        if (null == publicKey)
            throw new Exception("The key is null");
        try {
            // pinInput is set only after connect has found a device.
            return connection.pinInput.storeRSAKey(publicKey.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 暂时不使用该方法
     */
    @Deprecated
    public void loadSecretKeys(SecretKey... scks) throws Exception {
        if (null == keysLoader || null == scks)
            return;
        // The array length picks the operation: 1 stores scks[0] as the master key, 3 stores
        // scks[1] and scks[2] as work keys, and 4 stores scks[1] to scks[3]; in the 3 and 4 cases
        // scks[0] is not passed on.
        if (scks.length == 1)
            keysLoader.storeMainKey(scks[0]);
        else if (scks.length == 3)
            keysLoader.storeWorkKey(scks[1], scks[2]);
        else if (scks.length == 4)
            keysLoader.storeWorkKey(scks[1], scks[2], scks[3]);
        else
            throw new Exception("The number of keys is incorrect. The number of master keys and work keys is 1, 3 or 4");
    }

    public void openCardReader() throws Exception {
        cardReader.openCardReader(new DeviceEventListener<OpenCardReaderEvent>() {

            public void onEvent(OpenCardReaderEvent openrst, Handler handler) {
                n900CardReaderEvent = openrst;
            }

            public Handler getUIHandler() {
                return null;
            }
        });
    }

    public void handleCardReaderEvent(String amount, IPosTransferListener n900Listener) throws Exception {
        // 监听事件
        if (null == n900Listener)
            throw new NullPointerException("IPosTransferListener must not be empty");
        // Thrown until the open listener has delivered an event.
        if (null == n900CardReaderEvent)
            throw new NullPointerException("Please swipe first");
        if (n900CardReaderEvent.isSuccess()) {
            OpenCardReaderResult readerResult = n900CardReaderEvent.getOpenCardReaderResult();
            // When the result is null, no listener callback is made.
            if (null != readerResult) {
                CommonCardType[] types = readerResult.getResponseCardTypes();
                if (null != types && types.length >= 1) {
                    // Only the first reported card type picks the handler; other types end without
                    // a callback.
                    switch (types[0]) {
                        case MSCARD: // 磁条卡
                            cardHandler.mscCardHandler(amount, n900CardReaderEvent, n900Listener);
                            break;
                        case RFCARD: // 非接触式cpu卡
                            cardHandler.nfcCardHandler(amount, n900CardReaderEvent, n900Listener);
                            break;
                        case ICCARD: // 接触式cpu卡
                            cardHandler.icCardHandler(amount, n900CardReaderEvent, n900Listener);
                            break;
                        default:
                            break;
                    }
                } else {
                    n900Listener.onError(new Exception("Handling card event exceptions"));
                }
            }
        } else {
            // Reached for any failed open, and a user cancel has no separate path here.
            n900Listener.onError(new Exception("Failed to open the card reader module"));
        }
    }

}
