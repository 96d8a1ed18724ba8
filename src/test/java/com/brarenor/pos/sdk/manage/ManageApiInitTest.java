/*
 * Checks that CILSDK.connect chooses the transaction API's MAC calculator, message calculator and
 * hardware number generator from the device model. The connect helper sets Build.MODEL through
 * Robolectric, drops any previous PosFactory instance and reconnects. It then reads the fields of
 * the resulting CILTransactionApi.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.pos.PosFactory;
import com.brarenor.pos.sdk.CILSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * CILSDK.connect按设备类型给交易接口配上MAC、报文加密和硬件序列号
 */
@RunWith(RobolectricTestRunner.class)
public class ManageApiInitTest {

    @After
    public void tearDown() {
        PosFactory.destroy();
    }

    private CILTransactionApi connect(String model) {
        ShadowBuild.setModel(model);
        // Destroying first makes connect build a new API for the new model, instead of keeping the
        // previous one.
        PosFactory.destroy();
        CILSDK.connect(RuntimeEnvironment.getApplication());
        // The cast gives access to the calculator and generator fields.
        return (CILTransactionApi) ManageApi.getManageApi().getTransactionApi();
    }

    @Test
    public void virtualPosUsesTheSoftwareKeys() {
        CILTransactionApi api = connect("robolectric");
        assertTrue(api.macCalculator instanceof VirtualMacCalculator);
        assertTrue(api.messageCalculator instanceof VirtualMessageCalculator);
        // The Robolectric model gets software calculators and no hardware number generator.
        assertNull(api.hardNumGenerator);
    }

    @Test
    public void n900UsesItsPinPad() {
        CILTransactionApi api = connect("N900");
        assertTrue(api.macCalculator instanceof N900MacCalculator);
        assertTrue(api.messageCalculator instanceof N900MessageCalculator);
        assertTrue(api.hardNumGenerator instanceof N900HardNumGenerator);
    }

    @Test
    public void a8AndKs8223KeepTheirKeysBesideAVirtualPinPad() {
        CILTransactionApi api = connect("APOS A8");
        assertTrue(api.macCalculator instanceof A8MacCalculator);
        assertTrue(api.hardNumGenerator instanceof A8HardNumGenerator);
        // A second model works within one test because connect destroys the previous instance
        // before reconnecting.
        api = connect("KS8223");
        assertTrue(api.macCalculator instanceof KS8223MacCalculator);
        assertTrue(api.messageCalculator instanceof KS8223MessageCalculator);
        assertTrue(api.hardNumGenerator instanceof KS8223HardNumGenerator);
    }
}
