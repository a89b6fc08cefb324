/*
 * Keeps one process-wide Volley request queue, either set through setQueue or built over OkHttp on
 * first use. On devices that DeviceIdUtils reports as certified, the client gets the platform's
 * default hostname verifier and also the socket factory from HeaderInterceptor whenever that
 * factory is not null. Once a queue exists, later contexts and the certification state are not
 * consulted.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.squareup.okhttp.OkHttpClient;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class VolleyProvider {
    private static RequestQueue queue;

    public static void setQueue(RequestQueue queue) {
        VolleyProvider.queue = queue;
    }

    public static RequestQueue getQueue(Context context) {
        if (queue != null) {
            return queue;
        }

        OkHttpClient client = new OkHttpClient();
        if (DeviceIdUtils.isCertified(context)) {
            SSLSocketFactory sslSocketFactory = new HeaderInterceptor().createSocketFactory(context);
            if (sslSocketFactory != null)
                client.setSslSocketFactory(sslSocketFactory);
            client.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        queue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack(client));
        return queue;
    }
}
