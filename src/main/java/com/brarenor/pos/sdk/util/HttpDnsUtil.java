/*
 * Returns OkHttp's system DNS resolver, the same for every context.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;

import okhttp3.Dns;

/**
 * 管理平台的域名解析
 */
public class HttpDnsUtil {

    public static Dns init(Context context) {
        return Dns.SYSTEM;
    }
}
