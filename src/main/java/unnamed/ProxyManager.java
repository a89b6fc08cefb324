/*
 * Front end for the proxy tunnel. init prepares the ini store, logging and the certificate
 * manager. listCerts and setCert choose a device model and certificate and save them with
 * setValue. start saves the server address and runs startService on a new thread. startService
 * starts the tunnel thread, waits, runs the local-service check and stops the tunnel when that
 * check fails. Tunnel state is a static thread field guarded by lock, and progress reaches
 * listeners as TunnelStatus events. init has to run first, because setValue writes to the store
 * that init loads.
 */
package unnamed;

import android.content.Context;

import com.brabevia.sdk.ProxyProfile;
import com.brabevia.sdk.Settings;
import com.brabevia.sdk.BrabeviaThread;
import com.brabevia.sdk.core.TunnelStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyManager {

    private Context context = null;


    private static ProxyManager instance ;
    private ProxyManager(Context context){
        this.context = context;
    }
    /**
     * The Context passed on the first call is the one that every later call uses.
     */
    public static ProxyManager getInstance(Context context){
        if(instance==null){
            synchronized(ProxyManager.class){
                if(instance==null){
                    instance = new ProxyManager(context);
                }
            }
        }
        return instance;
    }
    /**
     * Rebuilt on each startService run; holds the checks that run after the tunnel thread has
     * started.
     */
    private List<Checker> checkers = new ArrayList<Checker>();
    /**
     * Static, so it outlives any single call; it is read and written only inside
     * synchronized(lock) blocks.
     */
    private static BrabeviaThread brabeviaThread;

    /**
     * Guards brabeviaThread across start, stop and running checks.
     */
    private Object lock = new Object();

    /**
     * Runs startService on a separate thread, so start returns without waiting for the pause and
     * the checks.
     */
    class StartTask implements Runnable{

        private final ProxyProfile profile;
        public StartTask(ProxyProfile profile){
            this.profile = profile;
        }
        @Override
        public void run() {
            startService(profile);
        }
    }

    /**
     * 启动代理服务
     */
    public void start(ProxyProfile profile) {
        // This test runs outside lock, so startService tests again under lock and sends the
        // already-started event if a tunnel came up in the meantime.
        if(!isServiceRunning()){
        	Preconditions.requireNonNull(profile, "ProxyProfile");
            // The server address is written before the thread starts. setValue only updates keys
            // already in the ini, and the 1 it returns on failure is ignored here.
            setValue("sslServerHost",profile.mServerIp);
            setValue("sslServerPort",profile.mServerPort);
            new Thread(new StartTask(profile)).start();
        }else{
        	TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_SERVICE_ALREADY_START,"服务已启动");
            Logger3.verbose("tunnel already start!");
        }
    }

    /**
     * Always returns 0, whether or not a tunnel was running.
     */
    public int stop() {
        if(isServiceRunning()){
            stopService();
        }
        return 0;
    }

    public boolean isRunning(){
        return isServiceRunning();
    }

    private Map<String,String> certMap = new HashMap<String,String>();
    private String model = null ;
    /**
     * Numbers the certificates of a known model from "1" in list order, so the names [a, b] give
     * {"1"=a, "2"=b} for setCert to pick from. An unknown model or an empty list sets certMap to
     * null, and that null is returned.
     */
    public Map<String,String> listCerts(String model){
    	Preconditions.requireNonNull(model, "model");
    	String[] devList = CertManager.listModels(context);
    	if(Arrays.asList(devList).contains(model)){
    		// The model is stored only when it is recognized, so setCert uses the model from the
    		// last successful lookup.
    		this.model = new String(model);
    		String[] CertList = CertManager.listCertNames(context, model);
            if(CertList != null && CertList.length!=0){
                if(certMap == null){
                    certMap = new HashMap<String,String>();
                }
                certMap.clear();
                for (int i = 0; i < CertList.length; i++) {
                    certMap.put(Integer.toString(i+1),CertList[i]);
                }
            }else{
                Logger3.verbose("getCertNameList is null.");
                certMap=null;
            }
    	}else{
    		Logger3.error("listCert error.invalid modelName:"+model);
    		certMap=null;
    	}

        return certMap;
    }
    /**
     * Turns number into a certificate name through certMap, using an empty name when the number is
     * unknown, then calls CertManager.detect. Success (0) requires detect to return exactly the
     * stored model, and only then are device, cert and pin saved. An exception or a mismatch
     * returns 1 without writing anything.
     */
    public int setCert(String number, String pin){
        String hint = "";
        if(certMap!=null && certMap.containsKey(number)){
            hint = certMap.get(number);
        }

        String result = null;
        try{
            result  = CertManager.detect(context, model, hint, pin);
        }catch(Exception e){
            ErrorReporter.report(e);
            Logger3.error("setCert error:"+e.getMessage());
            return 1;
        }
        if( result==null ||  !result.equals(model)){
            return 1;
        }else{
            setValue("device", model);
            setValue("cert", hint);
            setValue("pin",pin);
            return 0;
        }
    }
    IniStore iniStore = null;
    /**
     * Must run before setValue and start: it copies the default ini asset, loads the store, adds
     * a log adapter and initializes CertManager. Each call adds another adapter.
     */
    public int init(){
        String[] assets = {"stunsdk.ini"};
        // The asset copy runs before IniStore.getInstance loads the ini file.
        AssetCopier.copyAssets(context, assets, false);

        try {
            iniStore = IniStore.getInstance(context);
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
        LoggerConfig logSink = LoggerConfig.getInstance()
                .setThreadVisible(false)
                .setMethodCount(0)
                .setMethodOffset(3)
                .setTag("com.brabevia.sdk")
                .build();

        Logger3.addAdapter(new LogDelegate(logSink));
        CertManager.initialize(context);
        
        File log = new File(Settings.getFilePath(Settings.PATH.P_PROXY_LOG, context));
       
        // The proxy log is deleted once it is larger than 1024*1024*10 = 10,485,760 bytes; a
        // missing file has length 0 and is left alone.
        if(log.length()>1024*1024*10){
        	log.delete();
        }

        return 0;
    }

    /**
     * A null key throws from requireNonNull before the try blocks. Otherwise 0 means the value was
     * saved, and 1 means an unknown key, a save failure or any other error.
     */
    public int setValue(String key,String value){
    	Preconditions.requireNonNull(key, "key");
    	int ret = 0;
        try {
            try {
            	if(iniStore.contains(key)){
            		iniStore.put(key, value);
            	}else{
            		Logger3.warn("setValue failed.invalid key:"+key);
            		ret = 1;
            	}
            }catch (IOException e) {
            	Logger3.error(e.getMessage());
                ErrorReporter.report(e);
                ret = 1;
            }
        }catch (Throwable e) {
            // any other failure is reported as an error code as well
            ret = 1;
        }
        return ret;
    }






    /**
     * Listeners get the stop-success event even when no tunnel thread exists.
     */
    private void stopService() {
        synchronized (lock) {
            if(brabeviaThread!=null)
                brabeviaThread.stopTunnel();
            TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_STOPSERVICE_SUCCESS,"停止服务成功");
        }
    }
    
    private boolean isServiceRunning(){
        synchronized (lock) {
        	return brabeviaThread!=null && brabeviaThread.isAlive();
        }
    }

    /**
     * Holds lock for the whole start, including the pause and the checks, so isRunning and stop
     * wait until it finishes. The nested isServiceRunning and stopService calls take the same
     * monitor again.
     */
    private void startService(ProxyProfile profile) {
        synchronized (lock) {
            if (isServiceRunning()) {
                TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_SERVICE_ALREADY_START,"服务已启动");
                Logger3.verbose("tunnel already start!");
                return;
            }
            // A non-zero profile check ends the start before any thread is created and sends no
            // failure event.
            int ret = profile.checkProfile(context);
            if (ret != 0) {
                Logger3.error("checkProfile failed");
                return;
            }
            TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_STARTSERVICE_INPROC,"启动代理服务...");
            brabeviaThread = new BrabeviaThread(context);
            brabeviaThread.start();
            try {
                // The one-second pause comes before the first service probe.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                ErrorReporter.report(e);
            }
            checkers.clear();
            checkers.add(LocalServiceChecker.create(context));
            for (Checker checker: checkers) {
                TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_STARTSERVICE_INPROC,checker.getDetail()+" ...");
                // A checker that returns 1 publishes its result text, stops the tunnel and ends
                // the start; any other return value counts as a pass.
                if (checker.check(context) == 1) {
                    TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_STARTSERVICE_FAILURE,checker.getResult());
                    stopService();
                    return;
                }
            }
            TunnelStatus.notifyListeners(TunnelStatus.EVENT_STATUS.EVENT_STARTSERVICE_SUCCESS, "代理服务启动成功");
            Logger3.verbose("Brabevia service Running...");
            Logger3.verbose("\nstartProxy:\nmServerIp:" + profile.mServerIp + "\nmServerPort:" + profile.mServerPort + "\nret:" + ret);
        }
    }
}
