/*
 * Checks SDK setup that needs no host. It covers setSystemParams copying saved parameters into the
 * static Config values, lookups in the shipped currency and bank databases, and the serial and
 * batch number counters. Each test connects the SDK in setUp, and PosFactory.destroy drops that
 * instance in tearDown.
 */
package com.brarenor.pos.sdk;

import android.content.Context;

import com.brarenor.pos.PosFactory;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.manage.SerialNumGenerator;
import com.brarenor.pos.sdk.util.DBQueryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SdkSetupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CILSDK.connect(context);
    }

    @After
    public void tearDown() {
        PosFactory.destroy();
    }

    @Test
    public void systemParamsAreSavedAndPointTheSdkAtTheHost() {
        CILResponse.Info info = new CILResponse.Info();
        info.setMerCode("898310048990001");
        info.setTermCode("10000001");
        info.setMerName("测试商户");
        info.setTransTpdu("6000030000");
        info.setTransIp1("127.0.0.1");
        info.setTransPort1("5811");
        info.setTransOuttime("20000");
        info.setTradingCurrency("392");
        CILSDK.setSystemParams(info);

        // The Info strings end up in static Config fields, with port and timeout parsed to ints:
        // "5811" becomes 5811.
        assertEquals("127.0.0.1", Config.SocketServer.HOST);
        assertEquals(5811, Config.SocketServer.PORT);
        assertEquals(20000, Config.SocketServer.TIMEOUT);
        assertEquals("10000001", Config.IsoMsg.TERMINAL_ID);
        assertEquals("898310048990001", Config.IsoMsg.MERCHANT_ID);
        assertEquals("6000030000", Config.IsoMsg.TPDU);
        // 日元没有小数位，取自货币数据库
        assertEquals("0", Config.IsoMsg.CURR_EXPONENT);
        // The same values can also be read back through getSystemParams.
        assertEquals("10000001", CILSDK.getSystemParams().getTermCode());
        assertEquals("5811", CILSDK.getSystemParams().getTransPort1());
    }

    @Test
    public void shippedDatabasesAnswerCurrencyAndBankQueries() {
        assertEquals("USD", DBQueryUtil.queryByCurrCode(context, "840").getENG_ABB_DESC());
        assertEquals("978", DBQueryUtil.queryByEngAbbDesc(context, "EUR").getCURR_CODE());
        // An unknown currency code or abbreviation gives null rather than an exception.
        assertNull(DBQueryUtil.queryByCurrCode(context, "999"));
        assertNull(DBQueryUtil.queryByEngAbbDesc(context, "XXX"));
        assertEquals("工商银行牡丹灵通卡", DBQueryUtil.queryBankByNum(context, "6222021234567890123"));
        // A card number with no matching bank gives an empty string, not null.
        assertEquals("", DBQueryUtil.queryBankByNum(context, "9999991234567890"));
        assertEquals("招商银行", DBQueryUtil.queryBankByCode(context, "03080000").getInsName());
    }

    @Test
    public void serialNumberWrapsAndThenTheBatchMovesOn() {
        // The generator and CILSDK share the counters, so the values set through CILSDK are the
        // ones the generator hands out.
        SerialNumGenerator generator = new SerialNumGenerator(context);
        CILSDK.setBatchNum(5);
        CILSDK.setSerialNum(999998);
        // Each getSerialNum returns the stored number padded to six digits, then moves the stored
        // number on.
        assertEquals("999998", generator.getSerialNum());
        assertEquals("000005", generator.getBatchNum());
        assertEquals("999999", generator.getSerialNum());
        // 流水号用尽回到1，批次号加一
        assertEquals("000005", generator.getBatchNum());
        // Trace: 999998, then 999999, then 000001. The batch still reads 000005 after 999999 and
        // turns to 000006 only once 000001 has been issued.
        assertEquals("000001", generator.getSerialNum());
        assertEquals("000006", generator.getBatchNum());
        // After 000001 is handed out, the stored serial is 2, the next number to issue.
        assertEquals(2, CILSDK.getSerialNum());
    }
}
