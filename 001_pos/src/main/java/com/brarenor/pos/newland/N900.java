/*
 * Wraps a single terminal connection behind a lazily created singleton and drives it in a fixed
 * order. connect() opens the link and builds the key loader, card reader and card event handler on
 * that same connection; only after that can keys be loaded and cards read. openCardReader()
 * registers a listener that just stores the latest reader event in a field.
 * handleCardReaderEvent() later reads that stored event, takes the first reported card type and
 * hands the work to the matching card event handler method.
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
 * This class represents N900.
 * connect, store rsa key, load secret keys, read cards
 */

@Deprecated
public final class N900 {
    private Context context;
    private N900Connection connection;
    private N900KeysLoader keysLoader;
    private N900CardReader cardReader;
    private N900CardEventHandler cardHandler;
    private OpenCardReaderEvent n900CardReaderEvent;
    

    /**
     * Created on the first getInstance call and never replaced, so a Context passed on later calls
     * is ignored.
     */
    private static N900 instance = null;

    private N900(Context context) {
        this.context=context;
        connection = new N900Connection(context);
    }

    public synchronized static N900 getInstance(Context context) {
        if (instance == null) {
            instance = new N900(context);
        }
        return instance;
    }

    /**
     * Must run before loadSecretKeys, openCardReader and handleCardReaderEvent, because those use
     * the helpers built here. The helpers are created only after connection.connect() returns, so
     * a failing connect leaves them unchanged.
     */
    public void connect() throws Exception {
        if (null == connection) {
            return;
        }
        connection.connect();
        keysLoader = new N900KeysLoader(context, connection);
        cardReader = new N900CardReader(connection);
        cardHandler= new N900CardEventHandler(connection,context);
    }

    /**
     * Sends the key's encoded form, the standard X.509 encoding of a Java PublicKey, to the PIN
     * input module and returns its success flag. A failure is printed and rethrown unchanged.
     */
    public boolean storeRSAKey(PublicKey publicKey) throws Exception {
        if(connection == null) {
            throw new Exception("未连接POS");
        }
        if (publicKey == null) {
            throw new Exception("密钥为空");
        }
        try {
            return connection.pinInput.storeRSAKey(publicKey.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Dispatches on the array length. One key goes to storeMainKey. Three or four keys skip the
     * first element and pass the rest as work keys; for example, four keys store keys[1], keys[2]
     * and keys[3]. Any other count, including zero, throws. Before connect() or with a null array
     * it returns without doing anything.
     */
    public void loadSecretKeys(SecretKey ...keys) throws Exception {
        if(keysLoader!=null && keys!=null){
            if (keys.length == 1) {//主密钥
                keysLoader.storeMainKey(keys[0]);
            } else if (keys.length == 3) {//工作密钥
                keysLoader.storeWorkKey(new SecretKey[]{keys[1], keys[2]});
            } else if (keys.length == 4) {//工作密钥
                keysLoader.storeWorkKey(new SecretKey[]{keys[1], keys[2], keys[3]});
            } else {
                throw new Exception("密钥数量不对,主密钥加工作密钥数量为1,3或4)");
            }
        }
    }

    /**
     * 打开读卡器事件
     * @throws Exception
     */
    public void openCardReader() throws Exception{
        // The event arrives through the callback and is only kept here. handleCardReaderEvent must
        // run after it arrives, and a later call sees whichever event was stored last.
        cardReader.openCardReader(new DeviceEventListener<OpenCardReaderEvent>() {
            @Override
            public void onEvent(OpenCardReaderEvent event, Handler handler) {
                n900CardReaderEvent = event;
            }

            @Override
            public Handler getUIHandler() {
                return  null;
            }
        });
    }

    /**
     * 当读卡器刷卡事件
     * @param amount
     * @param listener
     * @throws Exception
     */
    public void handleCardReaderEvent(String amount, IPosTransferListener listener) throws Exception{
        if(listener == null) {
            throw new NullPointerException("IPosTransferListener must not be empty");
        }

        if(n900CardReaderEvent == null) {
            throw new NullPointerException("请先刷卡");
        }

        // 判断是否刷卡成功
        if (n900CardReaderEvent.isSuccess()) {

            OpenCardReaderResult result = n900CardReaderEvent.getOpenCardReaderResult();
            if (result != null) {
                 CommonCardType[] types = result.getResponseCardTypes();
                 if(null != types && types.length >=1) {
                     // Unlike the handler's own handleCardReaderEvent, this path never calls
                     // onEventStart and gives no callback when the event carries no result. An
                     // unlisted card type also produces no listener call.
                     switch (types[0]) {
                         case MSCARD:
                             cardHandler.mscCardHandler(amount,n900CardReaderEvent,listener);
                             break;
                         case RFCARD:
                             cardHandler.nfcCardHandler(amount,n900CardReaderEvent,listener);
                             break;
                         case ICCARD:
                             cardHandler.icCardHandler(amount,n900CardReaderEvent,listener);
                             break;
                         default:
                             break;
                     }
                }else{
                     listener.onError(new Exception("处理卡片事件异常"));
                 }
            }
        } else {
            listener.onError(new Exception("开启读卡模块失败"));
        }
    }
}
