/*
 * Lazily created single check that reads device, cert and pin from the ini store and asks
 * CertManager.detect for the crypto device. An exception or an empty result sets a failure message
 * and returns 1. Otherwise listeners get the detected device name and 0 is returned.
 */
package unnamed;

import android.content.Context;

import com.brabevia.sdk.core.TunnelStatus;

public class TfCardChecker extends CheckTask {

    private static TfCardChecker instance;

    private TfCardChecker(){
        super();
        detailMessage="检测TF卡";
    }
    public static TfCardChecker getInstance(){
        if(instance==null)
            instance = new TfCardChecker();
        return instance;
    }


    @Override
    public int check(Context context) {
        resultMessage = null;
        String cryptodev;
        try{
            IniStore iniStore = IniStore.getInstance(context);
            String device = iniStore.get("device");
            String certId = iniStore.get("cert");
            String pin  = iniStore.get("pin");
            cryptodev = CertManager.detect(context,device,certId,pin);
        }catch(Exception e){
            ErrorReporter.report(e);
            resultMessage = String.format("检测TF卡失败(%s)",  e.getMessage());
            return 1;
        }
        // Only an empty string counts as no device; any other text is taken as the device name.
        if(cryptodev.equals("")) {
            resultMessage = "检测TF卡失败！\n\t无法识别设备类型";
            return 1;
        }
        TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_CHECK_CRYPTO_DEV_SUCCESS,"成功，当前设备："+cryptodev);
        return 0;
    }


}
