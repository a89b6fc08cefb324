package testsupport;

import java.lang.reflect.Field;
import java.util.Map;

import identityserver.IdentityServer;

/**
 * Test-only changes to the identity-server stand-in's data where it has no endpoint for them:
 * one field of one of its records (e.g. "company" or "version").
 */
public final class ServerData {

    private ServerData() {
    }

    @SuppressWarnings("unchecked")
    public static void set(IdentityServer server, String record, String field, Object value) throws Exception {
        Field f = IdentityServer.class.getDeclaredField(record);
        f.setAccessible(true);
        synchronized (server) {
            ((Map<String, Object>) f.get(server)).put(field, value);
        }
    }
}
