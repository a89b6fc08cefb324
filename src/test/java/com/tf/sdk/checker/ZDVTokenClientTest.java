/*
 * Checks that ZDVTokenClient, taken from the Robolectric application and initialized, reports that
 * it is bound to the token service.
 */
package com.tf.sdk.checker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZDVTokenClientTest {

    @Test
    public void initializedClientBindsTheTokenService() {
        ZDVTokenClient client = ZDVTokenClient.getInstance(RuntimeEnvironment.getApplication());
        client.initialize();
        // initialize runs before queryState, and only then is BINDSUCCESS expected.
        assertEquals(ZDVTokenClient.VTOKENSTATE.BINDSUCCESS, client.queryState());
    }
}
