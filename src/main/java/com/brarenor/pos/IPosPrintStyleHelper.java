package com.brarenor.pos;

import android.graphics.Bitmap;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;

import java.util.List;

public interface IPosPrintStyleHelper {

    /**
     * 普通样式
     */
    byte[] printCommonReceipt(Receipt receipt, ExtraInfo extraInfo, String transType, boolean isDCCPay, boolean hasSignMsg);

    /**
     * 二维码样式
     */
    byte[] printQRReceipt(Receipt receipt, String transType);

    /**
     * 现金交易明细打印
     */
    byte[] printCashTrans(Receipt receipt, ExtraInfo extraInfo);

    /**
     * 现金结算打印
     */
    List<byte[]> printCashSettlesDetail(Receipt receipt, List<ExtraInfo> totalMap);

    /**
     * 现金总计单打印
     */
    List<byte[]> printCashSettlesTotal(Receipt receipt, List<ExtraInfo> totalMaps);

    /**
     * 结算明细单
     *
     * @param reding          打印面信息
     * @param settleInfoTotal 结算信息
     */
    List<byte[]> printSettlesDetail(Receipt reding, List<ExtraInfo> settleInfoTotal);

    /**
     * 结算总计单
     *
     * @param reding          打印面信息
     * @param settleInfoTotal 结算总计信息
     */
    List<byte[]> printSettlesTotal(Receipt reding, List<ExtraInfo> settleInfoTotal);

    /**
     * 打印二维码
     *
     * @param width 二维码宽度
     */
    byte[] printQRCodeReceipt(String qrCode, int position, int width);

    /**
     * 打印条形码
     */
    byte[] printBarCodeReceipt(String qrCode, int position);

    /**
     * 打印图片
     *
     * @param image 图片
     */
    byte[] printImage(Bitmap image, int offset);

    /**
     * 获取用户签名获取电子签名信息
     */
    byte[] getSignMsg(Receipt receipt) throws Exception;
}
