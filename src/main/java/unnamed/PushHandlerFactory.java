package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.domain.push.Auth2FactorData;
import com.meltera.enterprisetwo.domain.push.OtherDeviceLoginData;
import com.meltera.enterprisetwo.domain.push.PushBaseMessage;
import com.meltera.enterprisetwo.domain.push.PushIdpAppBean;
import com.meltera.enterprisetwo.domain.push.RequestDeviceData;
import com.meltera.enterprisetwo.domain.push.RequestTrustConfirmData;

/**
 * Chooses the action for a push message by its "type". The payload is one flat JSON object: the
 * type beside the fields of the data class of that type. A message that can't be read, or of a
 * type not listed here, gets a handler that does nothing.
 */
public class PushHandlerFactory {

    private static final String TYPE_AUTH_2_FACTOR = "1101";
    private static final String TYPE_REQUEST_TRUST_CONFIRM = "1102";
    /** The only type MyPushMessageReceiver also handles while logged out. */
    private static final String TYPE_OTHER_DEVICE_LOGIN = "1103";
    private static final String TYPE_OTHER_DEVICE_REJECT = "1104";
    private static final String TYPE_PASSWORD_CHANGE_LOGOUT = "1105";
    private static final String TYPE_DEVICE_LOGOUT = "1106";
    private static final String TYPE_IDP_AUTH_2_FACTOR = "1107";
    private static final String TYPE_SYNC_DEVICE_REQUEST = "1108";
    private static final String TYPE_SYNC_DEVICE_RESULT = "1109";

    final PushAction action;

    private PushHandlerFactory(PushAction action) {
        this.action = action;
    }

    public static PushHandlerFactory create(PushBaseMessage message, String raw) {
        if (message == null || raw == null) {
            return new PushHandlerFactory(null);
        }
        return new PushHandlerFactory(createAction(message.type, raw));
    }

    /**
     * Runs the chosen action; without one the message is only logged.
     */
    public void handle(Context context) {
        if (action == null) {
            Logger2.log("PushHandlerFactory", "no action for push message");
            return;
        }
        action.execute(context);
    }

    private static PushAction createAction(String type, String raw) {
        Gson gson = new Gson();
        try {
            if (TYPE_AUTH_2_FACTOR.equals(type)) {
                return new Auth2FactorAction(gson.fromJson(raw, Auth2FactorData.class));
            } else if (TYPE_REQUEST_TRUST_CONFIRM.equals(type)) {
                return new RequestTrustConfirmAction(gson.fromJson(raw, RequestTrustConfirmData.class));
            } else if (TYPE_OTHER_DEVICE_LOGIN.equals(type)) {
                return new OtherDeviceLoginAction(gson.fromJson(raw, OtherDeviceLoginData.class));
            } else if (TYPE_OTHER_DEVICE_REJECT.equals(type)) {
                return new OtherDeviceRejectAction();
            } else if (TYPE_PASSWORD_CHANGE_LOGOUT.equals(type)) {
                return new PasswordChangeLogoutAction();
            } else if (TYPE_DEVICE_LOGOUT.equals(type)) {
                return new DeviceLogoutAction();
            } else if (TYPE_IDP_AUTH_2_FACTOR.equals(type)) {
                return new IdpAuth2FactorAction(gson.fromJson(raw, PushIdpAppBean.class));
            } else if (TYPE_SYNC_DEVICE_REQUEST.equals(type)) {
                return new SyncDeviceAction(gson.fromJson(raw, RequestDeviceData.class), 1);
            } else if (TYPE_SYNC_DEVICE_RESULT.equals(type)) {
                return new SyncDeviceAction(gson.fromJson(raw, RequestDeviceData.class), 2);
            }
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return null;
    }
}
