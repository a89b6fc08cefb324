package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltera.enterprisetwo.domain.push.PushBaseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerFactoryTest {

    private static PushAction actionFor(String raw) {
        return PushHandlerFactory.create(new PushBaseMessage(), raw).action;
    }

    @Test
    public void eachMessageTypeGetsItsAction() {
        assertTrue(actionFor("{\"type\":\"1101\",\"verifyCode\":\"v1\",\"ip\":\"10.0.0.1\"}") instanceof Auth2FactorAction);
        assertTrue(actionFor("{\"type\":\"1102\",\"deviceAuthorizationUuid\":\"u1\"}") instanceof RequestTrustConfirmAction);
        assertTrue(actionFor("{\"type\":1103}") instanceof OtherDeviceLoginAction);
        assertTrue(actionFor("{\"type\":\"1104\"}") instanceof OtherDeviceRejectAction);
        assertTrue(actionFor("{\"type\":\"1105\"}") instanceof PasswordChangeLogoutAction);
        assertTrue(actionFor("{\"type\":\"1106\"}") instanceof DeviceLogoutAction);
        assertTrue(actionFor("{\"type\":\"1107\"}") instanceof IdpAuth2FactorAction);
        assertTrue(actionFor("{\"type\":\"1108\"}") instanceof SyncDeviceAction);
        assertTrue(actionFor("{\"type\":\"1109\"}") instanceof SyncDeviceAction);
    }

    @Test
    public void unknownOrUnreadableMessageIsDroppedWithoutError() {
        PushHandlerFactory unknown = PushHandlerFactory.create(new PushBaseMessage(), "{\"type\":\"9999\"}");
        assertNotNull(unknown);
        assertNull(unknown.action);
        unknown.handle(RuntimeEnvironment.getApplication());

        assertNull(actionFor("not json"));
        assertNull(actionFor("{\"verifyCode\":\"v1\"}"));
        PushHandlerFactory unparsed = PushHandlerFactory.create(null, "{\"type\":\"1101\"}");
        assertNull(unparsed.action);
        unparsed.handle(RuntimeEnvironment.getApplication());
    }
}
