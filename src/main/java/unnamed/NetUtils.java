package unnamed;

import android.content.Context;

import com.brabevia.sdk.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

public class NetUtils {
	public static boolean isPortInUse(int port) {
		boolean result = false;
		try {
			result = isPortUsing("127.0.0.1", port);
		} catch (UnknownHostException e) {
			ErrorReporter.report(e);
		}
		return result;
	}

	public static boolean isPortUsing(String host, int port)
			throws UnknownHostException {
		boolean flag = false;
		InetAddress Address = InetAddress.getByName(host);
		try {
			// a successful connection means the port is taken
			Socket socket = new Socket(Address, port);
			flag = true;
			socket.close();
		} catch (IOException e) {
			// A refused or failed connection ends up here and means the port is free; nothing is
			// rethrown.
			Logger3.verbose("isPortUsing :" + e.getMessage() + " port:" + port);
		}
		return flag;
	}



	public static HashMap<String, String> loadAppPorts(Context context) {
		String appsFile = Settings.getFilePath(Settings.PATH.P_APPS_FILE,
				context);
		HashMap<String, String> appsPorts = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(appsFile));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] cols = line.split(";");
				String appName = "";
				String appPort = "";
				if (cols.length != 3)
					continue;
				cols = cols[1].split("=");
				appName = cols[0];
				cols = cols[1].split(":");
				appPort = cols[1];
				appsPorts.put(appName, appPort);
			}
			reader.close();
		} catch (IOException e) {
			Logger3.error(e.getMessage());
			ErrorReporter.report(e);
			// On a read error the method returns null rather than a partial map, so callers have
			// to test for null.
			return null;
		}
		return appsPorts;
	}

	/**
	 * 解析 ssl 配置文件获取代理服务信息 IP|port
	 */
	public static HashMap<String, String> parseAcceptConnect(String _conf_path) {
		String accepted_host ="";
		String connected_host ="";
		HashMap<String ,String> services = new HashMap<String ,String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(_conf_path), 512);
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().startsWith("accept"))
					accepted_host = line.split("=")[1].trim();
				else if (line.trim().startsWith("connect"))
					connected_host = line.split("=")[1].trim();
				if(!accepted_host.equals("")  && !connected_host.equals("")){
					services.put(accepted_host, connected_host);
					accepted_host = "";
					connected_host = "";
				}
			}
			reader.close();
		} catch (IOException e) {


		}
		// A missing file or a read error is swallowed, so the result is empty or holds the pairs
		// read so far.
		return services;
	}
	public static boolean isServiceReachable(String host, int timeoutS){
		Logger3.debugObject("Services Test connect :"+host);
		String[] hostInfo = host.split(":");
		InetSocketAddress address  = null;
		try {
			if(hostInfo.length==2){
				address = new InetSocketAddress(hostInfo[0],Integer.parseInt(hostInfo[1]));
			}else if(hostInfo.length==1){
				address = new InetSocketAddress(hostInfo[0],80);
			}else{
				throw new Exception();
			}
			final Socket s = new Socket();
			try {
				// timeoutS is in seconds and is multiplied by 1000 for connect. Any failure, such
				// as an unresolvable host or a non-numeric port, is reported and gives false.
				s.connect(address, timeoutS*1000);
				boolean connected = s.isConnected();
				return connected;
			} finally {
				s.close();
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		return false;
	}
}
