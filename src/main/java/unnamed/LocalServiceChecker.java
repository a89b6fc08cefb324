/*
 * Checks that every accept address listed in the SSL config accepts a TCP connection. It repeats
 * the whole pass up to 20 times with a 500 ms pause before each pass and stops at the first pass
 * that succeeds. create resolves the config path for each new instance. check returns 0 after
 * notifying listeners, or 1 with resultMessage naming the address that failed last.
 */
package unnamed;

import android.content.Context;

import com.brabevia.sdk.Settings;
import com.brabevia.sdk.core.TunnelStatus;

import java.util.HashMap;

public class LocalServiceChecker extends CheckTask {

    private  String configPath;

    private LocalServiceChecker(String configPath){
        this.configPath = configPath;
        detailMessage = "检查本地服务";
    }

    private  boolean checkAll(){
        HashMap<String, String>  serviceMaps = NetUtils.parseAcceptConnect(configPath);
        // Only the keys, which are the accept addresses, are probed; the connect values are not
        // tested.
        Object[] keys = serviceMaps.keySet().toArray();
        Logger3.verbose("LocalServiceChecker::check " +keys.length);
        for (int i = 0; i < keys.length; i++) {
            final String value = keys[i].toString();
            Logger3.verbose("LocalServiceChecker::check " +value);
            // Each probe may wait up to 30 seconds, so a failing check can run far longer than its
            // 10 seconds of pauses.
            if(!NetUtils.isServiceReachable(value,30)){
                resultMessage = "无法访问服务："+value ;
                Logger3.error("fail " +value);
                return false;
            }
        }
        return true;
    }
    public static LocalServiceChecker create(Context context) {
        String path = Settings.getFilePath(Settings.PATH.P_SSL_CONF,
                context);
        return new LocalServiceChecker(path);
    }

    @Override
    public int check(Context context) {
        boolean checkResult = false;
        int checkTimes = 20;


        for(int i=0;i<checkTimes;i++){
            intent = null;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupted pause is reported and the loop carries on with the next pass.
                ErrorReporter.report(e);
            }
            if(checkAll()){
                checkResult = true;
                break;
            }
        }
        if(checkResult){
            TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_CHECK_LOCAL_SERVICE_SUCCESS,"检查本地服务成功");
            return 0;
        }else{
            Logger3.error("check local service fail. ");
            return 1;
        }
    }

}
