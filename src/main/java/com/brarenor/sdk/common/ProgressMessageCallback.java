/*
 * Extends Callback<CILResponse> with progress(String), which receives step messages during device
 * activation.
 */
package com.brarenor.sdk.common;

import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;

/**
 * 带进度提示的回调，激活设备时逐步报告当前步骤
 */
public interface ProgressMessageCallback extends Callback<CILResponse> {

    void progress(String message);
}
