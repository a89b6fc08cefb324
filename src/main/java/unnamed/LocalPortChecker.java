/*
 * Lazily created single check that reads app names and local ports through NetUtils.loadAppPorts.
 * It fails with 1 on the first port that accepts a local connection, naming that port and app. An
 * unreadable or empty list counts as a pass (0) and only logs a warning.
 */
package unnamed;

import android.content.Context;

import com.brabevia.sdk.core.TunnelStatus;

import java.util.HashMap;
import java.util.Map;

public class LocalPortChecker extends CheckTask {
    private static LocalPortChecker instance;
    private LocalPortChecker(){
        super();
        detailMessage  = "检查本地端口占用";
    }
    /**
     * Lazily created single instance; each check starts with an empty resultMessage.
     */
    public static LocalPortChecker getInstance(){

        if(instance==null)
            instance = new LocalPortChecker();
        return instance;
    }



    @Override
    public int check(Context context) {
        resultMessage = null;
        HashMap<String, String> appPorts = new HashMap<String, String>();
        Map<String, String> appMap = NetUtils.loadAppPorts(context);
        if(appMap==null|| appMap.isEmpty()){
            Logger3.warn("getAppMap is null. no valid policy found!");
            return 0;
        }
        for (Map.Entry<String, String> entry : appMap.entrySet()) {
            // Values must be decimal port numbers; a non-numeric value throws
            // NumberFormatException out of check.
            int port = Integer.parseInt(entry.getValue());
            if (NetUtils.isPortInUse(port)) {
                // Example: port 8080 for app "web" ends the message with "8080[web]".
                resultMessage =String.format("请更换策略本地端口！检测到本地端口已占用:%s[%s]", port,entry.getKey());
                return 1;
            }
        }
        TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_CHECK_LOCAL_PORT_CONFLICT_SUCCESS,"检查本地端口未占用成功");
        return 0;
    }

}
