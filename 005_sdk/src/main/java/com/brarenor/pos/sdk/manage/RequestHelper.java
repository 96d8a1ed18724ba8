/*
 * Sends ISO 8583 requests to the configured server over a fresh SocketClient connection per call,
 * parses the reply with MessageFactory and checks the field 64 MAC through ManageApi's transaction
 * API. The four public methods differ in threading and delivery: requestServerWithBytes blocks and
 * sends raw bytes, requestServer and requestServerEncryption each start a thread and call the
 * TransactionApiListener on it, and requestServerSychronized blocks and returns a SocketResponse.
 * A null reply, an IOException or an IsoParseException is reported as an error. A MAC mismatch
 * only logs a warning and the response is still delivered.
 */
package com.brarenor.pos.sdk.manage;

import android.util.Log;

import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.exception.IsoParseException;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.MessageFactory;
import com.brarenor.j8583.type.ParseElement;
import com.brarenor.j8583.type.SocketResponse;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.sdk.constant.Config;

import java.io.IOException;

public class RequestHelper {
    private static final String TAG = "RequestHelper";

    /**
     * ISO8583格式，去掉前11字节，去掉末尾8字节的MAC
     */
    private static byte[] getMAB(byte[] bytes) {

        // Works in hex, where each byte is two characters, so the byte offsets are doubled; the
        // input is the reply body that SocketClient returns without its two-byte length header.
        String responseStr = HexCodec.hexEncode(bytes, 0, bytes.length);
        int head = 11 * 2;
        int tail = 8 * 2;
        // Example: a 100-byte body gives 200 hex chars, and substring(22, 184) leaves 162 chars,
        // or 81 bytes. A body shorter than 19 bytes makes substring throw.
        String mabString = responseStr.substring(head, responseStr.length() - tail);
        byte[] mab = HexCodec.hexDecode(mabString);
        return mab;
    }

    /**
     * Runs on the caller's thread. The bytes are written to the socket unchanged, so they must
     * already carry the length header that the other methods add with getBytesWithLenHeader.
     */
    public static void requestServerWithBytes(final byte[] bytes, final TransactionApiListener listener) {
        final SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT,
                Config.SocketServer.TIMEOUT);
        try {
            // Each call opens its own connection to Config.SocketServer.HOST and PORT; callServer
            // yields null when the reply length header or body can't be fully read.
            byte[] result = socketClient.callServer(bytes);
            if (result == null) {
                listener.onError(new Exception("Unknown error"));
            } else {
                MessageFactory messageFactory = new MessageFactory();
                try {
                    // 解析报文
                    IsoMessage response = messageFactory.parseMessage(result);

                    String batchNo = null;
                    String serialNo = null;
                    try {
                        batchNo = ((IsoField) response.getValue(60).getSubFields().get(1)).getValue();
                        serialNo = response.getValue(11).getValue();
                        String respCode = response.getValue(39).getValue();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // When the reply has no field 64, no MAC check is made and the response goes
                    // straight to the listener.
                    IsoField field64 = response.getValue(64);
                    // 验证MAC
                    if (field64 != null && !ManageApi.getManageApi().getTransactionApi().validateMac(getMAB(result), field64.getValue())) {
                        // 验签失败，这里直接打印错误，继续走流程
                        Log.w(TAG, "Mac validation fails");
                    }
                    listener.onResult(response);

                } catch (IsoParseException e) {
                    listener.onError(e);
                }
            }
        } catch (IOException e) {
            listener.onError(e);
        }
    }


    public static void requestServer(final IsoMessage request, final TransactionApiListener listener) {
        // The listener is called on this new worker thread and not on the caller's thread, so UI
        // work in onResult or onError must switch threads itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT,
                        Config.SocketServer.TIMEOUT);

