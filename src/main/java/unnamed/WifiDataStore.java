/*
 * Persists a string-keyed map in the private "wifi_sp" preferences as a JSON array string under
 * "wifi", and reads it back as a flat map of strings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiDataStore {
  public static String PREFS_NAME = "wifi_sp";

  public static void saveWifiData(Context context, Map<String, Object> map){
    SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    Iterator<Map.Entry<String,Object>> iterator = map.entrySet().iterator();
    JSONObject object=new JSONObject();
    JSONArray array=new JSONArray();
    while (iterator.hasNext()){
      Map.Entry<String,Object> entry = iterator.next();
      // An entry that JSONObject rejects, such as one with a null key, is logged and left out; the
      // other entries are still stored.
      try {
        object.put(entry.getKey(),entry.getValue());
      } catch (Exception e) {
        Logger2.log("ScanData",e.getMessage());
      }
      array.put(object);
    }
    sp.edit().putString("wifi", array.toString()).apply();
  }

  public static Map<String, String> loadWifiData(Context context) {
    SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String json = sp.getString("wifi", "");
    // If nothing has been saved yet, the result is null, while a saved empty map ("[]") gives an
    // empty map.
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    Map<String, String> map = new ConcurrentHashMap<String, String>();
    try {
      JSONArray array=new JSONArray(json);
      for (int i=0;i<array.length();i++) {
        JSONObject object = array.getJSONObject(i);
        JSONArray jsonArray = object.names();
        if (jsonArray!=null) {
          for (int j=0;j<jsonArray.length();j++) {
            String name = jsonArray.getString(j);
            // Values come back as strings, and a name that appears in several array elements keeps
            // the last value read.
            map.put(name, object.getString(name));
          }
        }
      }
    } catch (Exception e) {
      // On a parse error, the entries read so far are still returned.
      Logger2.log("ScanData",e.getMessage());
    }
    return map;
  }
}
