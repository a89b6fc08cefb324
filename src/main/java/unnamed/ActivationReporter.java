/*
 * Sends one analytics event named "activation" that carries the enterprise, the user name and the
 * activation type.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** Counts an activation (such as a first login) in the app's analytics. */
public class ActivationReporter {

    public static void reportActivation(Context context, String enterpriseName, String username, String type) {
        Map<String, String> attributes = new HashMap<>();
        // Null names become empty strings; type is passed through as given.
        attributes.put("enterprise", enterpriseName == null ? "" : enterpriseName);
        attributes.put("username", username == null ? "" : username);
        attributes.put("type", type);
        MobclickAgent.onEvent(context, "activation", attributes);
    }
}
