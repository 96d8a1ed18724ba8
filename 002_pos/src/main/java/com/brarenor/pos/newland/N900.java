/*
 * Deprecated single-instance facade over a Newland N900 terminal that ties one connection to its
 * key loader, card reader and card event handler. getInstance builds the connection once. connect
 * must run next, since it opens the device and only then creates the three helpers from it.
 * openCardReader keeps the latest open-card event in a field, and handleCardReaderEvent later
 * reads that stored event and routes it by card type to the card event handler, which reports back
 * through the given transfer listener.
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

@Deprecated
public final class N900 {
    private static N900 instance = null;
    private Context context;
    private N900Connection connection;
    private N900KeysLoader keysLoader;
    private N900CardReader cardReader;
    private N900CardEventHandler cardHandler;
    private OpenCardReaderEvent n900CardReaderEvent;

    private N900(Context context) {
        this.context = context;
        connection = new N900Connection(context);

    }

    /**
     * The context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized N900 getInstance(Context context) {
        if (instance == null) {
            instance = new N900(context);
        }
        return instance;
    }

    public void connect() throws Exception {
        if (connection == null) return;
        connection.connect();
        // The helpers are built after connection.connect() so they see the opened device; before
        // connect they stay null.
        keysLoader = new N900KeysLoader(context, connection);
        cardReader = new N900CardReader(connection);
        cardHandler = new N900CardEventHandler(connection, context);
    }

    public boolean storeRSAKey(PublicKey publicKey) throws Exception {

        if (connection == null) throw new Exception("未连接POS");
        if (publicKey == null) throw new Exception("密钥为空");
        try {

            return connection.pinInput.storeRSAKey(publicKey.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 密钥
     * #@param secretKeys 可变长参数：1个时为主密钥，3或4个时第一个之后为工作密钥
     *
     * @throws Exception
     */
    @Deprecated
    public void loadSecretKeys(SecretKey... secretKeys) throws Exception {
        // Worked cases: one key is stored as the main key; with three, elements 1 and 2 become
        // work keys and element 0 is skipped; with four, elements 1 to 3. A null array or no
        // loader returns quietly, while zero, two or five keys throw.
        if (keysLoader == null || secretKeys == null) return;
        if (secretKeys.length == 1) {
            keysLoader.storeMainKey(secretKeys[0]);
        } else if (secretKeys.length == 3) {
            keysLoader.storeWorkKey(new SecretKey[]{secretKeys[1], secretKeys[2]});
        } else if (secretKeys.length == 4) {
            keysLoader.storeWorkKey(new SecretKey[]{secretKeys[1], secretKeys[2], secretKeys[3]});
        } else {
            throw new Exception("密钥数量不对,主密钥加工作密钥数量为1,3或4)");
        }
    }

    /**
     * 开启读卡器并保存读卡事件
     *
     * @throws Exception
     */
    public void openCardReader() throws Exception {
        cardReader.openCardReader(new DeviceEventListener<OpenCardReaderEvent>() {
            @Override
            public void onEvent(OpenCardReaderEvent openCardReaderEvent, Handler handler) {
                // Only the most recent event is kept; each new event overwrites the previous one,
                // and nothing clears it after handling.
                n900CardReaderEvent = openCardReaderEvent;
            }

            @Override
            public Handler getUIHandler() {
                return null;
            }
        });
    }

    public void handleCardReaderEvent(String amount, IPosTransferListener transferListener) throws Exception {
        if (transferListener == null) {
            throw new NullPointerException("IPosTransferListener must not be empty");
        }
        if (n900CardReaderEvent == null) {
            throw new NullPointerException("请先刷卡");
        }
        // Unlike N900CardEventHandler.handleCardReaderEvent, no onEventStart is sent here, and a
        // null open result or an unlisted card type reports nothing to the listener.
        OpenCardReaderEvent event = n900CardReaderEvent;
        if (event.isSuccess()) {
            OpenCardReaderResult openCardReaderResult = event.getOpenCardReaderResult();
            if (openCardReaderResult != null) {
                CommonCardType[] cardTypes = openCardReaderResult.getResponseCardTypes();
                if (null != cardTypes && cardTypes.length >= 1) {
                    switch (cardTypes[0]) {
                        case MSCARD:
                            cardHandler.mscCardHandler(amount, event, transferListener);
                            break;
                        case RFCARD:
                            cardHandler.nfcCardHandler(amount, event, transferListener);
                            break;
                        case ICCARD:
                            cardHandler.icCardHandler(amount, event, transferListener);
                            break;
                        default:
                            break;
                    }
                } else {
                    transferListener.onError(new Exception("处理卡片事件异常"));
                }

            }
        } else {
            transferListener.onError(new Exception("开启读卡模块失败"));
        }

    }


}
