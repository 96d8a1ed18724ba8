// 替身：联迪 A8 SDK 的 RequestException（设备不可得，按本项目调用写成）
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
}
