/*
 * Builds one shared Retrofit client for the management server's SmartPosSevice API, created on the
 * first getInstance call and reused afterwards. Every request passes through an OkHttp interceptor
 * that puts a SHA-256 hash of the body in a signature header. The interceptor then checks each
 * successful response: non-JSON bodies, and bodies whose hash does not match the response's
 * signature header, are replaced by a small JSON error body. Callers then see a status code
 * instead of the server data. TLS trust comes from certificate files in the app assets, and DNS
 * goes through HttpDnsUtil.
 */
package com.brarenor.pos.sdk.management;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.util.HashUtils;
import com.brarenor.pos.sdk.util.HttpDnsUtil;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully built service.
     */
    private volatile static SmartPosSevice smartPosApi = null;
    public static String TAG = "ApiClient";


    private static final String CERT_NAME = "xunliandata_2017011116.cer";
    private static final String CERT_NAME1 = "DigiCert Global G2.cer";
    private static final String CERT_NAME2 = "Digicert-root.cer";
    private static final String CERT_NAME3 = "entrust-root.cer";
    private static final String CERT_NAME4 = "gbroot.cer";

    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();


    public static SmartPosSevice getInstance(Context context) {
        if (smartPosApi == null) {
            synchronized (ApiClient.class) {
                if (smartPosApi == null) {
                    // The context is used only on this first build; later calls ignore their
                    // context argument.
                    Retrofit adapter = new Retrofit.Builder()
                            .client(getOkHttpClient(context))
                            .baseUrl(Config.ManagementServer.BASE_ADDR)
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxJavaCallAdapterFactory)
                            .build();
                    smartPosApi = adapter.create(SmartPosSevice.class);
                }
            }
        }
        return smartPosApi;
    }

    public static String getVersionName(Context context) {
        String appVersion;
        //对于不同的集成app, appVersion区分
        if (context.getPackageName().equals("com.brarenor.smart.pos")) {
            appVersion = CILSDK.getCILAppVersion();
        } else {
            //非标准app暂时统一用这个版本号
            appVersion = "1.0.0:2018111611:SDK";
        }
        return appVersion;
    }

    public static void getLogUpLoadInstance() {
    }


    private static OkHttpClient getOkHttpClient(final Context context) {
        final OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                String json = bodyToString(request.body());
                Log.d(TAG, "address:" + request.url());
                Log.d(TAG, "json:" + json);

                // If SHA-256 is unavailable, the header is sent as an empty string rather than
                // failing the request.
                String sign = "";
                try {
                    sign = HashUtils.sha256(json);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "sign:" + sign);
                request = request.newBuilder().header("signature", sign).method(request.method(), request.body()).build();
                Response response = chain.proceed(request);
                ResponseBody oldResponseBody = response.body();
                // string() consumes the body, so the response is rebuilt with a fresh body below
                // even when the text is unchanged.
                String responseBodyString = oldResponseBody.string();
                MediaType mediaType = oldResponseBody.contentType();
                Log.d(TAG, "responseBody:" + responseBodyString);
                boolean isGoodResponse = true;
                // Unsuccessful HTTP statuses pass through with their body unchecked; only
                // successful ones are validated.
                if (response.isSuccessful()) {
                    if (isGoodJson(responseBodyString)) {
                        try {
                            // A missing header defaults to the empty string and is then compared
                            // like any other value.
                            String signVal = response.header("signature", "");
                            isGoodResponse = validSignature(signVal, responseBodyString);
                            if (!isGoodResponse) {
                                responseBodyString = "{\"message\":\"验签错误!\",\"status\":47}";
                            }
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            Log.i(TAG, "validSignature Exception:" + e.getMessage());
                            responseBodyString = "{\"message\":\"验签错误!\",\"status\":47}";
                        }
                    } else {
                        Log.i(TAG, "format Exception:" + responseBodyString);
                        // Empty or unparsable bodies are replaced with a status 2 error body.
                        responseBodyString = "{\"message\":\"返回报文格式错误!\",\"status\":2}";
                    }
                }
                // Keeps the original status, headers and media type while swapping in the possibly
                // replaced text.
                return response
                        .newBuilder()
                        .body(ResponseBody.create(mediaType, responseBodyString))
                        .build();
            }
        });

        try {
            InputStream cer1 = context.getAssets().open(CERT_NAME);
            InputStream cer2 = context.getAssets().open(CERT_NAME1);
            InputStream cer3 = context.getAssets().open(CERT_NAME2);
            InputStream cer4 = context.getAssets().open(CERT_NAME3);
            InputStream cer5 = context.getAssets().open(CERT_NAME4);
            // All five asset certificates go to HttpsFactory; if it returns null, OkHttp's default
            // TLS trust is used.
            SSLSocketFactory sSLSocketFactory = HttpsFactory.getSSLSocketFactory(cer1, cer2, cer3,cer4,cer5);
            if (sSLSocketFactory != null) {
                okHttpClient.sslSocketFactory(sSLSocketFactory)
                        .dns(HttpDnsUtil.init(context))
                        .build();

            } else {
                okHttpClient.dns(HttpDnsUtil.init(context)).build();
            }
            // The Stetho network interceptor is added only when every asset opened without an
            // IOException.
            okHttpClient.addNetworkInterceptor(new StethoInterceptor());
        } catch (IOException e) {
            e.printStackTrace();
            okHttpClient.dns(HttpDnsUtil.init(context)).build();
        }
        // The builder holds every setting added above, so this build returns the configured client
        // whichever branch ran.
        return okHttpClient.build();
    }

    @NonNull
    private static boolean isGoodJson(String json) {
        // Null or empty text counts as bad JSON; otherwise any text Gson's JsonParser accepts
        // counts as good.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JsonParser().parse(json);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    private static String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            // A request without a body is signed as the empty string.
            if (copy != null) {
                copy.writeTo(buffer);
            } else {
                return "";
            }
            return buffer.readUtf8();
        } catch (final IOException e) {
            // On a write failure, this fixed text is what gets hashed and logged in place of the
            // body.
            return "did not work";
        }
    }

    private static boolean validSignature(String signInResponse, String fullResponse) throws NoSuchAlgorithmException {
        // Exact, case-sensitive comparison of the header value with HashUtils.sha256 of the whole
        // body text.
        String signResponse = HashUtils.sha256(fullResponse);
        return signInResponse.equals(signResponse);
    }

}
