/*
 * Hands out six-digit serial and batch numbers that survive restarts by keeping them in
 * SharedPreferences. Each getter reads the stored value, returns it and writes back the next one.
 * When the serial rolls over from 999999 to 1, getSerialNum sets needIncBatchNum. The next
 * getBatchNum then returns the current batch and stores it plus one. Getters and setters are
 * synchronized on the instance, so reads and writes of one value do not interleave.
 */
package com.brarenor.pos.sdk.manage;

import android.content.Context;

import com.brarenor.pos.sdk.util.SharedPreferencesUtils;

import java.util.Locale;

public class SerialNumGenerator implements com.brarenor.j8583.SerialNumGenerator {

    private static final String TAG = SerialNumGenerator.class.getName();

    private static final String KEY_SERIAL_NUM = "KEY_SERIAL_NUM";
    private static final String KEY_BATCH_NUM = "KEY_BATCH_NUM";
    private static final int MAX_NUM = 999999;
    private volatile int serialNum;

    private volatile int batchNum;
    /**
     * Set only by getSerialNum: true after it handed out 999999, false after any other serial.
     */
    private volatile boolean needIncBatchNum;

    private Context context;

    public SerialNumGenerator(Context context) {
        // Keeping the application context means the generator does not hold an Activity alive.
        this.context = context.getApplicationContext();
        serialNum = (Integer) SharedPreferencesUtils.get(context, KEY_SERIAL_NUM, 1);
        batchNum = (Integer) SharedPreferencesUtils.get(context, KEY_BATCH_NUM, 1);
    }

    @Override
    public synchronized String getSerialNum() {
        int nextSerial;
        serialNum = (Integer) SharedPreferencesUtils.get(context, KEY_SERIAL_NUM, 1);
        String serialNumStr = String.format(Locale.getDefault(), "%06d", serialNum);
        // Example: stored 999999 returns "999999", stores 1 and flags the batch; stored 41 returns
        // "000041" and stores 42. Only an exact 999999 triggers the wrap.
        if (serialNum == MAX_NUM) {
            nextSerial = 1;
            needIncBatchNum = true;
        } else {
            nextSerial = serialNum + 1;
            needIncBatchNum = false;
        }
        serialNum = nextSerial;
        SharedPreferencesUtils.put(context, KEY_SERIAL_NUM, serialNum);
        return serialNumStr;
    }

    public synchronized void setSerialNum(String num) {
        serialNum = Integer.parseInt(num);
        // getSerialNum reads the stored value, so the new one must be persisted
        SharedPreferencesUtils.put(context, KEY_SERIAL_NUM, serialNum);
    }

    @Override
    public synchronized String getBatchNum() {
        int nextBatch;
        batchNum = (Integer) SharedPreferencesUtils.get(context, KEY_BATCH_NUM, 1);
        String batchNumStr = String.format(Locale.getDefault(), "%06d", batchNum);
        // Example: batch 5 with the flag set returns "000005" and stores 6; a batch of 999999
        // wraps to 1.
        if (needIncBatchNum) {
            if (batchNum == MAX_NUM) {
                nextBatch = 1;
            } else {
                nextBatch = batchNum + 1;
            }
        } else {
            nextBatch = batchNum;
        }
        batchNum = nextBatch;
        SharedPreferencesUtils.put(context, KEY_BATCH_NUM, batchNum);
        return batchNumStr;
    }

    public synchronized void setBatchNum(String num) {
        batchNum = Integer.parseInt(num);
        // getBatchNum reads the stored value, so the new one must be persisted
        SharedPreferencesUtils.put(context, KEY_BATCH_NUM, batchNum);
    }

}