                String batchNo = null;
                String serialNo = null;
                try {
                    if (request != null) {
                        if (request.getValue(60) != null && request.getValue(60).getSubFields() != null && request.getValue(60).getSubFields().get(1) != null) {
                            batchNo = ((IsoField) request.getValue(60).getSubFields().get(1)).getValue();
                        }
                        if (request.getValue(11) != null) {
                            serialNo = request.getValue(11).getValue();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    byte[] result = socketClient.callServer(request.getBytesWithLenHeader());
                    if (result == null) {
                        Exception e = new Exception("Unknown error");
                        listener.onError(e);

                    } else {
                        MessageFactory messageFactory = new MessageFactory();
                        try {
                            // 解析报文
                            IsoMessage response = messageFactory.parseMessage(result);

                            // Field 39 is read right after parsing; a reply without it throws here
                            // before the MAC check.
                            String respCode = response.getValue(39).getValue();
                            IsoField field64 = response.getValue(64);
                            // 验证MAC
                            if (field64 != null && !ManageApi.getManageApi().getTransactionApi().validateMac(getMAB(result), field64.getValue())) {
                                // 验签失败，这里直接打印错误，继续走流程
                                Log.w(TAG, "Mac validation fails");
                            }

                            listener.onResult(response);

                        } catch (IsoParseException e) {
                            listener.onError(e);
                        }
                    }
                } catch (IOException e) {
                    listener.onError(e);
                }
            }
        }).start();
    }


    /**
     * 整个报文加密
     */
    public static void requestServerEncryption(final IsoMessage request, final MessageCalculator messageCalculator
            , final TransactionApiListener listener) {
        // Same flow as requestServer, except that messageCalculator encrypts the outgoing message
        // and helps parse the reply; the same calculator must match the server's scheme for both
        // directions.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT,
                        Config.SocketServer.TIMEOUT);

                String batchNo = null;
                String serialNo = null;
                try {
                    if (request != null) {
                        if (request.getValue(60) != null && request.getValue(60).getSubFields() != null && request.getValue(60).getSubFields().get(1) != null) {
                            batchNo = ((IsoField) request.getValue(60).getSubFields().get(1)).getValue();
                        }
                        if (request.getValue(11) != null) {
                            serialNo = request.getValue(11).getValue();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {

                    // getExcryBytesWithLenHeader builds the framed bytes with the calculator, so
                    // the whole message goes out in the form it produces.
                    byte[] result = socketClient.callServer(request.getExcryBytesWithLenHeader(messageCalculator));
                    if (result == null) {
                        Exception e = new Exception("Unknown error");
                        listener.onError(e);
                    } else {
                        MessageFactory messageFactory = new MessageFactory();
                        try {
                            // 解析报文
                            ParseElement parseElement = messageFactory.parseMessage(result, messageCalculator);
                            IsoMessage response = parseElement.getIsoMessage();
                            // Here result is replaced by the bytes the parser hands back in
                            // ParseElement, and these go straight to validateMac without getMAB
                            // trimming, unlike the plain-text paths.
                            result = parseElement.getResult();
                            String respCode = response.getValue(39).getValue();
                            IsoField field64 = response.getValue(64);
                            // 验证MAC
                            if (field64 != null && !ManageApi.getManageApi().getTransactionApi().validateMac(result, field64.getValue())) {
                                // 验签失败，这里直接打印错误，继续走流程
                                Log.w(TAG, "Mac validation fails");
                            }

                            listener.onResult(response);

                        } catch (IsoParseException e) {
                            listener.onError(e);
                        }
                    }
                } catch (IOException e) {
                    listener.onError(e);
                }
            }
        }).start();
    }


    /**
     * Static synchronized, so callers of this method take turns on the class lock and each waits
     * for the full network round trip; the threaded methods don't take this lock. The result is
     * returned in a SocketResponse, never thrown: either setResponse or setEx is called.
     */
    public static synchronized SocketResponse requestServerSychronized(IsoMessage request) {

        final SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT,
                Config.SocketServer.TIMEOUT);
        final SocketResponse socketResponse = new SocketResponse();

        String batchNo = null;
        String serialNo = null;
        try {
            if (request != null) {
                if (request.getValue(60) != null && request.getValue(60).getSubFields() != null && request.getValue(60).getSubFields().get(1) != null) {
                    batchNo = ((IsoField) request.getValue(60).getSubFields().get(1)).getValue();
                }
                if (request.getValue(11) != null) {
                    serialNo = request.getValue(11).getValue();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            byte[] result = socketClient.callServer(request.getBytesWithLenHeader());
            if (result == null) {
                Exception e = new Exception("Unknown error");
                // A null from callServer becomes a generic exception, so callers see an error
                // instead of an empty response.
                socketResponse.setEx(e);
            } else {
                MessageFactory messageFactory = new MessageFactory();
                try {
                    // 解析报文
                    IsoMessage response = messageFactory.parseMessage(result);

                    String respCode = response.getValue(39).getValue();
                    IsoField field64 = response.getValue(64);
                    // 验证MAC
                    if (field64 != null && !ManageApi.getManageApi().getTransactionApi().validateMac(getMAB(result), field64.getValue())) {
                        // 验签失败，这里直接打印错误，继续走流程
                        Log.w(TAG, "Mac validation fails");
                    }
                    // The response is stored even when the MAC check failed, matching the
                    // listener-based methods.
                    socketResponse.setResponse(response);
                } catch (IsoParseException e) {
                    socketResponse.setEx(e);
                }
            }
        } catch (IOException e) {
            socketResponse.setEx(e);
        }
        return socketResponse;
    }

}
