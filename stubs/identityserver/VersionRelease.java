// Part of the stand-in for the company's identity server (see IdentityServer): the app's APK files
// of the versions published to it, served at PATH + file name, so the app's update download
// (service/DownFileService) fetches what was published.
package identityserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

final class VersionRelease implements HttpHandler {

    static final String PATH = "/public/mobile/apk/";

    /** File name -> the APK's bytes. */
    private final Map<String, byte[]> files = new HashMap<>();

    /** Keeps the APK of a newer version; answers the file name it is served under. */
    synchronized String add(String newVersion, File apk) throws IOException {
        String name = "app-" + newVersion + ".apk";
        files.put(name, Files.readAllBytes(apk.toPath()));
        return name;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] apk;
        synchronized (this) {
            apk = files.get(exchange.getRequestURI().getPath().substring(PATH.length()));
        }
        if (apk == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, apk.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(apk);
        }
    }
}
