package com.brarenor.pos;

import android.graphics.Bitmap;

import com.brarenor.pos.listener.Callback;

import java.util.List;

/**
 * 打印接口
 */

public interface IPosPrinter<T> {

    /**
     * 打印文本
     *
     * @param content 待打印的文本
     * @param singeLineShowCharacterNum 单行显示的字符数
     * @param callback 回调
     */
    void print(byte[] content, int singeLineShowCharacterNum, Callback<T> callback);

    /**
     * 分段打印文本
     */
    void print(List<byte[]> content, int singeLineShowCharacterNum, Callback<T> callback);

    /**
     * 打印图片
     *
     * @param image 待打印图片
     * @param singleLineShowBitNum 图片打印的宽度
     * @param singeLineShowBitNum 单行显示的像素点
     * @param callback 回调
     */
    void printImage(Bitmap image, int singleLineShowBitNum, int singeLineShowBitNum, Callback<T> callback);

}
