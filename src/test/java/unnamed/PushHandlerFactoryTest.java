/*
 * Checks that PushHandlerFactory maps each push type to its action class after Gson parses the
 * message into PushBaseMessage, and that unknown types, a missing type and unparsed input give a
 * factory with no action whose handle still runs without throwing.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.domain.push.PushBaseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerFactoryTest {

    /** Parses the message the way PushMessageHandleService does, then asks the factory. */
    private static PushHandlerFactory handlerFor(String raw) {
        PushBaseMessage message = new Gson().fromJson(raw, PushBaseMessage.class);
        return PushHandlerFactory.create(message, raw);
    }

    private static PushAction actionFor(String raw) {
        return handlerFor(raw).action;
    }

    @Test
    public void eachMessageTypeGetsItsAction() {
        assertTrue(actionFor("{\"type\":\"1101\",\"verifyCode\":\"v1\",\"ip\":\"10.0.0.1\"}") instanceof Auth2FactorAction);
        assertTrue(actionFor("{\"type\":\"1102\",\"deviceAuthorizationUuid\":\"u1\"}") instanceof RequestTrustConfirmAction);
        // Type 1103 is a JSON number rather than a string, and the mapping must still hold for it.
        assertTrue(actionFor("{\"type\":1103}") instanceof OtherDeviceLoginAction);
        assertTrue(actionFor("{\"type\":\"1104\"}") instanceof OtherDeviceRejectAction);
        assertTrue(actionFor("{\"type\":\"1105\"}") instanceof PasswordChangeLogoutAction);
        assertTrue(actionFor("{\"type\":\"1106\"}") instanceof DeviceLogoutAction);
        assertTrue(actionFor("{\"type\":\"1107\",\"otpApplicationId\":\"a1\"}") instanceof IdpAuth2FactorAction);
        // 1108 and 1109 both map to SyncDeviceAction.
        assertTrue(actionFor("{\"type\":\"1108\",\"deviceName\":\"d1\"}") instanceof SyncDeviceAction);
        assertTrue(actionFor("{\"type\":\"1109\"}") instanceof SyncDeviceAction);
    }

    @Test
    public void unknownOrUnreadableMessageIsDroppedWithoutError() {
        PushHandlerFactory unknown = handlerFor("{\"type\":\"9999\"}");
        assertNotNull(unknown);
        assertNull(unknown.action);
        // Calling handle with no action must not throw; reaching the next line is the assertion.
        unknown.handle(RuntimeEnvironment.getApplication());

        // A message with no type field also gets no action.
        assertNull(actionFor("{\"verifyCode\":\"v1\"}"));
        // A null message stands for text that could not be parsed; the factory still returns an
        // object rather than null.
        PushHandlerFactory unparsed = PushHandlerFactory.create(null, "not json");
        assertNull(unparsed.action);
        unparsed.handle(RuntimeEnvironment.getApplication());
    }
}
