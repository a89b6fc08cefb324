/*
 * Lazily created single check that downloads the policy file from the server host and port stored
 * in the ini store. Any exception is reported, turned into a formatted failure message and
 * returned as 1. Otherwise tunnel listeners get the download-success event and 0 is returned.
 */
package unnamed;

import android.content.Context;

import com.brabevia.sdk.core.TunnelStatus;

public class ConfigDownloadChecker extends CheckTask {
    private static ConfigDownloadChecker instance;
    private ConfigDownloadChecker(){
        super();
        detailMessage = "检查配置文件";

    }
    public static ConfigDownloadChecker getInstance(){
        if(instance==null)
            instance = new ConfigDownloadChecker();
        return instance;
    }


    @Override
    public int check(Context context) {
        // Cleared first so a failure text from an earlier run does not carry over into this run's
        // result.
        resultMessage = null;
        try{
            ConfigDownloader.download(IniStore.getInstance(context).get("sslServerHost"),IniStore.getInstance(context).get("sslServerPort"),context);
        }catch(Exception e){
            ErrorReporter.report(e);
            resultMessage = String.format("无法下载策略文件（%s）", e.getMessage());
            return 1;
        }
        TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_DOWNLOADCFG_SUCCESS,"下载策略成功");
        return 0;
    }


}
