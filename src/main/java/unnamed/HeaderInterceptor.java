package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes the pieces a client of a certified device is built with: an interceptor that sends the
 * stored access token as a bearer token, and the client-certificate socket factory.
 */
public class HeaderInterceptor {

    public Interceptor create() {
        return create(MelteRaApplication.getAppContext());
    }

    /**
     * The token is read when each request is sent, so a refreshed token is used at once. A request
     * that already names an Authorization header keeps it.
     */
    public Interceptor create(Context context) {
        final Context appContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (request.header("Authorization") == null && appContext != null) {
                    AccessTokenDto dto = AccessTokenDto.getAccessTokenDto(appContext);
                    if (dto != null && !TextUtils.isEmpty(dto.accessToken)) {
                        request = request.newBuilder().header("Authorization", "bearer " + dto.accessToken).build();
                    }
                }
                return chain.proceed(request);
            }
        };
    }

    public SSLSocketFactory createSocketFactory() {
        return createSocketFactory(MelteRaApplication.getAppContext());
    }

    public SSLSocketFactory createSocketFactory(Context context) {
        return new ClientCertSocketFactory().createSocketFactory(context);
    }
}
