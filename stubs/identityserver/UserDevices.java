// Part of the stand-in for the company's identity server (see IdentityServer): the user's devices.
// Each device the user logged in on is kept under "devices" with its push registration id, which
// its logout clears (it stays one of the user's devices, but gets no pushes). A login from a
// device that is none of them, while another one is logged in, waits for that device's approval
// (601). A device removed or logged out elsewhere (over HTTP, as the company's web page or another
// device does) is told so by push, and another device's sync request reaches the others.
package identityserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class UserDevices {

    static final String PUSH_DEVICE_LOGOUT = "1106";
    static final String PUSH_SYNC_REQUEST = "1108";
    static final String PUSH_SYNC_RESULT = "1109";

    private UserDevices() {
    }

    /** The user's devices, an empty list kept in the user from the first call. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> of(Map<String, Object> user) {
        List<Map<String, Object>> devices = (List<Map<String, Object>>) user.get("devices");
        if (devices == null) {
            devices = new ArrayList<>();
            user.put("devices", devices);
        }
        return devices;
    }

    static Map<String, Object> find(Map<String, Object> user, String deviceId) {
        for (Map<String, Object> device : of(user)) {
            if (device.get("deviceId") != null && device.get("deviceId").equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    /** A login from this device needs approval: another device is logged in and this one is not the user's. */
    static boolean needsApproval(Map<String, Object> user, String deviceId) {
        if (find(user, deviceId) != null) {
            return false;
        }
        for (Map<String, Object> device : of(user)) {
            if (device.get("pushRegistrationId") != null) {
                return true;
            }
        }
        return false;
    }

    /** The device that logs out with this push registration id gets no more pushes. */
    static void loggedOut(Map<String, Object> user, String pushRegistrationId) {
        for (Map<String, Object> device : of(user)) {
            if (pushRegistrationId != null && pushRegistrationId.equals(device.get("pushRegistrationId"))) {
                device.remove("pushRegistrationId");
            }
        }
    }

    /**
     * Removes one of the user's devices (forget) or logs it out; gives the push registration id it
     * had ("" when it was logged out already), null when the user has no such device.
     */
    static String takeOff(Map<String, Object> user, String deviceId, boolean forget) {
        for (Iterator<Map<String, Object>> it = of(user).iterator(); it.hasNext(); ) {
            Map<String, Object> device = it.next();
            if (device.get("deviceId") != null && device.get("deviceId").equals(deviceId)) {
                if (forget) {
                    it.remove();
                }
                Object pushRegistrationId = device.remove("pushRegistrationId");
                return pushRegistrationId == null ? "" : (String) pushRegistrationId;
            }
        }
        return null;
    }

}
