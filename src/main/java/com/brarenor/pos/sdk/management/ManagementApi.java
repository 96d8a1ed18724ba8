/*
 * Sends signed JSON requests to one configured server address and returns a response whose
 * signature has been checked, either by blocking or through a callback. Each public endpoint
 * method only joins the shared base address with a path and hands off to callServer (blocking,
 * throws on I/O or hashing errors) or callServerAsync (queued on OkHttp, reports through the
 * listener). Both paths stamp the caller's request with the current time and hash the exact JSON
 * text into a signature header. If the reply's signature header does not match the hash of its
 * body, they overwrite the reply's status and message. One OkHttpClient, built with a Dns from
 * HttpDnsUtil, serves all calls of an instance.
 */
package com.brarenor.pos.sdk.management;

import android.content.Context;
import android.util.Log;

import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.util.GsonUtils;
import com.brarenor.pos.sdk.util.HashUtils;
import com.brarenor.pos.sdk.util.HttpDnsUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ManagementApi {
    public static final String TAG = ManagementApi.class.getSimpleName();

    public static final MediaType JSON =
            MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client;
    private static final String baseAddress = Config.ManagementServer.BASE_ADDR;

    /**
     * Builds one client per ManagementApi instance and sends name lookups through the Dns object
     * that HttpDnsUtil.init returns for this context. Each instance therefore gets its own client
     * and connection pool.
     */
    public ManagementApi(Context context) {
        client = new OkHttpClient.Builder()
                .dns(HttpDnsUtil.init(context))
                .build();
    }

    /**
     * Hashes the raw body text and compares the result with the server's value, so it must receive
     * the body exactly as read, before any parsing. signInResponse must not be null; both callers
     * ensure this by reading the header with an empty-string default.
     */
    private boolean validSignature(String signInResponse, String responseBody) throws NoSuchAlgorithmException {

        String signResponse = HashUtils.sha256(responseBody);

        return signInResponse.equals(signResponse);
    }

    /**
     * Blocking path: execute() waits for the network, so this cannot run on Android's main thread.
     * It sets the timestamp on the caller's object, then serializes it once and hashes that same
     * string, so the body and the signature header describe identical text.
     */
    private CILResponse callServer(CILRequest reqData, String address) throws IOException, NoSuchAlgorithmException {

        reqData.setTimestamp(Long.toString(new Date().getTime()));

        String json = GsonUtils.toJson(reqData);

        Log.d(TAG, "address:" + address);
        Log.d(TAG, "json:" + json);

        RequestBody body = RequestBody.create(JSON, json);

        // init signature
        String sign = HashUtils.sha256(json);
        Log.d(TAG, "sign:" + sign);
        Request request = new Request.Builder()
                .url(address)
                .post(body)
                .header("signature", sign)// set sign
                .build();
        Response response = client.newCall(request).execute();

        String responseBody = response.body().string(); // body just can read once.

        Log.d(TAG, "responseBody:" + responseBody);

        // If GsonUtils yields null, the mismatch branch below creates a response instead of
        // dereferencing null; a null result with a matching signature is returned as null.
        CILResponse resData = GsonUtils.fromJson(responseBody, CILResponse.class);

        // On a mismatch, any parsed fields are kept, but status is forced to -1 and message to
        // "sign fail". Callers must therefore check status before trusting the content.
        if (!validSignature(response.header("signature", ""), responseBody)) {
            if (resData == null) {
                resData = new CILResponse(-1, "sign fail");
            }
            resData.setStatus(-1);
            resData.setMessage("sign fail");
        }
        return resData;
    }

    /**
     * Async counterpart of callServer. If building the request throws, the error goes to onError
     * with a null first argument and the method returns null instead of a Call, so callers must
     * null-check the result.
     */
    private Call callServerAsync(CILRequest reqData, String address, final Callback<CILResponse> listener) {

        Request request = null;

        try {

            reqData.setTimestamp(Long.toString(new Date().getTime()));
            String json = GsonUtils.toJson(reqData);

            Log.d(TAG, "address:" + address);
            Log.d(TAG, "json:" + json);

            RequestBody body;

            body = RequestBody.create(JSON, json);

            // init signature
            String sign = HashUtils.sha256(json);
            Log.d(TAG, "sign:" + sign);
            request = new Request.Builder()
                    .url(address)
                    .post(body)
                    .header("signature", sign)// put sign
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null, e);
            }
            return null;
        }


        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onError(null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseBody = response.body().string();
                    Log.d(TAG, "responseBody:" + responseBody);


                    CILResponse resData = GsonUtils.fromJson(responseBody, CILResponse.class);

                    if (!validSignature(response.header("signature", ""), responseBody)) {
                        if (resData == null) {
                            resData = new CILResponse(-1, "sign fail");
                        }
                        resData.setStatus(-1);
                        resData.setMessage("sign fail");
                    }
                    if (listener != null) {
                        listener.onResult(resData);
                    }

                } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(null, e);
                    }
                }
            }
        });
        return call;
    }


    /**
     * Each endpoint here repeats its path string in its async counterpart below, so changing one
     * without the other sends the sync and async calls to different URLs.
     */
    public CILResponse activeDevice(CILRequest reqData) throws IOException, NoSuchAlgorithmException {
        String address = baseAddress + "merServPlat/intellectTerm/active.json";
        return callServer(reqData, address);
    }

    public CILResponse downloadParameters(CILRequest reqData) throws IOException, NoSuchAlgorithmException {
        String address = baseAddress + "merServPlat/intellectTerm/loadTermInfo.json";
        return callServer(reqData, address);
    }

    public CILResponse downloadBills(CILRequest reqData) throws IOException, NoSuchAlgorithmException {
        String address = baseAddress + "merServPlat/trans/findTrans.json";
        return callServer(reqData, address);
    }

    public CILResponse downloadStat(CILRequest reqData) throws IOException, NoSuchAlgorithmException {
        String address = baseAddress + "merServPlat/trans/findTransSumInfo.json";
        return callServer(reqData, address);
    }

    public CILResponse checkUpdate(CILRequest reqData) throws IOException, NoSuchAlgorithmException {
        String address = baseAddress + "merServPlat/intellectTerm/findVersion.json";
        return callServer(reqData, address);
    }


    public CILResponse downloadTransSettle(CILRequest reqData) throws IOException, NoSuchAlgorithmException {
        String address = baseAddress + "merServPlat/trans/getTransSettle.json";
        return callServer(reqData, address);
    }

    // async api


    public Call activeDeviceAsync(CILRequest request, Callback<CILResponse> callback) {
        String address = baseAddress + "merServPlat/intellectTerm/active.json";
        return callServerAsync(request, address, callback);
    }

    public Call downloadParametersAsync(CILRequest request, Callback<CILResponse> callback) {
        String address = baseAddress + "merServPlat/intellectTerm/loadTermInfo.json";
        return callServerAsync(request, address, callback);
    }

    public Call downloadBillsAsync(CILRequest request, Callback<CILResponse> callback) {
        String address = baseAddress + "merServPlat/trans/findTrans.json";
        return callServerAsync(request, address, callback);
    }

    public Call downloadStatAsync(CILRequest request, Callback<CILResponse> callback) {
        String address = baseAddress + "merServPlat/trans/findTransSumInfo.json";
        return callServerAsync(request, address, callback);
    }

    public Call checkUpdateAsync(CILRequest request, Callback<CILResponse> callback) {
        String address = baseAddress + "merServPlat/intellectTerm/findVersion.json";
        return callServerAsync(request, address, callback);
    }

    public Call downloadTransSettleAsync(CILRequest request, Callback<CILResponse> callback) {
        String address = baseAddress + "merServPlat/trans/getTransSettle.json";
        return callServerAsync(request, address, callback);
    }
}
