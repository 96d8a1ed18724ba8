package com.brarenor.sdk.utils;

import android.content.Context;

import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.model.Trans;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Config.IsoMsg.TRANS_CURR = "156";
        Config.IsoMsg.CURR_EXPONENT = "2";
    }

    @Test
    public void cilPayUtilNamesResponseCodesAndClassifiesTransactions() {
        // 主机的应答码有说明，不认识的原样返回
        assertEquals("余额不足", CILPayUtil.translate(context, "51"));
        assertEquals("MAC校验错，请重新签到", CILPayUtil.translate(context, "A0"));
        assertEquals("Q9", CILPayUtil.translate(context, "Q9"));

        assertEquals("ACR", CILPayUtil.getFormatTransCode("ACR"));
        assertEquals("", CILPayUtil.getFormatTransCode("PBI"));
        assertNull(CILPayUtil.getFormatTransCode(""));

        assertTrue(CILPayUtil.isQrPay("BPI"));
        assertFalse(CILPayUtil.isQrPay("PER"));

        // 卡交易只认 00；扫码交易 09 且已处理也算成功
        assertTrue(CILPayUtil.isTransSuccess(trans("PER", "00", "0")));
        assertFalse(CILPayUtil.isTransSuccess(trans("PER", "09", "0")));
        assertTrue(CILPayUtil.isTransSuccess(trans("BPA", "09", "0")));
        assertFalse(CILPayUtil.isTransSuccess(trans("BPA", "09", "3")));
        assertFalse(CILPayUtil.isTransSuccess(null));
    }

    @Test
    public void dccIsAConsumeOrCompletionBilledInAnotherCurrencyOfTheCard() {
        // 数字币种经币种库换成缩写再比较
        assertTrue(CILPayUtil.isDCCPay(context, dcc("PER", "156", "840", "VIS", "0.1400")));
        assertTrue(CILPayUtil.isDCCPay(context, dcc("ACR", "CNY", "JPY", "", "20.5000")));
        assertFalse(CILPayUtil.isDCCPay(context, dcc("PER", "156", "CNY", "MCC", "1.0000")));
        assertFalse(CILPayUtil.isDCCPay(context, dcc("PVR", "156", "840", "VIS", "0.1400")));
        assertFalse(CILPayUtil.isDCCPay(context, dcc("PER", "156", "840", "CUP", "0.1400")));
        assertFalse(CILPayUtil.isDCCPay(context, dcc("PER", "156", "840", "VIS", " ")));
    }

    @Test
    public void currencyUtilFollowsTheTradingCurrency() {
        assertEquals("\uffe5", CurrencyUtil.getSymbol());
        assertEquals("\u20ac", CurrencyUtil.getSymbol("978"));
        assertEquals("$", CurrencyUtil.getSymbol("344"));
        assertEquals("\uffe5", CurrencyUtil.getSymbol("826"));
        assertEquals("\uffe5 12.30", CurrencyUtil.formatWithExponent("12.3"));
        assertEquals("\uffe5 12.34", CurrencyUtil.formatWithExponent("12.345"));
        assertEquals("\uffe5 12.00", CurrencyUtil.formatWithExponent("12"));
        assertEquals(0.01, CurrencyUtil.getMinAmount(), 1e-9);
        assertEquals(1e10, CurrencyUtil.getMaxAmount(), 1e-3);

        assertEquals("人民币", CurrencyUtil.getCurrencyUnit(context));
        assertEquals("美元", CurrencyUtil.getCurrencyUnit(context, "USD"));
        assertEquals("港币", CurrencyUtil.getCurrencyUnit(context, "344"));
        assertEquals("欧元", CurrencyUtil.getCurrencyUnit(context, "EUR"));
        assertEquals("人民币", CurrencyUtil.getCurrencyUnit(context, "GBP"));
        assertEquals("392", CurrencyUtil.transferToDigits(context, "JPY"));
        assertEquals(Integer.valueOf(0), CurrencyUtil.getExponent(context, "JPY"));
        assertEquals(Integer.valueOf(2), CurrencyUtil.getExponent(context, "840"));
        assertNull(CurrencyUtil.getExponent(context, "XXX"));

        // 参数下载后交易币种为日元：没有小数位
        Config.IsoMsg.TRANS_CURR = "392";
        Config.IsoMsg.CURR_EXPONENT = "0";
        assertEquals("日元", CurrencyUtil.getCurrencyUnit(context));
        assertEquals("\uffe5 100", CurrencyUtil.format("100"));
        assertEquals("\uffe5 100", CurrencyUtil.formatWithExponent("100"));
        assertEquals(1.0, CurrencyUtil.getMinAmount(), 1e-9);
        assertEquals(1e12, CurrencyUtil.getMaxAmount(), 1e-3);
    }

    private static Trans trans(String transCode, String respCode, String processFlag) {
        Trans trans = new Trans();
        trans.setTransCode(transCode);
        trans.setRespCode(respCode);
        trans.setProcessFlag(processFlag);
        return trans;
    }

    private static Trans dcc(String transCode, String transCurr, String billingCurr, String cardBrand, String rate) {
        Trans trans = new Trans();
        trans.setTransCode(transCode);
        trans.setTransCurr(transCurr);
        trans.setBillingCurr(billingCurr);
        trans.setCardBrand(cardBrand);
        trans.setTransRate(rate);
        return trans;
    }
}
