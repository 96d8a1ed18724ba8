/*
 * Sends an IsoMessage to the socket server named in Config.SocketServer and parses the reply back
 * into an IsoMessage. Both public entry points go through requestServer. It opens a fresh
 * SocketClient per call and frames the request with its length header, optionally through a
 * MessageCalculator. It then parses the reply with the same calculator. The async form runs this
 * on RxJava worker threads and reports through a TransactionApiListener, while the sync form
 * blocks and packs the outcome into a SocketResponse. switchIP rewrites the shared Config host and
 * port, which the next requestServer call picks up.
 */
package com.brarenor.pos.sdk.manage;

import android.text.TextUtils;

import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.MessageFactory;
import com.brarenor.j8583.type.SocketResponse;
import com.brarenor.j8583.util.PrintUtil;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Use this class to request the ICL payment server.
 * You should call requestServerAsync, because the requestServerSync is blocking.
 */
public class RequestHelper {

    private static final String TAG = "RequestHelper";

    /**
     * Overload with no MessageCalculator, so the plain getBytesWithLenHeader and parseMessage
     * variants are used.
     */
    public static void requestServerAsync(final IsoMessage request, final TransactionApiListener listener) {
        requestServerAsync(request, null, listener);
    }

    /**
     * This method is asynchronous.
     */
    public static void requestServerAsync(final IsoMessage request, final MessageCalculator messageCalculator, final TransactionApiListener listener) {
        // Both the network work and the listener callbacks run on new threads, never the caller's,
        // so a listener that touches Android views must move to the main thread itself.
        Observable.just(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .map(new Func1<IsoMessage, IsoMessage>() {
                    @Override
                    public IsoMessage call(IsoMessage request) {
                        try {
                            return requestServer(request, messageCalculator);
                        } catch (Exception e) {
                            // Exceptions.propagate rethrows unchecked exceptions as they are and
                            // wraps checked ones in a RuntimeException, so onError may receive
                            // that wrapper rather than the original exception.
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .subscribe(new Action1<IsoMessage>() {
                    @Override
                    public void call(IsoMessage response) {
                        // A null listener is allowed; the result is then dropped.
                        if (null != listener) {
                            listener.onResult(response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (null != listener) {
                            listener.onError((Exception) throwable);
                        }
                    }
                });
    }

    private static IsoMessage requestServer(IsoMessage request, MessageCalculator messageCalculator) throws Exception {
        IsoMessage response;
        byte[] resultBytes;

        try {

            if (CILSDK.DEBUG) {
                PrintUtil.printMessage(request);
            }

            // Host and port are read from Config on every call, so a switchIP takes effect for the
            // next request.
            SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT,
                    Config.SocketServer.TIMEOUT);

            if (null != messageCalculator) {
                resultBytes = socketClient.callServer(request.getBytesWithLenHeader(messageCalculator));
            } else {
                resultBytes = socketClient.callServer(request.getBytesWithLenHeader());
            }

            // A null reply is turned into an exception, so callers get either a parsed message or
            // an error.
            if (null == resultBytes) {
                throw new Exception("Unknown error");
            }

            MessageFactory messageFactory = new MessageFactory();
            // The calculator that framed the request also parses the reply, so this branch must
            // stay paired with the one above.
            if (null != messageCalculator) {
                response = messageFactory.parseMessage(resultBytes, messageCalculator);
            } else {
                response = messageFactory.parseMessage(resultBytes);
            }

            if (CILSDK.DEBUG) {
                PrintUtil.printMessage(response);
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
            return response;

    }

    /**
     * Starts false; each successful switchIP flips it, so the first switch moves to HOST2/PORT2
     * and the next one back to HOST1/PORT1.
     */
    private static volatile boolean isSpareIp = false;
    private static boolean switchIP() {
        String host1 = Config.SocketServer.HOST1;
        int port1 = Config.SocketServer.PORT1;
        String host2 = Config.SocketServer.HOST2;
        int port2 = Config.SocketServer.PORT2;
        // Both alternate hosts must be set; otherwise Config is left untouched and false tells the
        // caller that no switch happened.
        if (TextUtils.isEmpty(host1) || TextUtils.isEmpty(host2)) {
            return false;
        }
        if (!isSpareIp) {
            Config.SocketServer.HOST = host2;
            Config.SocketServer.PORT = port2;
        }
        else  {
            Config.SocketServer.HOST = host1;
            Config.SocketServer.PORT = port1;
        }
        isSpareIp = !isSpareIp;
        return true;
    }

    /**
     * This method is synchronous.
     */
    public static synchronized SocketResponse requestServerSync(IsoMessage request) {
        // The method is synchronized on the class, so concurrent sync callers run one at a time,
        // while the async path does not take this lock. Errors never escape: the caller checks the
        // SocketResponse for either a response or an exception.
        SocketResponse socketResponse = new SocketResponse();

        IsoMessage response;

        try {
            response = requestServer(request, null);
            socketResponse.setResponse(response);
        } catch (Exception e) {
            socketResponse.setEx(e);
        }

        return socketResponse;
    }

}
