/*
 * Gives a Volley request one ten-second attempt by replacing its retry policy.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class RequestRetryHelper {

    public static synchronized void setDefaultRetryPolicy(Request request) {
        int SOCKET_TIMEOUT = 10000; // 10 secs
        // With zero retries, the backoff multiplier passed below is never applied.
        int NETWORK_RETRIES = 0;
        request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, NETWORK_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

}
