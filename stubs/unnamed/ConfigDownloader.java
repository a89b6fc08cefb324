// Stand-in for the policy download of the SSL proxy SDK, which cannot be had. The gateway's
// download protocol is not known here, so the stand-in checks what it can: the gateway address
// is set and its port accepts a TCP connection within 10 s. It then records the gateway in the
// tunnel file (SSL2.conf.tunnel, "host:port") and makes sure a policy file exists (an empty one
// = no application policies), which is what the tunnel start reads.
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brabevia.sdk.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConfigDownloader {

    public static void download(String host, String port, Context context) throws Exception {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
            throw new IllegalArgumentException("未配置VPN服务器地址");
        }
        int portNumber;
        try {
            portNumber = Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("VPN服务器端口无效: " + port);
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host.trim(), portNumber), 10000);
        } finally {
            socket.close();
        }
        write(Settings.getFilePath(Settings.PATH.P_SSL_TUNNEL, context), host.trim() + ":" + portNumber + "\n");
        File policy = new File(Settings.getFilePath(Settings.PATH.P_SSL_POLICY, context));
        if (!policy.exists()) {
            write(policy.getPath(), "");
        }
    }

    private static void write(String path, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
